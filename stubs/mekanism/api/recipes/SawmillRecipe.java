// Stand-in for Mekanism's SawmillRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public record SawmillRecipe(RecipeType<?> getType,
        ItemStackIngredient getInput, List<ItemStack> getMainOutputDefinition) implements MekanismRecipe {}
