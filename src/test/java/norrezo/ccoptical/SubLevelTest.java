/*
 * Checks sensors on Sable sub-levels. A radar aboard the turned ship reports the barge and what is
 * aboard it from the radar's world position, optionally in the ship's own frame. An optical sensor
 * aboard looks along its turned facing, and a radar on the ground sees the sub-levels and the
 * entities aboard them. Each test starts from the same two sub-levels and entities, with radar
 * noise set to zero.
 */
package norrezo.ccoptical;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dan200.computercraft.core.computer.Computer;

import dev.ryanhcode.sable.companion.SableCompanion.SubLevel;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J10: sensors on and around Sable sub-levels. */
class SubLevelTest extends SensorTesting {
    /**
     * Holds the UUID strings returned when the sub-levels are created, for comparison with the ids
     * in detections.
     */
    private String ship;
    private String barge;

    @BeforeEach
    void ships() {
        // Exact radar positions, to compare offsets.
        Config.RADAR_SENSOR_BASE_ERROR.set(0.0);
        Config.RADAR_SENSOR_DISTANCE_ERROR_SCALE.set(0.0);
        // The ship at (0, 70, 0) is turned 90 degrees; the barge at (30, 70, 0) is not turned.
        ship = host.run("sublevel ship 0 70 0 90 5 3 5");
        barge = host.run("sublevel barge 30 70 0 0 5 3 5");
        // Commands prefixed with in and a name use that sub-level's plot coordinates; the iron
        // golem goes into the world where the ship stands.
        run("in barge entity minecraft:zombie 2.5 1 2.5", "in ship entity minecraft:cow 1.5 1 1.5",
                "entity minecraft:iron_golem 2 71 -2", "in ship block 2 1 2 ccoptical:radar_entity_sensor");
    }

    @Test
    void aRadarAboardReportsOtherSubLevelsAndWhatIsAboardThemFromItsWorldPosition() throws Exception {
        List<Map<String, Object>> detections = scanAboard(2, 1, 2, false);
        assertEquals(2, detections.size(), "not the ship, the cow aboard it or the golem standing in it");
        for (Map<String, Object> detection : detections) {
            assertEquals("sublevel", detection.get("type"));
            assertEquals(barge, detection.get("subLevelUUID"));
            assertEquals("barge", detection.get("subLevelName"));
        }
        // The radar's world position is (2.5, 71.5, -2.5): its plot offset (2.5, 1.5, 2.5) turned 90 degrees.
        assertEquals(barge, detections.get(0).get("id"));
        // The barge's centre (32.5, 71.5, 2.5), for a 5×3×5 box from (30, 70, 0), is (30, 0, 5)
        // from the radar; the zombie aboard has the same x and z, and y 0.475 for its middle.
        assertOffset(detections.get(0), 30.0, 0.0, 5.0);
        assertOffset(detections.get(1), 30.0, 0.475, 5.0);
    }

    @Test
    void relativeCoordinatesAreTurnedIntoTheSubLevelsFrame() throws Exception {
        List<Map<String, Object>> detections = scanAboard(2, 1, 2, true);
        // In the frame of the ship, which is turned 90 degrees, the world offset (30, y, 5)
        // becomes (-5, y, 30).
        assertOffset(detections.get(0), -5.0, 0.0, 30.0);
        assertOffset(detections.get(1), -5.0, 0.475, 30.0);
    }

    @Test
    void anOpticalSensorAboardLooksAlongItsTurnedFacing() throws Exception {
        // The sensor faces north in the plot and west in the world, so it sees the cow to the west
        // and not the zombie to the north.
        run("in ship block 2 1 1 ccoptical:directional_optical_entity_sensor north",
                "entity minecraft:cow -15.5 70 -1.5", "entity minecraft:zombie 2.5 70 -20.5");
        assertEquals(List.of("minecraft:cow"), scanAboard(2, 1, 1, false).stream().map(d -> d.get("type")).toList());
    }

    @Test
    void aSensorOnTheGroundReportsTheSubLevelsInRange() throws Exception {
        // The far sub-level at x 100 lies beyond the radar's base range of 64.
        run("block -10 70 -10 ccoptical:radar_entity_sensor", "sublevel far 100 70 0 0 5 3 5");
        List<Map<String, Object>> detections = scan(-10, 70, -10);
        // Nearest first: the cow aboard the ship, the golem, the ship itself, then the barge's
        // zombie and the barge; entities aboard a sub-level report that sub-level's name.
        assertEquals(List.of("ship", "minecraft:iron_golem", "ship", "barge", "barge"),
                detections.stream().map(d -> d.getOrDefault("subLevelName", d.get("type"))).toList());
        assertEquals(ship, detections.get(0).get("subLevelUUID"), "the cow aboard");
        assertEquals(ship, detections.get(2).get("id"));
        assertEquals(barge, detections.get(4).get("id"));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> scanAboard(int x, int y, int z, boolean relative) throws Exception {
        SubLevel subLevel = host.subLevel("ship");
        // Calls the sensor in the ship's plot level, at the plot corner plus the given offset.
        Map<String, Object> result = (Map<String, Object>) Computer.call(subLevel.plotLevel(), subLevel.plotCorner().offset(x, y, z), "scan", relative)[0];
        assertEquals(relative, result.get("relativeCoords"));
        return (List<Map<String, Object>>) result.get("detections");
    }

    private static void assertOffset(Map<String, Object> detection, double x, double y, double z) {
        assertEquals(x, (double) detection.get("x"), 1e-6);
        assertEquals(y, (double) detection.get("y"), 1e-6);
        assertEquals(z, (double) detection.get("z"), 1e-6);
    }
}
