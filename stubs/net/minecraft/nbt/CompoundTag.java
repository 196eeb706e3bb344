// Stand-in for Minecraft 1.21.1 (see README): an NBT compound, named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void putDouble(String key, double value) {
        put(key, new DoubleTag(value));
    }

    public double getDouble(String key) {
        return tags.get(key) instanceof DoubleTag tag ? tag.value() : 0.0;
    }

    public boolean contains(String key, int type) {
        return tags.containsKey(key) && tags.get(key).getId() == type;
    }

    /** The list under {@code key} when its elements are of {@code type}; else an empty list. */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == type) ? list : new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }
}
