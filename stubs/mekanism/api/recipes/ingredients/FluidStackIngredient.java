// Stand-in for Mekanism's FluidStackIngredient: only what Grim Storage calls.
package mekanism.api.recipes.ingredients;

import java.util.List;

import net.neoforged.neoforge.fluids.FluidStack;

/** Any of some fluid stacks, each with its amount. */
public record FluidStackIngredient(List<FluidStack> getRepresentations) {}
