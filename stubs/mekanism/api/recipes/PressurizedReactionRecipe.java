// Stand-in for Mekanism's PressurizedReactionRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Unlike Mekanism's, this has no energy or duration getters and tests no inputs.
 */
public record PressurizedReactionRecipe(RecipeType<?> getType, ItemStackIngredient getInputSolid,
        FluidStackIngredient getInputFluid, ChemicalStackIngredient getInputChemical,
        List<PressurizedReactionRecipe.Output> getOutputDefinition) implements MekanismRecipe {
    public record Output(ItemStack item, ChemicalStack chemical) {}
}
