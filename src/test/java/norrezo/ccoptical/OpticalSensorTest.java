/*
 * Exercises the optical sensors' scan: which entities fall inside the view cone and line of sight,
 * the order and fields of each detection, when targets lose their type or name with distance,
 * which entity kinds are skipped, and the per-scan cap. It also covers how narrowing the field of
 * view lengthens range and type distance, how filters are parsed and matched, and that fov and
 * filter survive a chunk reload. Config values a test changes are put back after each test.
 */
package norrezo.ccoptical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import dan200.computercraft.core.computer.Computer;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.Team;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J5 optical scan, J6 zoom, J7 filter and J8 persistence, with the rules they rest on. */
class OpticalSensorTest extends SensorTesting {

    @AfterEach
    void restoreConfig() {
        // Defaults: player names shown, and at most 64 targets per scan.
        Config.SENSOR_REVEAL_PLAYER_NAMES.set(true);
        Config.OPTICAL_SENSOR_MAX_TARGETS_PER_SCAN.set(64);
    }

    @Test
    void scanReportsWhatIsInTheConeNearestFirst() throws Exception {
        run("block 0 64 0 ccoptical:optical_entity_sensor north", "entity minecraft:cow 2.5 64 -9.5",
                "entity minecraft:zombie 0.5 64 -9.5");
        Map<?, ?> result = (Map<?, ?>) call(0, 64, 0, "scan");
        assertEquals(2, result.get("count"));
        assertEquals(false, result.get("relativeCoords"));
        // No tick has run yet, so the last periodic scan tick is still 0.
        assertEquals(0L, result.get("lastScanTick"));
        Map<String, Object> zombie = scan(0, 64, 0).get(0);
        // The keys come back in exactly this order, so a mob's detection has no name key.
        assertEquals(List.of("id", "type", "x", "y", "z", "distance"), List.copyOf(zombie.keySet()));
        assertEquals("minecraft:zombie", zombie.get("type"));
        // Offsets run from the sensor block's centre (0.5, 64.5, 0.5) to the zombie's middle; its
        // 1.95-high box puts that middle at y 64.975, hence y 0.475, with x 0 and z -10.
        assertEquals(0.0, (double) zombie.get("x"), 1e-6);
        assertEquals(0.475, (double) zombie.get("y"), 1e-6);
        assertEquals(-10.0, (double) zombie.get("z"), 1e-6);
        // 100.25 is 10² + 0.5²: the distance uses a half-block vertical gap, not the 0.475
        // reported as y.
        assertEquals(Math.sqrt(100.25), (double) zombie.get("distance"), 1e-6);
        // The cow, two blocks further east, comes second because results are sorted nearest first.
        assertEquals("minecraft:cow", scan(0, 64, 0).get(1).get("type"));
    }

    @Test
    void theConeFollowsFacingAndBlocksHideTargets() throws Exception {
        run("block 0 64 0 ccoptical:optical_entity_sensor north", "entity minecraft:zombie 10.5 64 0.5",
                "entity minecraft:cow 20.5 64 10.5");
        // At the default 360 degrees there is no cone, so a north-facing sensor sees targets to
        // its east and south-east.
        assertEquals(List.of("minecraft:zombie", "minecraft:cow"), types(0, 64, 0), "360 degrees: no cone, not even behind");
        call(0, 64, 0, "setFov", 30.0);
        assertEquals(List.of(), types(0, 64, 0));
        run("block 20 64 0 ccoptical:directional_optical_entity_sensor west", "block 40 64 0 ccoptical:long_range_optical_entity_sensor up",
                "entity minecraft:iron_golem 40.5 80 0.5");
        // Facing west with a 125-degree cone, the sensor sees the zombie 9.5 blocks west; the cow
        // lies due south, 90 degrees off the facing and outside the 62.5-degree half angle.
        assertEquals(List.of("minecraft:zombie"), types(20, 64, 0), "facing west at 125 degrees");
        assertEquals(List.of("minecraft:iron_golem"), types(40, 64, 0), "facing up");
        // This stone at x 15 stands between the west-facing sensor at x 20 and the zombie at x
        // 10.5.
        run("block 15 64 0 minecraft:stone");
        assertEquals(List.of(), types(20, 64, 0));
    }

