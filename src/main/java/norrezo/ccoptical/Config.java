/*
 * Declares the mod's NeoForge config spec for the optical sensors, the radar sensor and the
 * cannon-mount peripherals, and exposes each entry through a static getter. Every entry is defined
 * on one shared builder while the static fields initialise from top to bottom, and SPEC is built
 * from that builder only after all of them. Most getters read the live value and put an extra
 * floor or ceiling on it. Two getters, opticalSensorMaxFov and sensorMidVolumeMax, read another
 * getter so that the upper value of a pair never ends up below the lower one.
 */
package norrezo.ccoptical;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state. Callers use the getters instead of the raw fields, so the extra
 * clamping is applied in one place.
 */
public final class Config {
    /**
     * Shared by every field initialiser below, so it must be declared first. Each define call adds
     * a key to this builder in the order the fields appear.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The defineInRange arguments are key, default, minimum and maximum. The spec keeps the stored
     * value in that range, and the matching getter adds its own floor on top.
     */
    public static final ModConfigSpec.DoubleValue OPTICAL_SENSOR_RANGE = BUILDER
        .comment("Max range for optical entity sensor scans at full FOV (360 degrees).")
        .defineInRange("opticalSensorRange", 96.0, 4.0, 4096.0);

    /**
     * Ranges from 1 to 360 degrees, so it can be set above the configured maximum FOV.
     * opticalSensorMaxFov covers that case.
     */
    public static final ModConfigSpec.DoubleValue OPTICAL_SENSOR_MIN_FOV = BUILDER
        .comment("Minimum FOV in degrees for optical entity sensors.")
        .defineInRange("opticalSensorMinFov", 15.0, 1.0, 360.0);

    /**
     * The lower bound of 15 equals the default minimum FOV. A larger configured minimum still wins
     * through the getter.
     */
    public static final ModConfigSpec.DoubleValue OPTICAL_SENSOR_MAX_FOV = BUILDER
        .comment("Maximum FOV in degrees for optical entity sensors.")
        .defineInRange("opticalSensorMaxFov", 360.0, 15.0, 360.0);

    public static final ModConfigSpec.DoubleValue OPTICAL_SENSOR_ZOOM_MULTIPLIER = BUILDER
        .comment("Max range boost multiplier at minimum FOV for optical entity sensor.")
        .defineInRange("opticalSensorZoomMultiplier", 2.0, 1.0, 64.0);

    public static final ModConfigSpec.DoubleValue DIRECTIONAL_OPTICAL_SENSOR_RANGE = BUILDER
        .comment("Max range for directional optical sensor scans at full FOV.")
        .defineInRange("directionalOpticalSensorRange", 90.0, 4.0, 4096.0);

    /**
     * Capped at 180 degrees, unlike the 360 allowed for the plain optical sensor.
     * directionalOpticalSensorFovDegrees applies the same 5 to 180 bounds again.
     */
    public static final ModConfigSpec.DoubleValue DIRECTIONAL_OPTICAL_SENSOR_FOV_DEGREES = BUILDER
        .comment("Maximum field of view in degrees for directional optical sensors.")
        .defineInRange("directionalOpticalSensorFovDegrees", 125.0, 5.0, 180.0);

    public static final ModConfigSpec.DoubleValue DIRECTIONAL_OPTICAL_SENSOR_MIN_FOV = BUILDER
        .comment("Minimum FOV in degrees for directional optical sensors.")
        .defineInRange("directionalOpticalSensorMinFov", 10.0, 1.0, 180.0);

    /**
     * The default is read exactly as written, and it may be anywhere from 1 to 64.
     */
    public static final ModConfigSpec.DoubleValue DIRECTIONAL_OPTICAL_SENSOR_ZOOM_MULTIPLIER = BUILDER
        .comment("Max range boost multiplier at minimum FOV for directional optical sensor.")
        .defineInRange("directionalOpticalSensorZoomMultiplier", 5.6888889, 1.0, 64.0);

    public static final ModConfigSpec.DoubleValue LONG_RANGE_OPTICAL_SENSOR_RANGE = BUILDER
        .comment("Max range for long range optical sensor scans at full FOV.")
        .defineInRange("longRangeOpticalSensorRange", 96.0, 4.0, 4096.0);

