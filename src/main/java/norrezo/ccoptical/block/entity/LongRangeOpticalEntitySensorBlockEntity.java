/*
 * Fills in the long-range sensor's base range, FOV bounds and zoom multiplier from its own config
 * entries, leaving the cone, line-of-sight, filter and zoom logic to the base class. Its cone
 * points along the block's FACING. The maximum FOV comes from the FOV-degrees entry, so an unset
 * sensor starts at that width.
 */
package norrezo.ccoptical.block.entity;

import norrezo.ccoptical.CCOptical;
import norrezo.ccoptical.Config;
import norrezo.ccoptical.block.LongRangeOpticalEntitySensorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Long-range optical entity sensor — same FOV-cone + line-of-sight model as the base optical
 * sensor, with its own range, FOV and zoom settings.
 */
public final class LongRangeOpticalEntitySensorBlockEntity extends AbstractOpticalEntitySensorBlockEntity {

    public LongRangeOpticalEntitySensorBlockEntity(BlockPos pos, BlockState blockState) {
        // Binds this entity to the registered long-range block-entity type.
        super(CCOptical.LONG_RANGE_OPTICAL_ENTITY_SENSOR_BE.get(), pos, blockState);
    }

    @Override
    public String getPeripheralKind() {
        // The peripheral reports this string as its additional type.
        return "long_range_optical_sensor";
    }

    @Override
    public double getBaseRange() {
        return Config.longRangeOpticalSensorRange();
    }

    @Override
    public double getMinFov() {
        return Config.longRangeOpticalSensorMinFov();
    }

    @Override
    public double getMaxFov() {
        return Config.longRangeOpticalSensorFovDegrees();
    }

    @Override
    public double getZoomMultiplier() {
        return Config.longRangeOpticalSensorZoomMultiplier();
    }

    @Override
    protected Vec3 getSensorForward() {
        if (getBlockState().hasProperty(LongRangeOpticalEntitySensorBlock.FACING)) {
            var dir = getBlockState().getValue(LongRangeOpticalEntitySensorBlock.FACING);
            // The facing's integer normal becomes a unit vector along one axis.
            return Vec3.atLowerCornerOf(dir.getNormal());
        }
        // A state without FACING gives a zero vector, meaning no direction.
        return Vec3.ZERO;
    }
}
