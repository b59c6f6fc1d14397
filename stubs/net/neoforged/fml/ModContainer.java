// Stand-in for FML's ModContainer: only what Grim Storage and the stand-in loader call.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod: its metadata, the configs and the extension points it registered. */
public class ModContainer {
    private final ModInfo info;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId, String version, String displayName) {
        this.info = new ModInfo(modId, version, displayName);
    }

    public String getModId() { return info.getModId(); }

    public ModInfo getModInfo() { return info; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, this));
    }

    public List<ModConfig> getConfigs() { return configs; }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }

    /** The mod's metadata, as read from {@code neoforge.mods.toml}. */
    public record ModInfo(String modId, String version, String displayName) {
        public String getModId() { return modId; }

        public String getVersion() { return version; }

        public String getDisplayName() { return displayName; }
    }
}
