// Stand-in for Minecraft's Fluids: only what Grim Storage calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla fluids, registered as minecraft:<id> when this class loads. */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override public boolean isSource(FluidState state) { return false; }
    });
    /**
     * Each is a bare FlowingFluid with a fixed source flag, not Minecraft's water or lava classes.
     */
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid(false));
    public static final FlowingFluid WATER = register("water", new FlowingFluid(true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid(false));
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid(true));

    private Fluids() {}

    private static <F extends Fluid> F register(String id, F fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }
}
