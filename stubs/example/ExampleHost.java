// The example host, the start (see README): stands in for Minecraft with NeoForge and CC: Tweaked, the programs that
// load this mod. It loads the mod as NeoForge does, prints what was registered and what the creative tabs hold, then
// reads commands from standard input, one a line ('#' starts a comment), and prints what each gives back.
package example;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.core.computer.Computer;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SableCompanion.SubLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import norrezo.ccoptical.CCOptical;
import norrezo.ccoptical.CCOpticalClient;

import rbasamoyai.createbigcannons.CreateBigCannons;

/**
 * Simulates the host game around the mod. load() builds a mod bus, constructs the mod's main and
 * client classes so they can attach listeners, posts registry events and then capability
 * registration, and caches a text report; any later call returns that cached report. Each host
 * instance owns a server and its own map from names to sub-levels. run(line) strips the comment,
 * splits the line into words and dispatches them to a private run that takes a level and an
 * origin, so the "in" command can rerun the rest of its line inside a sub-level's plot. Command
 * failures come back as "error: …" text instead of being thrown.
 */
public final class ExampleHost {
    /**
     * The creative tabs whose contents the load report lists, in this order.
     */
    public static final List<ResourceKey<CreativeModeTab>> TABS = Stream.of("minecraft:functional_blocks", "computercraft:tab")
            .map(id -> ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.parse(id))).toList();
    /**
     * A word is a quoted string with its quotes kept, a brace group ending at the first '}'
     * (spaces allowed inside), or a run of non-space characters; for example, {1, 2} "a b" gives
     * the two words {1, 2} and "a b".
     */
    private static final Pattern WORD = Pattern.compile("\"[^\"]*\"|\\{[^}]*}|\\S+");
    /**
     * An anonymous provider with no overrides; reload passes it to both the save and the load.
     */
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };
    /**
     * Static, so every host in the JVM shares one bus and one report; a null loadReport means the
     * mod is not loaded yet.
     */
    private static IEventBus modBus;
    private static String loadReport;

    private final MinecraftServer server = new MinecraftServer();
    private final Map<String, SubLevel> subLevels = new HashMap<>();

    public static void main(String[] args) throws IOException {
        System.out.print(load());
        ExampleHost host = new ExampleHost();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String out = host.run(line);
            // Blank and comment-only lines give "", so they are not echoed.
            if (!out.isEmpty()) System.out.println("> " + line.strip() + "\n" + out);
        }
    }

    /** Loads the mod, once a JVM as the game does, and tells what it registered. */
    public static synchronized String load() {
        if (loadReport != null) return loadReport;
        modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(CCOptical.MODID);
        // Both classes must be constructed before any event is posted, or their listeners would
        // miss the events below.
        new CCOptical(modBus, container);
        new CCOpticalClient(container);
        List<Registry<?>> registries = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE);
        // One RegisterEvent per registry, posted in the order of the list above.
        registries.forEach(registry -> modBus.post(new RegisterEvent(registry)));
        CreateBigCannons.register();
        // Posted after every registry event and after CreateBigCannons.register().
        modBus.post(new RegisterCapabilitiesEvent());
        StringBuilder report = new StringBuilder();
        // One line per registry, listing only the ids in the mod's namespace, separated by spaces.
        for (Registry<?> registry : registries)
            report.append(registry.key().location()).append(": ").append(registry.entrySet().stream()
                    .map(e -> e.getKey().location()).filter(id -> id.getNamespace().equals(CCOptical.MODID))
                    .map(ResourceLocation::toString).collect(Collectors.joining(" "))).append('\n');
        for (ModConfig config : container.getConfigs())
            report.append("config ").append(config.getType()).append(": config/").append(config.getFileName()).append('\n');
        for (ResourceKey<CreativeModeTab> tab : TABS)
            report.append("tab ").append(tab.location()).append(": ")
                    .append(modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getParentEntries()).append('\n');
        return loadReport = report.toString();
    }

    /** The mod bus the mod was loaded on. */
    public static IEventBus modBus() {
        // Ensures the mod is loaded, so the returned bus is never null.
        load();
        return modBus;
    }

    public ExampleHost() {
        // Hosts made without main still load the mod, because load() runs here.
        load();
    }

    public MinecraftServer server() {
        return server;
    }

    /** The sub-level the {@code sublevel} command made under that name. */
    public SubLevel subLevel(String name) {
        SubLevel subLevel = subLevels.get(name);
        if (subLevel == null) throw new IllegalArgumentException("no sub-level " + name);
        return subLevel;
    }

    /** Runs one command line and returns what it prints. */
    public String run(String line) {
        // A '#' ends the line even inside quotes or braces.
        int comment = line.indexOf('#');
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(comment < 0 ? line : line.substring(0, comment));
        while (matcher.find()) words.add(matcher.group());
        if (words.isEmpty()) return "";
        try {
            // Top-level commands act in the overworld, with coordinates counted from the zero
            // position.
            return run(server.overworld(), BlockPos.ZERO, words);
        } catch (LuaException | RuntimeException e) {
            return "error: " + e.getMessage();
        }
    }

    /**
     * Word layouts: block x y z id [facing]; entity type x y z [player name]; sublevel name x y z
     * yaw sx sy sz; in name command…; tick [n]; call x y z method args…; reload x y z.
     */
    private String run(ServerLevel level, BlockPos origin, List<String> w) throws LuaException {
        switch (w.get(0)) {
            case "block" -> {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w.get(4)));
                Direction look = w.size() > 5 ? Direction.byName(w.get(5)) : Direction.NORTH;
                // An unknown block id or facing name gives null, and both cases are reported here.
                if (block == null || look == null) throw new IllegalArgumentException("unknown block or facing: " + w.subList(4, w.size()));
                // The placement state comes from placing the block while looking in the given
                // direction, north by default.
                BlockState state = block.getStateForPlacement(new BlockPlaceContext(look));
                level.setBlock(pos(origin, w), state, 3);
                return state.toString();
            }
            case "entity" -> {
                EntityType<?> type = EntityType.byString(w.get(1)).orElseThrow(() -> new IllegalArgumentException("unknown entity " + w.get(1)));
                // Only a player takes its name from word 5; every other type is made by its
                // EntityType.
                Entity entity = type == EntityType.PLAYER ? new Player(level, w.size() > 5 ? w.get(5) : "Player") : type.create(level);
                // Offsets are added to the origin, so inside "in" they count from the plot corner.
                entity.setPos(origin.getX() + number(w.get(2)), origin.getY() + number(w.get(3)), origin.getZ() + number(w.get(4)));
                level.addFreshEntity(entity);
                return entity.getStringUUID();
            }
            case "sublevel" -> {
                // The sub-level always sits over the overworld, even when this command runs under
                // "in".
                SubLevel subLevel = SableCompanion.INSTANCE.create(server.overworld(), w.get(1),
                        new Vec3(number(w.get(2)), number(w.get(3)), number(w.get(4))), number(w.get(5)),
                        (int) number(w.get(6)), (int) number(w.get(7)), (int) number(w.get(8)));
                // Reusing a name replaces the map entry, but SableCompanion still keeps the
                // earlier sub-level.
                subLevels.put(w.get(1), subLevel);
                return subLevel.getUniqueId().toString();
            }
            case "in" -> {
                SubLevel subLevel = subLevel(w.get(1));
                // The rest of the line runs in the plot level, with the plot corner as its origin;
                // for the first sub-level (corner 100000,0,0), "in s block 1 0 2 id" places the
                // block at 100001,0,2. A nested "in" replaces the origin rather than adding to it.
                return run(subLevel.plotLevel(), subLevel.plotCorner(), w.subList(2, w.size()));
            }
            case "tick" -> {
                int ticks = w.size() > 1 ? Integer.parseInt(w.get(1)) : 1;
                // Each tick runs once on every level of the server, plot levels included; the game
                // time printed is the overworld's.
                for (int i = 0; i < ticks; i++) server.getAllLevels().forEach(ServerLevel::tick);
                return "game time " + server.overworld().getGameTime();
            }
            case "call" -> {
                Object[] args = w.subList(5, w.size()).stream().map(ExampleHost::argument).toArray();
                // Every returned value is printed with String.valueOf and joined by spaces, so nil
                // prints as null.
                return Stream.of(Computer.call(level, pos(origin, w), w.get(4), args)).map(String::valueOf).collect(Collectors.joining(" "));
            }
            case "reload" -> {
                // Checks that the block entity survives a save and load: a new one of the same
                // type, position and state loads the old one's saved data and takes its place.
                BlockEntity old = level.getBlockEntity(pos(origin, w));
                if (old == null) throw new IllegalArgumentException("no block entity there");
                BlockEntity loaded = old.getType().create(old.getBlockPos(), old.getBlockState());
                loaded.loadWithComponents(old.saveWithoutMetadata(REGISTRIES), REGISTRIES);
                // The old block entity is marked removed before the replacement is set.
                old.setRemoved();
                level.setBlockEntity(loaded);
                return "reloaded";
            }
            default -> throw new IllegalArgumentException("unknown command " + w.get(0));
        }
    }

    private static BlockPos pos(BlockPos origin, List<String> w) {
        // Words 1 to 3 must be integers; for example, 1.5 throws and comes back as an error.
        return origin.offset(Integer.parseInt(w.get(1)), Integer.parseInt(w.get(2)), Integer.parseInt(w.get(3)));
    }

    private static double number(String word) {
        return Double.parseDouble(word);
    }

    /** A number, true, false, nil, {a,b,…} (a Lua table keyed 1..n), "…" (a string as it stands) or else a string. */
    private static Object argument(String word) {
        // The quotes are dropped; there are no escapes.
        if (word.startsWith("\"")) return word.substring(1, word.length() - 1);
        if (word.startsWith("{")) {
            Map<Object, Object> table = new LinkedHashMap<>();
            for (String item : word.substring(1, word.length() - 1).split(","))
                if (!item.isBlank()) table.put((double) (table.size() + 1), argument(item.strip()));
            return table;
        }
        return switch (word) {
            case "true" -> true;
            case "false" -> false;
            case "nil" -> null;
            // A numeric word becomes a Double, for example 3 → 3.0 and 1e3 → 1000.0; words such as
            // 0x10 or a lone "." stay strings.
            default -> word.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?") ? Double.parseDouble(word) : word;
        };
    }
}
