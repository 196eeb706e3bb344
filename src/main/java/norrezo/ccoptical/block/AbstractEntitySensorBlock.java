package norrezo.ccoptical.block;

import norrezo.ccoptical.block.entity.AbstractEntitySensorBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Base for the sensor blocks: each creates its sensor block entity and hands the server
 * {@link AbstractEntitySensorBlockEntity#serverTick} as its ticker, which runs the periodic scan.
 */
public abstract class AbstractEntitySensorBlock extends Block implements EntityBlock {

    protected AbstractEntitySensorBlock(Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return (lvl, pos, st, blockEntity) -> {
            if (blockEntity instanceof AbstractEntitySensorBlockEntity sensor) {
                AbstractEntitySensorBlockEntity.serverTick(lvl, pos, st, sensor);
            }
        };
    }
}
