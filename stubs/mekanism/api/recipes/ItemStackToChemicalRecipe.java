// Stand-in for Mekanism's ItemStackToChemicalRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.world.item.crafting.RecipeType;

public record ItemStackToChemicalRecipe(RecipeType<?> getType, ItemStackIngredient getInput,
        List<ChemicalStack> getOutputDefinition) implements MekanismRecipe {}
