// Stand-in for NeoForge's SizedFluidIngredient: only what Grim Storage calls.
package net.neoforged.neoforge.fluids.crafting;

import java.util.Arrays;

import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid ingredient with an amount in mB. */
public record SizedFluidIngredient(FluidIngredient ingredient, int amount) {
    /** The ingredient's fluids, each with this amount. */
    public FluidStack[] getFluids() {
        return Arrays.stream(ingredient.getStacks()).map(s -> s.copyWithAmount(amount)).toArray(FluidStack[]::new);
    }
}
