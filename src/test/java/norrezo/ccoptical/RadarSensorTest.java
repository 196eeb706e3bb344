/*
 * Exercises the radar sensor: it sees through blocks in every direction, reports positions with
 * Gaussian noise, gains range from up to two adjacent boosters and more from an antenna, and
 * trades type and name precision against range. The noise's standard deviation is recovered
 * exactly by reseeding the level's random source and replaying the draws the scan made.
 */
package norrezo.ccoptical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.lua.LuaException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** J9 radar, with the booster, antenna, error and precision rules it rests on. */
class RadarSensorTest extends SensorTesting {

    @Test
    void radarSeesThroughBlocksInEveryDirectionWithNoisyPositions() throws Exception {
        // Two stones lie between the radar and the zombie, and the cow is behind the radar, to the
        // south.
        run("block 0 64 0 ccoptical:radar_entity_sensor", "block 0 64 -3 minecraft:stone", "block 0 64 -4 minecraft:stone",
                "entity minecraft:zombie 0.5 64 -9.5", "entity minecraft:cow 0.5 64 20.5");
        List<Map<String, Object>> detections = scan(0, 64, 0);
        assertEquals(List.of("minecraft:zombie", "minecraft:cow"), detections.stream().map(d -> d.get("type")).toList());
        double z = (double) detections.get(0).get("z");
        assertNotEquals(-10.0, z);
        // One deviation is 0.65 (0.45 + 10 × 0.02) times an altitude factor; by the near-sea-level
        // rule below, the centre at 1.5 above 63 gives 1 + (1 − 1.5/18) × 0.015 ≈ 1.014, which the
        // 1.02 bounds.
        assertEquals(-10.0, z, 5 * 0.65 * 1.02, "within five standard deviations");
        assertEquals(false, call(0, 64, 0, "isOptical"));
    }

    @Test
    void boostersAddRangeUpToTheCapAndAnAntennaMultipliesTheirBonus() throws Exception {
        run("block 0 64 0 ccoptical:radar_entity_sensor", "block 0 65 0 minecraft:lightning_rod", "block 0 66 0 minecraft:lightning_rod");
        // Two lightning rods on the radar form an antenna, but with no booster there is no bonus
        // for it to multiply.
        assertEquals(64.0, call(0, 64, 0, "getRange"), "an antenna without boosters adds nothing");
        // Removing the top rod leaves a one-block antenna, and one booster adds 224 to the base
        // range of 64.
        run("block 0 66 0 minecraft:air", "block 1 64 0 ccoptical:radar_booster");
        assertEquals(288.0, call(0, 64, 0, "getRange"), "a one-block antenna is none");
        run("block 0 64 1 ccoptical:radar_booster");
        // A second booster doubles the bonus to 448.
        assertEquals(512.0, call(0, 64, 0, "getRange"));
        run("block 0 63 0 ccoptical:radar_booster");
        // A third booster, below the radar, is not counted.
        assertEquals(512.0, call(0, 64, 0, "getRange"), "at most two boosters count");
        // Iron bars replace the booster at (0, 64, 1), so the two boosters counted are now those
        // at (1, 64, 0) and (0, 63, 0).
        run("block 0 64 1 minecraft:iron_bars", "block 0 64 2 minecraft:iron_bars");
        // Two bars on top of the booster at (1, 64, 0) form an antenna that multiplies the 448
        // bonus by about 1.866.
        run("block 1 65 0 minecraft:iron_bars", "block 1 66 0 minecraft:iron_bars");
        assertEquals(64 + 448 * 1.8660714, (double) call(0, 64, 0, "getRange"), 1e-9, "antenna on a booster");
        // Taking away the top bar and putting a second rod back on the radar moves the antenna to
        // the radar, with the same multiplier.
        run("block 1 66 0 minecraft:air", "block 0 66 0 minecraft:lightning_rod");
        assertEquals(64 + 448 * 1.8660714, (double) call(0, 64, 0, "getRange"), 1e-9, "antenna on the radar");
    }

