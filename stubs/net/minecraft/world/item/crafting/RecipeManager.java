// Stand-in for Minecraft's RecipeManager: only what Grim Storage calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;

/**
 * The loaded recipes by id. {@link #load} parses recipe JSON through the codec of the serializer its
 * {@code "type"} names; lookups match for real, in load order.
 */
public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private Map<ResourceLocation, RecipeHolder<?>> byId = Map.of();

    /**
     * Replaces the recipes with these (recipe id, as {@code ns:path} of {@code data/ns/recipe/path.json}, to its
     * JSON). Recipes that fail to parse are logged and skipped, as Minecraft does.
     */
    public void load(Map<ResourceLocation, JsonElement> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> out = new LinkedHashMap<>();
        recipes.forEach((id, json) -> {
            try {
                // Conditions in the recipe JSON are not checked here; NeoForge skips a recipe
                // whose conditions fail.
                String type = json.getAsJsonObject().get("type").getAsString();
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(type));
                if (serializer == null) throw new IllegalArgumentException("Unknown recipe serializer " + type);
                Recipe<?> recipe = serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
                out.put(id, new RecipeHolder<>(id, recipe));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}: {}", id, e.getMessage());
            }
        });
        byId = Collections.unmodifiableMap(out);
        LOGGER.info("Loaded {} recipes", byId.size());
    }

    /** Replaces the recipes with these holders: recipes built in code (Mekanism's stand-ins have no JSON). */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> out = new LinkedHashMap<>();
        for (RecipeHolder<?> h : recipes) out.put(h.id(), h);
        byId = Collections.unmodifiableMap(out);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
                                                                                               Level level) {
        // An empty input is matched too; Minecraft returns no recipe for one.
        for (RecipeHolder<?> h : byId.values()) {
            if (h.value().getType() == type && ((T) h.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) h);
        }
        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> h : byId.values()) if (h.value().getType() == type) out.add((RecipeHolder<T>) h);
        return out;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    public Collection<RecipeHolder<?>> getRecipes() { return byId.values(); }
}
