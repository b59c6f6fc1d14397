// Stand-in for Mekanism's CombinerRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public record CombinerRecipe(RecipeType<?> getType,
        ItemStackIngredient getMainInput, ItemStackIngredient getExtraInput,
        List<ItemStack> getOutputDefinition) implements MekanismRecipe {}
