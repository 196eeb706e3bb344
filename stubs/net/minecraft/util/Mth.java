// Stand-in for Minecraft 1.21.1 (see README): math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float cos(float radians) {
        // Exact, unlike the game's sine-table approximation.
        return (float) Math.cos(radians);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }
}