    /**
     * Uses the same 5 to 180 degree bounds as the directional sensor, and
     * longRangeOpticalSensorFovDegrees clamps to them again.
     */
    public static final ModConfigSpec.DoubleValue LONG_RANGE_OPTICAL_SENSOR_FOV_DEGREES = BUILDER
        .comment("Maximum field of view in degrees for long range optical sensors.")
        .defineInRange("longRangeOpticalSensorFovDegrees", 125.0, 5.0, 180.0);

    public static final ModConfigSpec.DoubleValue LONG_RANGE_OPTICAL_SENSOR_MIN_FOV = BUILDER
        .comment("Minimum FOV in degrees for long range optical sensors.")
        .defineInRange("longRangeOpticalSensorMinFov", 10.0, 1.0, 180.0);

    public static final ModConfigSpec.DoubleValue LONG_RANGE_OPTICAL_SENSOR_ZOOM_MULTIPLIER = BUILDER
        .comment("Max range boost multiplier at minimum FOV for long range optical sensor.")
        .defineInRange("longRangeOpticalSensorZoomMultiplier", 9.375, 1.0, 64.0);

    /**
     * A tick count, so 1 is the shortest possible interval. The getter also refuses anything below
     * 1.
     */
    public static final ModConfigSpec.IntValue OPTICAL_SENSOR_SCAN_INTERVAL_TICKS = BUILDER
        .comment("Server ticks between optical sensor scans.")
        .defineInRange("opticalSensorScanIntervalTicks", 10, 1, 200);

    public static final ModConfigSpec.IntValue OPTICAL_SENSOR_MAX_TARGETS_PER_SCAN = BUILDER
        .comment("Max entities processed per optical scan.")
        .defineInRange("opticalSensorMaxTargetsPerScan", 64, 1, 512);

    public static final ModConfigSpec.DoubleValue OPTICAL_SENSOR_TYPE_PRECISION_DISTANCE = BUILDER
        .comment("Distance where optical sensor still reports exact entity type.")
        .defineInRange("opticalSensorTypePrecisionDistance", 56.0, 1.0, 4096.0);

    public static final ModConfigSpec.DoubleValue OPTICAL_SENSOR_NAME_PRECISION_DISTANCE = BUILDER
        .comment("Distance where optical sensor still reports player names.")
        .defineInRange("opticalSensorNamePrecisionDistance", 40.0, 1.0, 4096.0);

    public static final ModConfigSpec.DoubleValue RADAR_SENSOR_RANGE = BUILDER
        .comment("Max range for radar sensor scans.")
        .defineInRange("radarSensorRange", 64.0, 4.0, 4096.0);

    /**
     * A bonus of 0 is allowed here, so boosters can be configured to add no range at all.
     */
    public static final ModConfigSpec.DoubleValue RADAR_BOOSTER_RANGE_BONUS = BUILDER
        .comment("Additional range added to radar per adjacent radar booster block.")
        .defineInRange("radarBoosterRangeBonus", 224.0, 0.0, 4096.0);

    /**
     * Bounded from 0 to 6. radarBoosterMaxCount re-applies exactly these bounds.
     */
    public static final ModConfigSpec.IntValue RADAR_BOOSTER_MAX_COUNT = BUILDER
        .comment("Maximum number of adjacent radar boosters that provide a range bonus.")
        .defineInRange("radarBoosterMaxCount", 2, 0, 6);

    /**
     * The minimum of 1.0 means this multiplier can leave the booster bonus unchanged but never
     * shrink it.
     */
    public static final ModConfigSpec.DoubleValue RADAR_BOOSTER_ANTENNA_MULTIPLIER = BUILDER
        .comment("Multiplier applied to booster range bonus when a 2-block antenna (lightning rods or iron bars) is installed on radar or any booster.")
        .defineInRange("radarBoosterAntennaMultiplier", 1.8660714, 1.0, 16.0);

    public static final ModConfigSpec.IntValue RADAR_SENSOR_SCAN_INTERVAL_TICKS = BUILDER
        .comment("Server ticks between radar scans.")
        .defineInRange("radarSensorScanIntervalTicks", 8, 1, 200);

