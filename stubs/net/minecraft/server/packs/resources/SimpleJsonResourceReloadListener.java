// Stand-in for Minecraft's SimpleJsonResourceReloadListener: only what Grim Storage and the host call.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.LoggerFactory;

/** Reads every {@code <namespace>/<directory>/*.json} into a map by id (the path without folder and ".json"). */
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final String directory;

    /**
     * The Gson is ignored here and files are parsed with JsonParser, whereas Minecraft parses them
     * through the given Gson.
     */
    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            String path = id.getPath();
            try (Reader reader = resource.openAsReader()) {
                files.put(ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                        path.substring(directory.length() + 1, path.length() - 5)), JsonParser.parseReader(reader));
            } catch (Exception e) {
                LoggerFactory.getLogger(getClass()).error("Couldn't parse data file {}", id, e);
            }
        });
        apply(files, manager, new ProfilerFiller() {});
    }
}
