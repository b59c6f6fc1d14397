// Stand-in for EMI's VanillaEmiRecipeCategories: only what Grim Storage calls.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;

public final class VanillaEmiRecipeCategories {
    public static final EmiRecipeCategory CRAFTING =
            new EmiRecipeCategory(ResourceLocation.withDefaultNamespace("crafting"));

    private VanillaEmiRecipeCategories() {}
}
