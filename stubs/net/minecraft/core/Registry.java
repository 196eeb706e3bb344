// Stand-in for Minecraft 1.21.1 (see README): a registry of ids to entries, filled by the registration events.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Registration is accepted at any time here; the game's built-in registries throw once frozen
     * after startup.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (entries.putIfAbsent(ResourceKey.create(key, id), value) != null)
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        return value;
    }

    @Nullable
    public T get(ResourceLocation id) {
        return entries.get(ResourceKey.create(key, id));
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceKey<T>, T> entry : entries.entrySet())
            if (entry.getValue() == value) return entry.getKey().location();
        return null;
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return Collections.unmodifiableSet(entries.entrySet());
    }
}
