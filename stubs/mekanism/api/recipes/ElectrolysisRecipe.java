// Stand-in for Mekanism's ElectrolysisRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.FluidStackIngredient;

import net.minecraft.world.item.crafting.RecipeType;

/**
 * Mekanism's is an abstract class. This record tests no fluid.
 */
public record ElectrolysisRecipe(RecipeType<?> getType, FluidStackIngredient getInput,
        List<ElectrolysisRecipe.Output> getOutputDefinition) implements MekanismRecipe {
    public record Output(ChemicalStack left, ChemicalStack right) {}
}
