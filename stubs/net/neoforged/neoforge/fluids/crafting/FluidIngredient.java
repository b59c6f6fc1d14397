// Stand-in for NeoForge's FluidIngredient: only what Grim Storage calls.
package net.neoforged.neoforge.fluids.crafting;

import net.neoforged.neoforge.fluids.FluidStack;

/** A choice of fluids. */
public final class FluidIngredient {
    private final FluidStack[] stacks;

    private FluidIngredient(FluidStack[] stacks) {
        this.stacks = stacks;
    }

    public static FluidIngredient of(FluidStack... stacks) {
        return new FluidIngredient(stacks.clone());
    }

    public FluidStack[] getStacks() { return stacks.clone(); }
}
