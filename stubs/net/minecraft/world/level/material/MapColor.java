// Stand-in for Minecraft 1.21.1 (see README): the map colours the mod's blocks name.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor METAL = new MapColor();
    public static final MapColor COLOR_PURPLE = new MapColor();
    public static final MapColor COLOR_BLUE = new MapColor();
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor();
    public static final MapColor COLOR_ORANGE = new MapColor();

    private MapColor() {
    }
}
