// Stand-in for Mekanism's ChemicalToChemicalRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;

import net.minecraft.world.item.crafting.RecipeType;

public record ChemicalToChemicalRecipe(RecipeType<?> getType, ChemicalStackIngredient getInput,
        List<ChemicalStack> getOutputDefinition) implements MekanismRecipe {}
