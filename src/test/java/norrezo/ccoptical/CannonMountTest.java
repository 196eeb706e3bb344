/*
 * Drives Create Big Cannons mounts through the computer peripheral: assembling, aiming, firing and
 * disassembling a cannon, the errors for bad calls, and the two settings that limit computer
 * rotation by weight or by the mount's own turning limits. Each cannon is a mount with parts
 * stacked above it, and calls go through SensorTesting to the peripheral at the mount's position.
 * Lookalike block entity types are registered once, before the mod loads, and the rotation
 * settings are reset after each test so they cannot leak into the next.
 */
package norrezo.ccoptical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.peripheral.IDynamicPeripheral;
import dan200.computercraft.core.computer.Computer;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import norrezo.ccoptical.compat.CbcCannonMountPeripheral;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;

/** J11 cannon mount peripheral and J12 rotation limits. */
class CannonMountTest extends SensorTesting {
    private static final String CHAMBER = "cast_iron_cannon_chamber";
    private static final String BARREL = "cast_iron_cannon_barrel";
    /**
     * One id in the CBC namespace that is not a cannon mount, and one cannon_mount id from another
     * namespace; both get CBC's mount block entity class.
     */
    private static final String[] OTHER_TYPES = {"createbigcannons:yaw_controller", "othermod:cannon_mount"};

    /** Block entity types of CBC's mount class that are not CBC's cannon mounts, registered before the mod loads. */
    @BeforeAll
    static void registerLookalikes() {
        for (String id : OTHER_TYPES) {
            // A one-element array lets the factory lambda refer to the type that is only built on
            // the next line, since each block entity needs the type it belongs to.
            BlockEntityType<?>[] type = new BlockEntityType<?>[1];
            type[0] = BlockEntityType.Builder.of((pos, state) -> new CannonMountBlockEntity(type[0], pos, state)).build(null);
            BuiltInRegistries.BLOCK_ENTITY_TYPE.register(ResourceLocation.parse(id), type[0]);
        }
    }

    @AfterEach
    void restoreConfig() {
        // Back to the defaults: free rotation on, and a max weight of -1, which means no limit.
        Config.CBC_FREE_ROTATION_ENABLED.set(true);
        Config.CBC_FREE_ROTATION_MAX_WEIGHT.set(-1.0);
    }

    @Test
    void aComputerAimsAssemblesAndFiresACannonOnItsMount() throws Exception {
        cannon(0, "cannon_mount east", CHAMBER, BARREL, "solid_shot");
        IDynamicPeripheral mount = (IDynamicPeripheral) Computer.find(level, new BlockPos(0, 64, 0));
        assertEquals("cbc_cannon_mount", mount.getType());
        assertEquals(Set.of("cannon_mount"), mount.getAdditionalTypes());
        assertEquals(false, call(0, 64, 0, "isRunning"));
        assertEquals(true, call(0, 64, 0, "assemble"));
        assertEquals(true, call(0, 64, 0, "isRunning"));
        assertEquals(true, call(0, 64, 0, "isAssembled"));
        // The position and facing reported are the mount's own: (0, 64, 0), facing east.
        assertEquals(0, call(0, 64, 0, "getX"));
        assertEquals(64, call(0, 64, 0, "getY"));
        assertEquals(0, call(0, 64, 0, "getZ"));
        assertEquals("east", call(0, 64, 0, "getDirection"));
        assertEquals(true, call(0, 64, 0, "setPitch", 20.0));
        assertEquals(20.0, call(0, 64, 0, "getPitch"));
        assertEquals(true, call(0, 64, 0, "setYaw", 90.0));
        assertEquals(90.0, call(0, 64, 0, "getYaw"));
        assertEquals(30.0, call(0, 64, 0, "getMaxDepress"));
        assertEquals(60.0, call(0, 64, 0, "getMaxElevate"));
        // The cannon weighs 6 with the shot loaded; the chamber-and-barrel cannon of
        // heavyAndLightCannons weighs 5 without one.
        assertEquals(6.0, call(0, 64, 0, "getCannonWeight"));
        assertEquals(true, call(0, 64, 0, "isLoaded"));
        assertEquals(true, call(0, 64, 0, "fire"));
        assertEquals(false, call(0, 64, 0, "isLoaded"));
        assertEquals(true, call(0, 64, 0, "disassemble"));
        // After disassembly nothing is running, fire returns false rather than throwing, and the
        // weight is nil.
        assertEquals(false, call(0, 64, 0, "isRunning"));
        assertEquals(false, call(0, 64, 0, "fire"));
        assertNull(call(0, 64, 0, "getCannonWeight"));
    }

