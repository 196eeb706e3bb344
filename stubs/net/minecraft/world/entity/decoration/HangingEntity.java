// Stand-in for Minecraft 1.21.1 (see README): a hanging entity such as a painting or an item frame.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class HangingEntity extends Entity {
    public HangingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
