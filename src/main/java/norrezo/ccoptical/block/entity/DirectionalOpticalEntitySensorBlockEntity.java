/*
 * Supplies the directional sensor's range, FOV bounds and zoom from its own config entries and
 * aims the base class's cone along the block's FACING. The maximum FOV comes from the directional
 * FOV-degrees entry, which the base class also uses as the FOV whenever none has been set.
 */
package norrezo.ccoptical.block.entity;

import norrezo.ccoptical.CCOptical;
import norrezo.ccoptical.Config;
import norrezo.ccoptical.block.DirectionalOpticalEntitySensorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Optical entity sensor variant whose detection cone points along its
 * FACING-derived forward vector.
 */
public final class DirectionalOpticalEntitySensorBlockEntity extends AbstractOpticalEntitySensorBlockEntity {

    public DirectionalOpticalEntitySensorBlockEntity(BlockPos pos, BlockState blockState) {
        // Binds this entity to the registered directional block-entity type.
        super(CCOptical.DIRECTIONAL_OPTICAL_ENTITY_SENSOR_BE.get(), pos, blockState);
    }

    @Override
    public String getPeripheralKind() {
        // The peripheral reports this string as its additional type.
        return "directional_optical_sensor";
    }

    @Override
    public double getBaseRange() {
        return Config.directionalOpticalSensorRange();
    }

    @Override
    public double getMinFov() {
        return Config.directionalOpticalSensorMinFov();
    }

    @Override
    public double getMaxFov() {
        return Config.directionalOpticalSensorFovDegrees();
    }

    @Override
    public double getZoomMultiplier() {
        return Config.directionalOpticalSensorZoomMultiplier();
    }

    @Override
    protected Vec3 getSensorForward() {
        if (getBlockState().hasProperty(DirectionalOpticalEntitySensorBlock.FACING)) {
            var dir = getBlockState().getValue(DirectionalOpticalEntitySensorBlock.FACING);
            // The facing's integer normal becomes a unit vector along one axis.
            return Vec3.atLowerCornerOf(dir.getNormal());
        }
        // Without a FACING property there is no direction, so a zero vector is returned rather
        // than a guessed axis.
        return Vec3.ZERO;
    }
}
