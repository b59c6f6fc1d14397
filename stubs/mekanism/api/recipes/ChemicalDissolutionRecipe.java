// Stand-in for Mekanism's ChemicalDissolutionRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.world.item.crafting.RecipeType;

/**
 * Unlike Mekanism's abstract class, this record tests no inputs.
 */
public record ChemicalDissolutionRecipe(RecipeType<?> getType, ItemStackIngredient getItemInput,
        ChemicalStackIngredient getChemicalInput, boolean perTickUsage,
        List<ChemicalStack> getOutputDefinition) implements MekanismRecipe {}
