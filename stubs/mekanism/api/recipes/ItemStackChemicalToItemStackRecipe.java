// Stand-in for Mekanism's ItemStackChemicalToItemStackRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Mekanism's is an abstract class. This record matches no inputs.
 */
public record ItemStackChemicalToItemStackRecipe(RecipeType<?> getType, ItemStackIngredient getItemInput,
        ChemicalStackIngredient getChemicalInput, boolean perTickUsage,
        List<ItemStack> getOutputDefinition) implements MekanismRecipe {}