    @Test
    void errorGrowsWithDistanceIsWorstBelowSeaLevelAndLeastHighAboveIt() throws Exception {
        double near = error(0, 62, 10);
        // At y 62 the sensor's centre is half a block under 63, giving 1 + 0.5 × 0.018; the 0.65
        // is 0.45 + 10 × 0.02 for a target 10 blocks away.
        assertEquals(0.65 * (1 + 0.5 * 0.018), near, 1e-9, "below sea level: 0.018 more for each block under 63");
        // At y 70 the centre is 7.5 above 63, giving 1 + (1 − 7.5/18) × 0.015.
        assertEquals(0.65 * (1 + (1 - 7.5 / 18) * 0.015), error(1000, 70, 10), 1e-9, "near sea level");
        // At y 150 the centre is 87.5 above 63, and each block past 18 takes 0.004 off the factor.
        assertEquals(0.65 * (1 - (87.5 - 18) * 0.004), error(2000, 150, 10), 1e-9, "high above it");
        // At 40 blocks the base grows to 0.45 + 40 × 0.02 = 1.25.
        assertEquals((0.45 + 40 * 0.02) * (1 + 0.5 * 0.018), error(3000, 62, 40), 1e-9, "grows with distance");
    }

    /** The error's standard deviation: a scan's z deviation over the Gaussian draw it was made with. */
    private double error(int x, int y, int distance) throws LuaException {
        // Each call uses its own x, so the radars and zombies of different calls stay far apart.
        run("block " + x + " " + y + " 0 ccoptical:radar_entity_sensor",
                "entity minecraft:zombie " + (x + 0.5) + " " + (y + 0.5) + " " + (0.5 - distance));
        // Seeding right before the scan fixes the draws the scan makes.
        level.random.setSeed(42);
        double dz = (double) scan(x, y, 0).get(0).get("z") + distance;
        level.random.setSeed(42);
        // Replays the same sequence and skips two draws, taking the third as the one applied to z;
        // dividing the z error by it leaves the standard deviation.
        level.random.nextGaussian();
        level.random.nextGaussian();
        return dz / level.random.nextGaussian();
    }

    @Test
    void typeAndNamePrecisionScaleWithRange() throws Exception {
        run("block 0 64 0 ccoptical:radar_entity_sensor", "entity minecraft:zombie 0.5 64 40.5");
        player("Alex", 0.5, 64, -30);
        // At the base range of 64, Alex at 30 blocks and the zombie at 40 show only size classes,
        // and Alex has no name.
        assertEquals(List.of("object_mid", "object_small"), types(0, 64, 0));
        assertFalse(scan(0, 64, 0).get(0).containsKey("name"));
        // One booster raises the range to 288, and with it the distances at which types and names
        // show.
        run("block 1 64 0 ccoptical:radar_booster");
        assertEquals(List.of("minecraft:player", "minecraft:zombie"), types(0, 64, 0));
        assertEquals("Alex", scan(0, 64, 0).get(0).get("name"));
    }

    @Test
    void fovAndFilterCallsAreNotSupported() throws Exception {
        run("block 0 64 0 ccoptical:radar_entity_sensor");
        for (String method : List.of("setFov", "setFilter", "clearFilter")) {
            LuaException e = assertThrows(LuaException.class, () -> call(0, 64, 0, method, method.equals("setFov") ? 30.0 : "zombie"));
            // Each refusal names the sensor's additional type.
            assertTrue(e.getMessage().startsWith("Sensor 'entity_radar' does not support "), e.getMessage());
        }
        // The FOV is fixed at 360 and the filter is always empty.
        assertEquals(360.0, call(0, 64, 0, "getFov"));
        assertEquals(360.0, call(0, 64, 0, "getMinFov"));
        assertEquals(360.0, call(0, 64, 0, "getMaxFov"));
        assertEquals(List.of(), call(0, 64, 0, "getFilter"));
    }
}
