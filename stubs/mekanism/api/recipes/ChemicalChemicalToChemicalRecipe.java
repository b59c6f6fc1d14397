// Stand-in for Mekanism's ChemicalChemicalToChemicalRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;

import net.minecraft.world.item.crafting.RecipeType;

/**
 * Mekanism's recipe is an abstract class that tests inputs. This record only holds them.
 */
public record ChemicalChemicalToChemicalRecipe(RecipeType<?> getType, ChemicalStackIngredient getLeftInput,
        ChemicalStackIngredient getRightInput, List<ChemicalStack> getOutputDefinition) implements MekanismRecipe {}
