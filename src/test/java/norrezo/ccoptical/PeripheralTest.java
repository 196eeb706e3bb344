/*
 * Checks that each sensor block exposes an entity_sensor peripheral with its own additional type,
 * that the radar booster exposes none, and that placed sensors scan on their own at their
 * configured intervals. It builds its own host and world instead of extending SensorTesting, and
 * it moves time forward with the host's tick command.
 */
package norrezo.ccoptical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.core.computer.Computer;

import example.ExampleHost;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import norrezo.ccoptical.block.entity.AbstractEntitySensorBlockEntity;

import org.junit.jupiter.api.Test;

/** J3 peripheral and J4 periodic scan. */
class PeripheralTest {
    private final ExampleHost host = new ExampleHost();
    private final ServerLevel level = host.server().overworld();

    @Test
    void aComputerFindsAnEntitySensorBesideEachSensorAndNothingBesideABooster() throws Exception {
        // Maps each block name to the additional type its peripheral must report.
        Map<String, String> kinds = Map.of("optical_entity_sensor", "optical_sensor",
                "directional_optical_entity_sensor", "directional_optical_sensor",
                "long_range_optical_entity_sensor", "long_range_optical_sensor", "radar_entity_sensor", "entity_radar");
        int x = 0;
        for (Map.Entry<String, String> kind : kinds.entrySet()) {
            host.run("block " + x + " 64 0 ccoptical:" + kind.getKey());
            IPeripheral peripheral = Computer.find(level, new BlockPos(x, 64, 0));
            assertEquals("entity_sensor", peripheral.getType());
            assertEquals(Set.of(kind.getValue()), peripheral.getAdditionalTypes());
            // isOptical is true for every sensor except the radar.
            assertEquals(!kind.getKey().startsWith("radar"), Computer.call(level, new BlockPos(x, 64, 0), "isOptical")[0]);
            x += 4;
        }
        host.run("block 40 64 0 ccoptical:radar_booster");
        assertNull(Computer.find(level, new BlockPos(40, 64, 0)));
        // Calling through the host at the booster returns the missing peripheral as an error
        // string, not an exception.
        assertEquals("error: No peripheral attached", host.run("call 40 64 0 getRange"));
    }

    @Test
    void placedSensorsScanEveryConfiguredInterval() throws Exception {
        host.run("block 0 64 0 ccoptical:optical_entity_sensor");
        host.run("block 8 64 0 ccoptical:radar_entity_sensor");
        // The first tick after placement scans both sensors, at tick 1.
        host.run("tick 1");
        host.run("entity minecraft:zombie 0.5 64 -5");
        // By tick 8 neither sensor has scanned again; the zombie added in the meantime does not
        // cause a scan.
        host.run("tick 7");
        assertEquals(1L, lastScanTick(0), "optical: first tick only");
        assertEquals(1L, lastScanTick(8), "radar: first tick only");
        // At tick 10 the radar has scanned at tick 9 (1 + 8), but the optical sensor has not yet
        // scanned again.
        host.run("tick 2");
        assertEquals(1L, lastScanTick(0));
        assertEquals(9L, lastScanTick(8), "radar scans every 8 ticks");
        // At tick 12 the optical sensor has scanned at tick 11 (1 + 10).
        host.run("tick 2");
        assertEquals(11L, lastScanTick(0), "optical scans every 10 ticks");
    }

    private long lastScanTick(int x) {
        var sensor = (AbstractEntitySensorBlockEntity) level.getBlockEntity(new BlockPos(x, 64, 0));
        return sensor.getLastScanTick();
    }
}