    @Test
    void pastTheTypeDistanceTargetsAreSizeClasses() throws Exception {
        run("block 0 64 0 ccoptical:optical_entity_sensor", "entity minecraft:zombie 0.5 64 -60",
                "entity minecraft:cow 10.5 64 -60", "entity minecraft:iron_golem 20.5 64 -60", "entity minecraft:player -10.5 64 -60 Alex",
                "entity minecraft:zombie 0.5 64 -50");
        // Past the type distance, only a size class is given. Sorted by distance, the zombie at
        // about 60 blocks reads object_small, the cow and player object_mid, and the golem
        // object_large, while the zombie at 50 keeps its type.
        assertEquals(List.of("minecraft:zombie", "object_small", "object_mid", "object_mid", "object_large"), types(0, 64, 0));
    }

    @Test
    void playerNamesShowWithinTheNameDistanceUnlessHidden() throws Exception {
        run("block 0 64 0 ccoptical:optical_entity_sensor", "entity minecraft:player 0.5 64 -45 Steve");
        // Alex at 30 blocks is within the name distance and Steve at 45 is not, so only Alex's
        // detection carries a name.
        Player alex = player("Alex", 0.5, 64, -30);
        assertEquals("Alex", scan(0, 64, 0).get(0).get("name"));
        assertFalse(scan(0, 64, 0).get(1).containsKey("name"));
        // A team whose name tags are never visible hides the name from the sensor as well.
        alex.setTeam(new Team(Team.Visibility.NEVER));
        assertNull(scan(0, 64, 0).get(0).get("name"), "a team that never shows name tags");
        // Kai, at 20 blocks, becomes the nearest target and shows a name until the reveal setting
        // is turned off.
        run("entity minecraft:player 0.5 64 -20 Kai");
        assertEquals("Kai", scan(0, 64, 0).get(0).get("name"));
        Config.SENSOR_REVEAL_PLAYER_NAMES.set(false);
        assertNull(scan(0, 64, 0).get(0).get("name"));
    }

    @Test
    void spectatorsDecorationsDisplaysAndMarkersAreNeverReportedAndTargetsAreCapped() throws Exception {
        run("block 0 64 0 ccoptical:optical_entity_sensor", "entity minecraft:cow 0.5 64 -11", "entity minecraft:painting 0.5 64 -5",
                "entity minecraft:marker 0.5 64 -6", "entity minecraft:text_display 0.5 64 -7",
                "entity minecraft:item 0.5 64 -9", "entity minecraft:zombie 0.5 64 -10");
        player("Spec", 0.5, 64, -8).setSpectator(true);
        // The painting, marker, text display and spectator are dropped; the item, zombie and cow
        // remain, nearest first.
        assertEquals(List.of("minecraft:item", "minecraft:zombie", "minecraft:cow"), types(0, 64, 0));
        Config.OPTICAL_SENSOR_MAX_TARGETS_PER_SCAN.set(2);
        // With a cap of 2, the scan keeps the targets at 9 and 10 blocks and drops the cow at 11.
        assertEquals(List.of("minecraft:item", "minecraft:zombie"), types(0, 64, 0), "the nearest, not the first found");
    }

