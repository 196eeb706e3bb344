/*
 * Implements a radar sensor with no cone or line-of-sight test. Every candidate the base scan
 * passes to buildDetection is reported, with Gaussian noise added to its position. Range grows
 * with adjacent booster blocks, and an antenna column multiplies that bonus. Position error grows
 * with distance and depends on how far the sensor sits above or below sea level. Type and name
 * detail follow the same distance thresholds as the optical sensors, scaled by the boosted range.
 */
package norrezo.ccoptical.block.entity;

import norrezo.ccoptical.CCOptical;
import norrezo.ccoptical.Config;
import norrezo.ccoptical.compat.SableCompat;

import dev.ryanhcode.sable.companion.SubLevelAccess;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RadarEntitySensorBlockEntity extends AbstractEntitySensorBlockEntity {

    public RadarEntitySensorBlockEntity(BlockPos pos, BlockState blockState) {
        super(CCOptical.RADAR_ENTITY_SENSOR_BE.get(), pos, blockState);
    }

    @Override
    public String getPeripheralKind() {
        return "entity_radar";
    }

    @Override
    public double getRange() {
        // For example, with base 64, a bonus of 16 per booster, 2 boosters and an antenna
        // multiplier of 1.5, the range is 64 + 32 × 1.5 = 112.
        double base = Config.radarSensorRange();
        int boosters = countAdjacentBoosters();
        double boosterBonus = boosters * Config.radarBoosterRangeBonus();
        // The antenna scales only the booster bonus, so it adds nothing when no boosters are
        // present.
        if (hasAntenna() && boosters > 0) {
            boosterBonus *= Config.radarBoosterAntennaMultiplier();
        }
        return base + boosterBonus;
    }

    public int countAdjacentBoosters() {
        // The level is null before the entity is placed, so no boosters are counted then.
        if (level == null) return 0;
        int count = 0;
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = worldPosition.relative(dir);
            BlockState neighborState = level.getBlockState(neighborPos);
            if (neighborState.is(CCOptical.RADAR_BOOSTER.get())) count++;
        }
        // Up to six faces can hold boosters, but the count is capped at the configured maximum.
        return Math.min(Config.radarBoosterMaxCount(), count);
    }

    public boolean hasAntenna() {
        if (level == null) return false;
        // An antenna counts if it rises directly above the sensor or above any booster touching
        // it.
        if (isAntennaColumn(worldPosition)) return true;
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = worldPosition.relative(dir);
            BlockState neighborState = level.getBlockState(neighborPos);
            if (neighborState.is(CCOptical.RADAR_BOOSTER.get()) && isAntennaColumn(neighborPos)) return true;
        }
        return false;
    }

    private boolean isAntennaColumn(BlockPos basePos) {
        if (level == null) return false;
        BlockState b1 = level.getBlockState(basePos.above(1));
        BlockState b2 = level.getBlockState(basePos.above(2));
        // A column needs both of the two blocks directly above the base position to be antenna
        // blocks.
        return isAntennaBlock(b1) && isAntennaBlock(b2);
    }

    private static boolean isAntennaBlock(BlockState state) {
        // Lightning rods and any block extending IronBarsBlock qualify, which in vanilla also
        // includes glass panes.
        return state.getBlock() instanceof LightningRodBlock || state.getBlock() instanceof IronBarsBlock;
    }

    @Override
    protected int getScanIntervalTicks() {
        return Config.radarSensorScanIntervalTicks();
    }

    @Override
    protected int getMaxTargetsPerScan() {
        return Config.radarSensorMaxTargetsPerScan();
    }

    @Override
    protected SensorDetection buildDetection(ServerLevel level, Entity entity, double distance, Vec3 sensorOrigin, Vec3 sensorLocal, Set<UUID> ownSubLevelUUIDs, SubLevelAccess ownSub) {
        Vec3 centerGlobal = SableCompat.getGlobalPosition(level, entity.level(), entity.getBoundingBox().getCenter());
        double error = computeError(level, distance, sensorOrigin.y);

        // Each axis gets independent Gaussian noise with standard deviation error, and the result
        // is expressed relative to the sensor origin.
        double x = centerGlobal.x() + level.random.nextGaussian() * error - sensorOrigin.x();
        double y = centerGlobal.y() + level.random.nextGaussian() * error - sensorOrigin.y();
        double z = centerGlobal.z() + level.random.nextGaussian() * error - sensorOrigin.z();

        // Precision distances scale with boosted range over base range, never below 1: a range of
        // 112 over 64 stretches them by 1.75.
        double scale = Math.max(1.0, getRange() / Math.max(1.0, Config.radarSensorRange()));
        double effectiveTypeDistance = Config.radarSensorTypePrecisionDistance() * scale;
        double effectiveNameDistance = Config.radarSensorNamePrecisionDistance() * scale;

        boolean sublevel = isSubLevelDetection(level, entity);
        // Sublevels are typed "sublevel"; other entities get their exact id within the type
        // distance and a size class beyond it.
        String type = sublevel ? "sublevel"
            : distance <= effectiveTypeDistance ? exactType(entity) : classifyBySize(entity);
        String name = maybePlayerName(entity, distance, effectiveNameDistance);

        UUID slUuid = null;
        String slName = null;
        if (sublevel) {
            if (entity instanceof SableCompat.DummySubLevelEntity dummy) {
                slUuid = dummy.getSubLevel().getUniqueId();
                slName = dummy.getSubLevel().getName();
            } else {
                SubLevelAccess sl = SableCompat.findSubLevelAt((ServerLevel) entity.level(), entity.position());
                if (sl != null) { slUuid = sl.getUniqueId(); slName = sl.getName(); }
            }
        }

        // The reported distance is the exact one; only the offset components carry noise.
        return new SensorDetection(entity.getStringUUID(), type, name, sublevel, x, y, z, distance, slUuid, slName);
    }

    private static double computeError(ServerLevel level, double distance, double sensorY) {
        double sea = level.getSeaLevel();
        double altMod = 1.0;

        if (sensorY < sea) {
            // Below sea level the penalty grows linearly with depth.
            altMod += (sea - sensorY) * Config.radarSensorBelowSeaPenaltyScale();
        } else {
            double nearSeaBand = Config.radarSensorNearSeaBand();
            double dy = sensorY - sea;
            if (dy <= nearSeaBand) {
                // Within the band the penalty falls from full at sea level to zero at its top;
                // with band 16, scale 0.5 and dy 4, altMod = 1 + 0.75 × 0.5 = 1.375.
                altMod += (1.0 - (dy / Math.max(1.0, nearSeaBand))) * Config.radarSensorNearSeaPenaltyScale();
            } else {
                // Above the band the modifier drops below 1 but never under 0.2; with scale 0.01
                // and 30 blocks above the band, it is 0.7.
                altMod = Math.max(0.2, 1.0 - ((dy - nearSeaBand) * Config.radarSensorHighAltitudeBonusScale()));
            }
        }

        // For example, base error 1, distance scale 0.02, distance 100 and altMod 0.7 give (1 + 2)
        // × 0.7 = 2.1.
        return (Config.radarSensorBaseError() + (distance * Config.radarSensorDistanceErrorScale())) * altMod;
    }
}
