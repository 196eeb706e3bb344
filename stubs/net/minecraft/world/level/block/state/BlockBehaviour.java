// Stand-in for Minecraft 1.21.1 (see README): a block's behaviour, built from its properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {
    }

    /** Colour, hardness and occlusion, which the example's world does not use. */
    public static class Properties {
        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }
    }
}
