// Stand-in for Minecraft's FlowingFluid: only what Grim Storage calls.
package net.minecraft.world.level.material;

/** A fluid with a source and a flowing form; each form is its own registered Fluid. */
public class FlowingFluid extends Fluid {
    private final boolean source;

    public FlowingFluid(boolean source) { this.source = source; }

    @Override
    public boolean isSource(FluidState state) { return source; }
}
