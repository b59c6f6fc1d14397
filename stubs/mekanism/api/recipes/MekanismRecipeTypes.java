// Stand-in for Mekanism's MekanismRecipeTypes: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

/** Mekanism's recipe types, registered in the recipe type registry when this class loads. */
public final class MekanismRecipeTypes {
    private static final ResourceLocation CHEMICAL_CONVERSION = ResourceLocation.fromNamespaceAndPath("mekanism",
            "chemical_conversion");

    /** Items that convert straight into a chemical. */
    public static final Supplier<RecipeType<ItemStackToChemicalRecipe>> TYPE_CHEMICAL_CONVERSION = type(
            CHEMICAL_CONVERSION);

    private MekanismRecipeTypes() {}

    private static <R extends MekanismRecipe> Supplier<RecipeType<R>> type(ResourceLocation id) {
        RecipeType<R> type = Registry.register(BuiltInRegistries.RECIPE_TYPE, id, RecipeType.simple(id));
        return () -> type;
    }
}