    @Test
    @SuppressWarnings("unchecked")
    void aSensorInTheNetherSeesTheNetherNotTheOverworld() throws Exception {
        ServerLevel nether = host.server().createLevel(Level.NETHER);
        // The placement state uses a context looking north, so FACING is north.
        nether.setBlock(BlockPos.ZERO, CCOptical.OPTICAL_ENTITY_SENSOR.get().getStateForPlacement(new BlockPlaceContext(Direction.NORTH)), 3);
        Entity zombie = EntityType.ZOMBIE.create(nether);
        zombie.setPos(0.5, 0, -9.5);
        nether.addFreshEntity(zombie);
        // This cow and stone go into the overworld at the same coordinates, and the nether scan
        // must ignore both.
        run("entity minecraft:cow 0.5 0 -5.5", "block 0 0 -3 minecraft:stone");
        Map<String, Object> result = (Map<String, Object>) Computer.call(nether, BlockPos.ZERO, "scan")[0];
        assertEquals(List.of(zombie.getStringUUID()), ((List<Map<String, Object>>) result.get("detections")).stream().map(d -> d.get("id")).toList());
        // Now the stone is in the Nether itself, between the sensor and the zombie 9.5 blocks
        // north.
        nether.setBlock(new BlockPos(0, 0, -3), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(0, ((Map<?, ?>) Computer.call(nether, BlockPos.ZERO, "scan")[0]).get("count"), "a block in the Nether hides it");
    }

    @Test
    void zoomClampsTheFovAndStretchesRangeAndPrecision() throws Exception {
        run("block 0 64 0 ccoptical:optical_entity_sensor", "block 10 64 0 ccoptical:long_range_optical_entity_sensor",
                "entity minecraft:zombie 0.5 64 -100");
        assertEquals(360.0, call(0, 64, 0, "getFov"));
        assertEquals(96.0, call(0, 64, 0, "getRange"));
        // 5 is below the 15-degree minimum and is clamped to it, and the range doubles from 96 to
        // 192.
        assertEquals(15.0, call(0, 64, 0, "setFov", 5.0));
        assertEquals(15.0, call(0, 64, 0, "getFov"));
        assertEquals(192.0, call(0, 64, 0, "getRange"));
        // At 100 blocks the zombie still shows its type, because the 56-block type distance
        // doubles at the narrowest FOV.
        assertEquals(List.of("minecraft:zombie"), types(0, 64, 0), "type distance 56 x 2 at the narrowest FOV");
        assertEquals(360.0, call(0, 64, 0, "setFov", 500.0));
        // 187.5 lies halfway from 15 to 360, and the range comes out halfway from 96 to 192, at
        // 144.
        call(0, 64, 0, "setFov", 187.5);
        assertEquals(144.0, call(0, 64, 0, "getRange"));
        // The long-range sensor's minimum is 10 degrees, where its range is 900.
        assertEquals(10.0, call(10, 64, 0, "setFov", 1.0));
        assertEquals(900.0, (double) call(10, 64, 0, "getRange"), 1e-9);
    }

    @Test
    void filtersMatchTypeIdShortIdOrSizeClassIgnoringCase() throws Exception {
        run("block 0 64 0 ccoptical:optical_entity_sensor", "entity minecraft:zombie 0.5 64 -10",
                "entity minecraft:cow 0.5 64 -12", "entity minecraft:iron_golem 0.5 64 -14");
        // Case is folded: ZOMBIE is stored and returned as zombie, and it matches minecraft:zombie
        // by its short id.
        assertEquals(List.of("zombie"), call(0, 64, 0, "setFilter", "ZOMBIE"));
        assertEquals(List.of("minecraft:zombie"), types(0, 64, 0));
        // A Lua-style table keyed 1 and 2 sets a two-entry list in key order; object_large matches
        // the iron golem by its size class.
        assertEquals(List.of("minecraft:cow", "object_large"), call(0, 64, 0, "setFilter", new TreeMap<>(Map.of(1.0, "minecraft:cow", 2.0, "object_large"))));
        assertEquals(List.of("minecraft:cow", "object_large"), call(0, 64, 0, "getFilter"));
        assertEquals(List.of("minecraft:cow", "minecraft:iron_golem"), types(0, 64, 0));
        assertEquals(true, call(0, 64, 0, "clearFilter"));
        assertEquals(3, types(0, 64, 0).size());
        call(0, 64, 0, "setFilter", "object_small");
        // A blank string returns an empty list and replaces the object_small filter with none, so
        // all three targets show again.
        assertEquals(List.of(), call(0, 64, 0, "setFilter", " "), "a blank string sets no filter");
        assertEquals(3, types(0, 64, 0).size());
    }

    @Test
    void fovAndFiltersSurviveTheChunkReloading() throws Exception {
        run("block 0 64 0 ccoptical:optical_entity_sensor", "block 4 64 0 ccoptical:optical_entity_sensor");
        call(0, 64, 0, "setFov", 40.0);
        call(0, 64, 0, "setFilter", "cow");
        // Reloads both sensors; the one left at its defaults comes back at its defaults, so saved
        // state is kept per sensor.
        run("reload 0 64 0", "reload 4 64 0");
        assertEquals(40.0, call(0, 64, 0, "getFov"));
        assertEquals(List.of("cow"), call(0, 64, 0, "getFilter"));
        assertEquals(360.0, call(4, 64, 0, "getFov"));
        assertEquals(List.of(), call(4, 64, 0, "getFilter"));
    }
}