    @Test
    void onlyCreateBigCannonsMountTypesOfItsMountClassesGetThePeripheral() throws Exception {
        // A fixed mount facing north with a single bronze barrel, which weighs 1.5.
        cannon(0, "fixed_cannon_mount north", "bronze_cannon_barrel");
        call(0, 64, 0, "assemble");
        assertEquals(1.5, call(0, 64, 0, "getCannonWeight"), "the fixed mount works alike");
        int x = 10;
        for (String id : OTHER_TYPES) {
            BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(id));
            // Only the block entity is set, created straight from the registered type, so the
            // peripheral lookup sees CBC's mount class under a foreign id.
            level.setBlockEntity(type.create(new BlockPos(x, 64, 0), level.getBlockState(new BlockPos(x, 64, 0))));
            assertNull(Computer.find(level, new BlockPos(x, 64, 0)), id);
            x += 2;
        }
        // A null block entity yields no peripheral rather than an error.
        assertNull(CbcCannonMountPeripheral.tryCreate(null));
    }

    @Test
    void badArgumentsAndUnknownMethodsAreErrors() throws Exception {
        cannon(0, "cannon_mount east", CHAMBER);
        assertEquals("bad argument #1 (number expected, got string)",
                assertThrows(LuaException.class, () -> call(0, 64, 0, "setPitch", "up")).getMessage());
        IDynamicPeripheral mount = (IDynamicPeripheral) Computer.find(level, new BlockPos(0, 64, 0));
        // Method index 17, called with no computer or context, matches no method.
        assertEquals("No such method", assertThrows(LuaException.class, () -> mount.callMethod(null, null, 17, i -> null)).getMessage());
        // Before assembly the angle limits are nil and the mount reports itself unloaded, yet
        // pitch can still be set.
        assertNull(call(0, 64, 0, "getMaxDepress"), "nothing assembled yet");
        assertEquals(false, call(0, 64, 0, "isLoaded"));
        assertEquals(true, call(0, 64, 0, "setPitch", 5.0), "nothing to weigh");
    }

    @Test
    void aConfiguredWeightLimitRefusesHeavierCannons() throws Exception {
        heavyAndLightCannons();
        assertEquals(true, call(0, 64, 0, "setPitch", 10.0), "-1: no limit");
        Config.CBC_FREE_ROTATION_MAX_WEIGHT.set(6.5);
        // The weight of 9 is over the 6.5 limit, and the message shows both with three decimals;
        // the refused yaw leaves the pitch of 10 set just before.
        assertEquals("Computer rotation blocked: cannon weight 9.000 exceeds configured limit 6.500.",
                assertThrows(LuaException.class, () -> call(0, 64, 0, "setYaw", 10.0)).getMessage());
        assertEquals(10.0, call(0, 64, 0, "getPitch"));
        // The weight-5 cannon at x 4 is under the limit and still turns.
        assertEquals(true, call(4, 64, 0, "setYaw", 10.0));
    }

    @Test
    void withoutFreeRotationTheMountsTurningLimitsApply() throws Exception {
        heavyAndLightCannons();
        // With free rotation off, the weight setting no longer decides: the mount's turning limits
        // refuse the heavy cannon while the light one still turns.
        Config.CBC_FREE_ROTATION_ENABLED.set(false);
        assertEquals("Computer rotation blocked by cannon turning limits.",
                assertThrows(LuaException.class, () -> call(0, 64, 0, "setPitch", 10.0)).getMessage());
        assertEquals(true, call(4, 64, 0, "setPitch", 10.0));
        assertEquals(10.0, call(4, 64, 0, "getPitch"));
    }

    /** At x 0 a cannon of weight 9, more than a mount can turn; at x 4 one of weight 5. Both assembled. */
    private void heavyAndLightCannons() throws LuaException {
        // A chamber and three barrels, stacked upward from y 65.
        cannon(0, "cannon_mount east", CHAMBER, BARREL, BARREL, BARREL);
        cannon(4, "cannon_mount east", CHAMBER, BARREL);
        call(0, 64, 0, "assemble");
        call(4, 64, 0, "assemble");
    }

    /** A mount ("cannon_mount east") at x, with the cannon's blocks standing on it. */
    private void cannon(int x, String mount, String... parts) {
        run("block " + x + " 64 0 createbigcannons:" + mount);
        // Part i goes at y 65 + i, so the parts list runs from bottom to top.
        for (int i = 0; i < parts.length; i++) run("block " + x + " " + (65 + i) + " 0 createbigcannons:" + parts[i]);
    }
}