    public static final ModConfigSpec.IntValue RADAR_SENSOR_MAX_TARGETS_PER_SCAN = BUILDER
        .comment("Max entities processed per radar scan.")
        .defineInRange("radarSensorMaxTargetsPerScan", 72, 1, 512);

    public static final ModConfigSpec.DoubleValue RADAR_SENSOR_TYPE_PRECISION_DISTANCE = BUILDER
        .comment("Distance where radar still reports exact entity type.")
        .defineInRange("radarSensorTypePrecisionDistance", 28.0, 1.0, 4096.0);

    public static final ModConfigSpec.DoubleValue RADAR_SENSOR_NAME_PRECISION_DISTANCE = BUILDER
        .comment("Distance where radar still reports player names.")
        .defineInRange("radarSensorNamePrecisionDistance", 18.0, 1.0, 4096.0);

    /**
     * The five radar error and quality values below each allow 0.0 as their minimum. Their getters
     * floor at 0.0, so none of them can go negative.
     */
    public static final ModConfigSpec.DoubleValue RADAR_SENSOR_BASE_ERROR = BUILDER
        .comment("Base position error for radar detections.")
        .defineInRange("radarSensorBaseError", 0.45, 0.0, 16.0);

    public static final ModConfigSpec.DoubleValue RADAR_SENSOR_DISTANCE_ERROR_SCALE = BUILDER
        .comment("Additional radar error per block of distance.")
        .defineInRange("radarSensorDistanceErrorScale", 0.020, 0.0, 2.0);

    public static final ModConfigSpec.DoubleValue RADAR_SENSOR_BELOW_SEA_PENALTY_SCALE = BUILDER
        .comment("Extra radar error multiplier for each block below sea level.")
        .defineInRange("radarSensorBelowSeaPenaltyScale", 0.018, 0.0, 2.0);

    public static final ModConfigSpec.DoubleValue RADAR_SENSOR_NEAR_SEA_BAND = BUILDER
        .comment("Height band above sea level where radar still has a near-sea penalty.")
        .defineInRange("radarSensorNearSeaBand", 18.0, 0.0, 128.0);

    public static final ModConfigSpec.DoubleValue RADAR_SENSOR_NEAR_SEA_PENALTY_SCALE = BUILDER
        .comment("Radar penalty strength while inside near-sea band.")
        .defineInRange("radarSensorNearSeaPenaltyScale", 0.015, 0.0, 2.0);

    public static final ModConfigSpec.DoubleValue RADAR_SENSOR_HIGH_ALTITUDE_BONUS_SCALE = BUILDER
        .comment("Radar quality bonus for being above near-sea band.")
        .defineInRange("radarSensorHighAltitudeBonusScale", 0.004, 0.0, 1.0);

    public static final ModConfigSpec.BooleanValue SENSOR_REVEAL_PLAYER_NAMES = BUILDER
        .comment("Allow sensors to reveal player names when in name precision distance.")
        .define("sensorRevealPlayerNames", true);

    /**
     * Ranges up to 128, while the mid threshold below can be as low as 0.0001. sensorMidVolumeMax
     * restores their ordering.
     */
    public static final ModConfigSpec.DoubleValue SENSOR_SMALL_VOLUME_MAX = BUILDER
        .comment("Max entity hitbox volume considered object_small.")
        .defineInRange("sensorSmallVolumeMax", 0.8, 0.0001, 128.0);

    public static final ModConfigSpec.DoubleValue SENSOR_MID_VOLUME_MAX = BUILDER
        .comment("Max entity hitbox volume considered object_mid.")
        .defineInRange("sensorMidVolumeMax", 3.5, 0.0001, 256.0);

    public static final ModConfigSpec.BooleanValue CBC_PERIPHERAL_ENABLED = BUILDER
        .comment("Enable CBC cannon mount peripherals. Disable to avoid conflicts with other mods that add the same peripheral.")
        .define("cbcPeripheralEnabled", true);

    public static final ModConfigSpec.BooleanValue CBC_FREE_ROTATION_ENABLED = BUILDER
        .comment("Allow computers to rotate CBC cannon mounts without respecting in-game turning limits.")
        .define("cbcFreeRotationEnabled", true);

