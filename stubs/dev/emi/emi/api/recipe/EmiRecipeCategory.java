// Stand-in for EMI's EmiRecipeCategory: a category known by its id.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;

public record EmiRecipeCategory(ResourceLocation id) {}
