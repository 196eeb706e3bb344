/*
 * Configures the standard optical sensor: base range, FOV bounds and zoom multiplier come from the
 * optical config entries, and the base class applies them to its cone and line-of-sight checks.
 * The cone points along FACING. Unlike the other two optical variants, the maximum FOV here reads
 * a dedicated max-FOV entry.
 */
package norrezo.ccoptical.block.entity;

import norrezo.ccoptical.CCOptical;
import norrezo.ccoptical.Config;
import norrezo.ccoptical.block.OpticalEntitySensorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A directional optical sensor: detects entities within a FOV cone pointing in its FACING
 * direction, gated by a raycast so nothing behind a wall triggers detection.
 */
public class OpticalEntitySensorBlockEntity extends AbstractOpticalEntitySensorBlockEntity {

    public OpticalEntitySensorBlockEntity(BlockPos pos, BlockState blockState) {
        // Binds this entity to the registered optical block-entity type.
        super(CCOptical.OPTICAL_ENTITY_SENSOR_BE.get(), pos, blockState);
    }

    @Override
    public String getPeripheralKind() {
        // The peripheral reports this string as its additional type.
        return "optical_sensor";
    }

    @Override
    public double getBaseRange() {
        return Config.opticalSensorRange();
    }

    @Override
    public double getMinFov() {
        return Config.opticalSensorMinFov();
    }

    @Override
    public double getMaxFov() {
        return Config.opticalSensorMaxFov();
    }

    @Override
    public double getZoomMultiplier() {
        return Config.opticalSensorZoomMultiplier();
    }

    @Override
    protected Vec3 getSensorForward() {
        if (getBlockState().hasProperty(OpticalEntitySensorBlock.FACING)) {
            var dir = getBlockState().getValue(OpticalEntitySensorBlock.FACING);
            // The facing's integer normal becomes a unit vector along one axis.
            return Vec3.atLowerCornerOf(dir.getNormal());
        }
        // A state without FACING gives a zero vector, meaning no direction.
        return Vec3.ZERO;
    }
}
