// Stand-in for Minecraft 1.21.1 (see README): an NBT double.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }
}
