// Stand-in for Minecraft 1.21.1 (see README): a marker, an invisible entity that only holds data.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Marker extends Entity {
    public Marker(EntityType<?> type, Level level) {
        super(type, level);
    }
}
