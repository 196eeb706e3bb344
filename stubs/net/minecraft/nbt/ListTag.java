// Stand-in for Minecraft 1.21.1 (see README): an NBT list.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        // Mixed tag kinds pass here; the game's ListTag throws on a mismatched kind.
        list.add(index, tag);
    }

    public String getString(int index) {
        return list.get(index) instanceof StringTag string ? string.value() : "";
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }
}