    /**
     * The minimum of -1 is the only way to store the no-limit setting. Every non-negative value is
     * a real weight cap.
     */
    public static final ModConfigSpec.DoubleValue CBC_FREE_ROTATION_MAX_WEIGHT = BUILDER
        .comment("Max cannon weight (CBC getWeightForStress) allowed for computer free rotation. -1 = no limit.")
        .defineInRange("cbcFreeRotationMaxWeight", -1.0, -1.0, 1_000_000.0);

    /**
     * Built after every field initialiser has run, so it includes all the entries above. A define
     * call placed after this line would not be part of SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Private so the class cannot be instantiated.
     */
    private Config() {
    }

    /**
     * The spec already bounds this value to at least 4, so the 1.0 floor only changes a value that
     * comes back outside the spec range.
     */
    public static double opticalSensorRange() {
        return Math.max(1.0, OPTICAL_SENSOR_RANGE.get());
    }

    public static double opticalSensorMinFov() {
        return Math.max(1.0, OPTICAL_SENSOR_MIN_FOV.get());
    }

    /**
     * Reads the floored minimum first. For example, a minimum of 90 and a maximum of 45 return 90,
     * which leaves a fixed 90-degree FOV.
     */
    public static double opticalSensorMaxFov() {
        return Math.max(opticalSensorMinFov(), OPTICAL_SENSOR_MAX_FOV.get());
    }

    public static double opticalSensorZoomMultiplier() {
        return Math.max(1.0, OPTICAL_SENSOR_ZOOM_MULTIPLIER.get());
    }

    public static double directionalOpticalSensorRange() {
        return Math.max(1.0, DIRECTIONAL_OPTICAL_SENSOR_RANGE.get());
    }

    /**
     * Clamps on both sides. A stored 200 returns 180 and a stored 2 returns 5, matching the spec
     * bounds.
     */
    public static double directionalOpticalSensorFovDegrees() {
        return Math.max(5.0, Math.min(180.0, DIRECTIONAL_OPTICAL_SENSOR_FOV_DEGREES.get()));
    }

    public static double directionalOpticalSensorMinFov() {
        return Math.max(1.0, DIRECTIONAL_OPTICAL_SENSOR_MIN_FOV.get());
    }

    /**
     * The floor of 1.0 means the zoom multiplier is never below 1.
     */
    public static double directionalOpticalSensorZoomMultiplier() {
        return Math.max(1.0, DIRECTIONAL_OPTICAL_SENSOR_ZOOM_MULTIPLIER.get());
    }

    public static double longRangeOpticalSensorRange() {
        return Math.max(1.0, LONG_RANGE_OPTICAL_SENSOR_RANGE.get());
    }

    /**
     * Same two-sided clamp as the directional getter, so the result is always between 5 and 180.
     */
    public static double longRangeOpticalSensorFovDegrees() {
        return Math.max(5.0, Math.min(180.0, LONG_RANGE_OPTICAL_SENSOR_FOV_DEGREES.get()));
    }

    public static double longRangeOpticalSensorMinFov() {
        return Math.max(1.0, LONG_RANGE_OPTICAL_SENSOR_MIN_FOV.get());
    }

    public static double longRangeOpticalSensorZoomMultiplier() {
        return Math.max(1.0, LONG_RANGE_OPTICAL_SENSOR_ZOOM_MULTIPLIER.get());
    }

    /**
     * Never returns 0, so an interval computed from it always has at least one tick.
     */
    public static int opticalSensorScanIntervalTicks() {
        return Math.max(1, OPTICAL_SENSOR_SCAN_INTERVAL_TICKS.get());
    }

    /**
     * Floors at 1, so the returned per-scan entity limit is always at least one.
     */
    public static int opticalSensorMaxTargetsPerScan() {
        return Math.max(1, OPTICAL_SENSOR_MAX_TARGETS_PER_SCAN.get());
    }

    public static double opticalSensorTypePrecisionDistance() {
        return Math.max(1.0, OPTICAL_SENSOR_TYPE_PRECISION_DISTANCE.get());
    }

    /**
     * Only the 1.0 floor is applied. This distance is not compared with the type precision
     * distance.
     */
    public static double opticalSensorNamePrecisionDistance() {
        return Math.max(1.0, OPTICAL_SENSOR_NAME_PRECISION_DISTANCE.get());
    }

