package norrezo.ccoptical;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.core.computer.Computer;

import example.ExampleHost;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** A fresh world in the example host, with a computer to call the peripherals in it. */
abstract class SensorTesting {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh host and world.
     */
    protected final ExampleHost host = new ExampleHost();
    protected final ServerLevel level = host.server().overworld();

    /** Runs example commands, failing on an error. */
    protected void run(String... commands) {
        for (String command : commands) {
            String out = host.run(command);
            // The host reports a failure as output starting with "error:" rather than by throwing.
            if (out.startsWith("error:")) throw new AssertionError(command + " -> " + out);
        }
    }

    /** A player spawned as the example's entity command does. */
    protected Player player(String name, double x, double y, double z) {
        Player player = new Player(level, name);
        player.setPos(x, y, z);
        level.addFreshEntity(player);
        return player;
    }

    protected Object call(int x, int y, int z, String method, Object... args) throws LuaException {
        // Only the first value the method returns is kept.
        return Computer.call(level, new BlockPos(x, y, z), method, args)[0];
    }

    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> scan(int x, int y, int z, Object... args) throws LuaException {
        // Extra arguments reach scan unchanged, such as the relative-coordinates flag.
        return (List<Map<String, Object>>) ((Map<String, Object>) call(x, y, z, "scan", args)).get("detections");
    }

    protected List<Object> types(int x, int y, int z) throws LuaException {
        return scan(x, y, z).stream().map(d -> d.get("type")).toList();
    }
}
