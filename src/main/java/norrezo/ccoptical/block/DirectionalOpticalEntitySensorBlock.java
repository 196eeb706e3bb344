/*
 * Directional optical sensor block: FACING and the ticker come from its base classes, and it adds
 * only its block entity.
 */
package norrezo.ccoptical.block;

import norrezo.ccoptical.block.entity.DirectionalOpticalEntitySensorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Directional optical entity sensor block. */
public class DirectionalOpticalEntitySensorBlock extends AbstractOpticalEntitySensorBlock {

    public DirectionalOpticalEntitySensorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The base ticker passes this entity to serverTick only if it is an
        // AbstractEntitySensorBlockEntity.
        return new DirectionalOpticalEntitySensorBlockEntity(pos, state);
    }
}
