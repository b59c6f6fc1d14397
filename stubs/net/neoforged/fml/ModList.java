// Stand-in for FML's ModList: only what Grim Storage calls.
package net.neoforged.fml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The loaded mods: {@code minecraft}, {@code neoforge}, each mod of a {@code META-INF/neoforge.mods.toml} on the
 * classpath, and the comma-separated ids of the system property {@code standin.mods}.
 */
public final class ModList {
    private static ModList instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        add(new ModContainer("minecraft", "1.21.1", "Minecraft"));
        add(new ModContainer("neoforge", "21.1.0", "NeoForge"));
        try {
            Enumeration<URL> files = ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (files.hasMoreElements()) readToml(files.nextElement());
        } catch (IOException e) {
            throw new IllegalStateException("Could not read neoforge.mods.toml", e);
        }
        for (String id : System.getProperty("standin.mods", "").split(",")) {
            if (!id.isBlank() && !mods.containsKey(id.trim())) add(new ModContainer(id.trim(), "0", id.trim()));
        }
    }

    /**
     * Unlike FML, where the loader fills the mod list, this stub builds it on first call from the
     * classpath's neoforge.mods.toml files and the standin.mods property; the minecraft and
     * neoforge entries carry fixed versions.
     */
    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    private void add(ModContainer c) { mods.put(c.getModId(), c); }

    /** Reads each {@code [[mods]]} table's modId, version and displayName (plain {@code key="value"} lines). */
    private void readToml(URL url) throws IOException {
        List<Map<String, String>> tables = new ArrayList<>();
        Map<String, String> current = null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("[")) {
                    current = line.equals("[[mods]]") ? new HashMap<>() : null;
                    if (current != null) tables.add(current);
                } else if (current != null && line.contains("=")) {
                    int eq = line.indexOf('=');
                    String value = line.substring(eq + 1).trim();
                    // Only plain key="value" lines under [[mods]] are read, and a quoted value
                    // ends at its next quote; a real TOML parser also handles other forms such as
                    // multi-line strings.
                    if (value.startsWith("\"")) value = value.substring(1, value.indexOf('"', 1));
                    current.put(line.substring(0, eq).trim(), value);
                }
            }
        }
        for (Map<String, String> t : tables) {
            String id = t.get("modId");
            add(new ModContainer(id, t.getOrDefault("version", "0"), t.getOrDefault("displayName", id)));
        }
    }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public int size() { return mods.size(); }

    public List<ModContainer> getSortedMods() { return new ArrayList<>(mods.values()); }
}
