/*
 * Loads machine-to-recipe-type mappings from JSON data files on each resource reload into two
 * maps, one keyed by block id and one by block tag, and answers which recipe types a block state
 * runs. typesFor merges both maps for the block and resolves each id against the recipe type
 * registry. When nothing resolves and the block is not from the minecraft namespace, it guesses:
 * furnace names map to blasting or smelting, and otherwise recipe types from the same namespace
 * are matched by comparing name stems. Each reload clears and rebuilds both maps before marking
 * the network manager dirty.
 */
package com.zaltevio.grimstorage.storage;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltevio.grimstorage.GrimStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Which recipe types a machine block runs, read from the {@code grimstorage_machines} data files on reload
 * and keyed by block id or block tag. Blocks not named there get a guess from their id.
 */
public final class MachineRecipes extends SimpleJsonResourceReloadListener {

    /**
     * The one shared instance; the constructor is private, so this is the object that must be
     * registered as the reload listener.
     */
    public static final MachineRecipes INSTANCE = new MachineRecipes();

    /**
     * Values are insertion-ordered sets, so recipe types keep the order the files list them in,
     * and entries for the same block from several files merge into one set.
     */
    private final Map<ResourceLocation, Set<ResourceLocation>> byBlock = new HashMap<>();
    private final Map<TagKey<Block>, Set<ResourceLocation>> byTag = new HashMap<>();

    private MachineRecipes() {
        super(new Gson(), "grimstorage_machines");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Cleared first so that blocks dropped from the data since the last reload do not keep
        // their old types.
        byBlock.clear();
        byTag.clear();
        for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            // A malformed file throws here and is logged and skipped, but entries it already added
            // before the failure stay in the maps.
            try {
                JsonElement root = file.getValue();
                // a file is one entry, an array of entries, or an object with an "entries" array
                List<JsonObject> entries = new ArrayList<>();
                if (root.isJsonArray()) {
                    root.getAsJsonArray().forEach(e -> entries.add(e.getAsJsonObject()));
                } else if (root.getAsJsonObject().has("entries")) {
                    GsonHelper.getAsJsonArray(root.getAsJsonObject(), "entries").forEach(e -> entries.add(e.getAsJsonObject()));
                } else {
                    entries.add(root.getAsJsonObject());
                }
                for (JsonObject entry : entries) {
                    Set<ResourceLocation> types = new LinkedHashSet<>();
                    GsonHelper.getAsJsonArray(entry, "recipe_types").forEach(t -> types.add(ResourceLocation.parse(t.getAsString())));
                    for (JsonElement m : GsonHelper.getAsJsonArray(entry, "machines")) {
                        String id = m.getAsString();
                        // A leading # marks a block tag; the rest of the string is parsed as the
                        // tag id.
                        if (id.startsWith("#")) {
                            byTag.computeIfAbsent(TagKey.create(Registries.BLOCK, ResourceLocation.parse(id.substring(1))), k -> new LinkedHashSet<>()).addAll(types);
                        } else {
                            byBlock.computeIfAbsent(ResourceLocation.parse(id), k -> new LinkedHashSet<>()).addAll(types);
                        }
                    }
                }
            } catch (RuntimeException e) {
                GrimStorage.LOGGER.warn("Bad Machine Bus recipe file {}: {}", file.getKey(), e.getMessage());
            }
        }
        GrimStorage.LOGGER.debug("Machine Bus knows {} machines and {} machine tags", byBlock.size(), byTag.size());
        NetworkManager.markDirty();
    }

    /**
     * The recipe types this block runs: those the data files name for it, or else a guess from its id.
     */
    public List<RecipeType<?>> typesFor(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Set<ResourceLocation> ids = new LinkedHashSet<>(byBlock.getOrDefault(id, Set.of()));
        for (Map.Entry<TagKey<Block>, Set<ResourceLocation>> e : byTag.entrySet()) {
            // A block matching several tags gets the union of their types, and the set drops any
            // duplicates.
            if (state.is(e.getKey())) ids.addAll(e.getValue());
        }
        List<RecipeType<?>> out = new ArrayList<>();
        for (ResourceLocation t : ids) {
            // Ids with no registered recipe type are skipped here without a warning.
            BuiltInRegistries.RECIPE_TYPE.getOptional(t).ifPresent(out::add);
        }
        // modded furnaces fall back to vanilla blasting or smelting
        if (out.isEmpty() && !id.getNamespace().equals("minecraft") && id.getPath().endsWith("furnace")) {
            // For example, a modded path ending in blast_furnace maps to blasting, while one
            // ending in stone_furnace maps to smelting.
            ResourceLocation t = id.getPath().contains("blast")
                    ? ResourceLocation.withDefaultNamespace("blasting")
                    : ResourceLocation.withDefaultNamespace("smelting");
            BuiltInRegistries.RECIPE_TYPE.getOptional(t).ifPresent(out::add);
        }
        // otherwise match recipe types of the same mod by the stem of their names
        if (out.isEmpty() && !id.getNamespace().equals("minecraft")) {
            String stem = stem(id.getPath());
            // A stem shorter than four characters matches nothing.
            if (stem.length() >= 4) {
                for (ResourceLocation t : BuiltInRegistries.RECIPE_TYPE.keySet()) {
                    String ts = stem(t.getPath());
                    // For example, electric_crusher loses electric_ and then er to become crush,
                    // which equals the stem of crushing, so that type matches; the second test
                    // lets a longer stem such as x_crush match a type stem of at least five
                    // letters after an underscore.
                    if (t.getNamespace().equals(id.getNamespace()) && (ts.equals(stem) || ts.length() >= 5 && stem.endsWith("_" + ts))) {
                        out.add(BuiltInRegistries.RECIPE_TYPE.get(t));
                    }
                }
            }
        }
        return out;
    }

    /** A machine name with the machine words taken off either end. */
    private static final String[] PREFIXES = {"machine_", "basic_", "advanced_", "elite_", "ultimate_", "electric_", "powered_", "steam_", "bronze_", "steel_", "industrial_", "creative_"};
    private static final String[] SUFFIXES = {"_factory", "_machine", "_block", "_controller", "_chamber", "_station"};

    public static String stem(String path) {
        String s = path;
        // Prefixes are tried in array order, each at most once, so basic_machine_x only loses
        // basic_.
        for (String p : PREFIXES) if (s.startsWith(p)) s = s.substring(p.length());
        for (String p : SUFFIXES) if (s.endsWith(p)) s = s.substring(0, s.length() - p.length());
        // then at most one word ending, keeping at least four letters
        for (String e : ENDINGS) if (s.length() > e.length() + 3 && s.endsWith(e)) { s = s.substring(0, s.length() - e.length()); break; }
        return s;
    }

    private static final String[] ENDINGS = {"ing", "ator", "er", "or", "ery", "y"};
}
