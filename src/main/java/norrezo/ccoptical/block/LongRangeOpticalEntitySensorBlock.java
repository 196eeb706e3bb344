/*
 * Long range optical sensor block, the same as its sibling optical blocks except for the block
 * entity it creates.
 */
package norrezo.ccoptical.block;

import norrezo.ccoptical.block.entity.LongRangeOpticalEntitySensorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Long range optical entity sensor block. */
public class LongRangeOpticalEntitySensorBlock extends AbstractOpticalEntitySensorBlock {

    public LongRangeOpticalEntitySensorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The state passed in carries FACING, set from the placer's look direction in
        // getStateForPlacement.
        return new LongRangeOpticalEntitySensorBlockEntity(pos, state);
    }
}
