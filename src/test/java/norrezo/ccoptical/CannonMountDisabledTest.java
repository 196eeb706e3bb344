/*
 * Checks that turning the cannon-mount peripheral setting off before the world exists leaves a
 * built cannon mount with no computer peripheral.
 */
package norrezo.ccoptical;

import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J12: with cbcPeripheralEnabled off when the mod loads, mounts have no peripheral. */
class CannonMountDisabledTest extends SensorTesting {

    @BeforeAll
    static void disable() {
        // Static, so it runs before JUnit builds the test instance and, with it, the host and
        // world of SensorTesting.
        Config.CBC_PERIPHERAL_ENABLED.set(false);
    }

    @Test
    void aMountHasNoPeripheral() {
        run("block 0 64 0 createbigcannons:cannon_mount east", "block 0 65 0 createbigcannons:cast_iron_cannon_chamber");
        assertNull(dan200.computercraft.core.computer.Computer.find(level, new BlockPos(0, 64, 0)));
    }
}
