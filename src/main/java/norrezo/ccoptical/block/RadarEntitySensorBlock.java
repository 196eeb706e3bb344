package norrezo.ccoptical.block;

import norrezo.ccoptical.block.entity.RadarEntitySensorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Radar entity sensor block: sees in every direction, its range grown by adjacent radar boosters. */
public class RadarEntitySensorBlock extends AbstractEntitySensorBlock {

    public RadarEntitySensorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarEntitySensorBlockEntity(pos, state);
    }
}
