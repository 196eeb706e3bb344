// Stand-in for Minecraft 1.21.1 (see README): the six directions; toString() is the lower-case name, as the game prints it.
package net.minecraft.core;

import java.util.Locale;

import javax.annotation.Nullable;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        this.normal = new Vec3i(x, y, z);
    }

    public Vec3i getNormal() {
        return normal;
    }

    @Nullable
    public static Direction byName(String name) {
        for (Direction direction : values())
            if (direction.toString().equals(name)) return direction;
        return null;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
