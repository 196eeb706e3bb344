// Stand-in for Minecraft 1.21.1 (see README): a player placing a block, and where the player looks.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;

public class BlockPlaceContext {
    private final Direction lookDirection;

    public BlockPlaceContext(Direction lookDirection) {
        this.lookDirection = lookDirection;
    }

    public Direction getNearestLookingDirection() {
        return lookDirection;
    }
}
