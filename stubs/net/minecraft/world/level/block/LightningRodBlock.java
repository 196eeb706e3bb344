// Stand-in for Minecraft 1.21.1 (see README): the lightning rod.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LightningRodBlock extends Block {
    public LightningRodBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
