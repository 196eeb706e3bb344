// Stand-in for Minecraft 1.21.1 (see README): an NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        // This stub keeps a null value; Minecraft's StringTag rejects null.
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }
}
