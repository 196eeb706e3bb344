// Stand-in for Minecraft 1.21.1 (see README): an NBT value and its type ids.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();
}
