// Stand-in for Minecraft's RecipeType: only what Grim Storage calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A kind of recipe; the vanilla ones register as minecraft:<id> when this interface loads. */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<SmeltingRecipe> SMELTING = register("smelting");

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override public String toString() { return id.toString(); }
        };
    }

    private static <T extends Recipe<?>> RecipeType<T> register(String id) {
        ResourceLocation key = ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, key, simple(key));
    }
}
