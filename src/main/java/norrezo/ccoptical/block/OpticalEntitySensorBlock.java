/*
 * Optical sensor block that differs from its base class only in the block entity it creates.
 */
package norrezo.ccoptical.block;

import norrezo.ccoptical.block.entity.OpticalEntitySensorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Optical entity sensor block: a FOV cone along FACING. */
public class OpticalEntitySensorBlock extends AbstractOpticalEntitySensorBlock {

    public OpticalEntitySensorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each call builds a new entity for this position; the base ticker then drives it through
        // serverTick.
        return new OpticalEntitySensorBlockEntity(pos, state);
    }
}