    public static double radarSensorRange() {
        return Math.max(1.0, RADAR_SENSOR_RANGE.get());
    }

    /**
     * Floored at 0. A stored -10 returns 0.
     */
    public static double radarBoosterRangeBonus() {
        return Math.max(0.0, RADAR_BOOSTER_RANGE_BONUS.get());
    }

    /**
     * Two-sided clamp to 0..6, so a stored 9 returns 6 and a stored -1 returns 0.
     */
    public static int radarBoosterMaxCount() {
        return Math.max(0, Math.min(6, RADAR_BOOSTER_MAX_COUNT.get()));
    }

    /**
     * Never below 1.0, so applying the result as a multiplier cannot lower the bonus.
     */
    public static double radarBoosterAntennaMultiplier() {
        return Math.max(1.0, RADAR_BOOSTER_ANTENNA_MULTIPLIER.get());
    }

    /**
     * Same floor of 1 tick as the optical scan interval.
     */
    public static int radarSensorScanIntervalTicks() {
        return Math.max(1, RADAR_SENSOR_SCAN_INTERVAL_TICKS.get());
    }

    public static int radarSensorMaxTargetsPerScan() {
        return Math.max(1, RADAR_SENSOR_MAX_TARGETS_PER_SCAN.get());
    }

    public static double radarSensorTypePrecisionDistance() {
        return Math.max(1.0, RADAR_SENSOR_TYPE_PRECISION_DISTANCE.get());
    }

    public static double radarSensorNamePrecisionDistance() {
        return Math.max(1.0, RADAR_SENSOR_NAME_PRECISION_DISTANCE.get());
    }

    /**
     * Floored at 0.0, like the other radar error terms.
     */
    public static double radarSensorBaseError() {
        return Math.max(0.0, RADAR_SENSOR_BASE_ERROR.get());
    }

    public static double radarSensorDistanceErrorScale() {
        return Math.max(0.0, RADAR_SENSOR_DISTANCE_ERROR_SCALE.get());
    }

    public static double radarSensorBelowSeaPenaltyScale() {
        return Math.max(0.0, RADAR_SENSOR_BELOW_SEA_PENALTY_SCALE.get());
    }

    /**
     * A band of 0 is allowed. The getter only removes negative values.
     */
    public static double radarSensorNearSeaBand() {
        return Math.max(0.0, RADAR_SENSOR_NEAR_SEA_BAND.get());
    }

    public static double radarSensorNearSeaPenaltyScale() {
        return Math.max(0.0, RADAR_SENSOR_NEAR_SEA_PENALTY_SCALE.get());
    }

    public static double radarSensorHighAltitudeBonusScale() {
        return Math.max(0.0, RADAR_SENSOR_HIGH_ALTITUDE_BONUS_SCALE.get());
    }

    /**
     * Returned with no further check, because the value is a boolean.
     */
    public static boolean sensorRevealPlayerNames() {
        return SENSOR_REVEAL_PLAYER_NAMES.get();
    }

    /**
     * Floored at the same 0.0001 as the spec minimum, so the result is always positive.
     */
    public static double sensorSmallVolumeMax() {
        return Math.max(0.0001, SENSOR_SMALL_VOLUME_MAX.get());
    }

    /**
     * Calls sensorSmallVolumeMax so the mid threshold is at least the small one. For example,
     * small 0.8 and mid 0.5 return 0.8, which gives the mid band zero width.
     */
    public static double sensorMidVolumeMax() {
        return Math.max(sensorSmallVolumeMax(), SENSOR_MID_VOLUME_MAX.get());
    }

    public static boolean cbcPeripheralEnabled() {
        return CBC_PERIPHERAL_ENABLED.get();
    }

    /**
     * Returned as stored. The weight limit is read separately through cbcFreeRotationMaxWeight.
     */
    public static boolean cbcFreeRotationEnabled() {
        return CBC_FREE_ROTATION_ENABLED.get();
    }

    /**
     * Returned without clamping, so -1 comes back unchanged and callers must read a negative
     * result as no weight limit.
     */
    public static double cbcFreeRotationMaxWeight() {
        return CBC_FREE_ROTATION_MAX_WEIGHT.get();
    }
}
