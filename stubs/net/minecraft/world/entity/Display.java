// Stand-in for Minecraft 1.21.1 (see README): a display entity (text, block or item shown in the world).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Display extends Entity {
    public Display(EntityType<?> type, Level level) {
        super(type, level);
    }
}
