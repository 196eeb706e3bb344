package norrezo.ccoptical.block;

import net.minecraft.world.level.block.Block;

/** Radar booster: a plain block that adds range to each radar sensor it touches. */
public class RadarBoosterBlock extends Block {

    public RadarBoosterBlock(Properties properties) {
        super(properties);
    }
}
