// Stand-in for Minecraft 1.21.1 (see README): an item.
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** Stack size, rarity and the like, which the example does not use. */
    public static class Properties {
    }
}
