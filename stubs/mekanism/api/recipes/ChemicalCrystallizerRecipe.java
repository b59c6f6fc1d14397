// Stand-in for Mekanism's ChemicalCrystallizerRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.recipes.ingredients.ChemicalStackIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public record ChemicalCrystallizerRecipe(RecipeType<?> getType, ChemicalStackIngredient getInput,
        List<ItemStack> getOutputDefinition) implements MekanismRecipe {}
