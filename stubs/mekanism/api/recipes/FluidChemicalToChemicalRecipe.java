// Stand-in for Mekanism's FluidChemicalToChemicalRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.FluidStackIngredient;

import net.minecraft.world.item.crafting.RecipeType;

/**
 * Unlike Mekanism's abstract recipe class, this tests no inputs.
 */
public record FluidChemicalToChemicalRecipe(RecipeType<?> getType, FluidStackIngredient getFluidInput,
        ChemicalStackIngredient getChemicalInput, List<ChemicalStack> getOutputDefinition) implements MekanismRecipe {}
