// Stand-in for NeoForge (see README): the loaded mod, handed to its constructor; it keeps the mod's configs.
package net.neoforged.fml;

import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    /**
     * Registers a config and loads it, as NeoForge does: from {@code config/<modid>-<type>.toml} under the working
     * directory when that file exists, else the defaults stand.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ModConfig config = new ModConfig(type, modId + "-" + type.extension() + ".toml");
        Path file = Path.of("config", config.getFileName());
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                spec.acceptConfig(new TomlParser().parse(reader));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        configs.add(config);
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
