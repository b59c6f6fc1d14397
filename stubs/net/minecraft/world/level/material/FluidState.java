// Stand-in for Minecraft's FluidState: only what Grim Storage calls.
package net.minecraft.world.level.material;

/** A fluid as it stands in a block. */
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid getType() { return fluid; }

    public boolean isSource() { return fluid.isSource(this); }
}
