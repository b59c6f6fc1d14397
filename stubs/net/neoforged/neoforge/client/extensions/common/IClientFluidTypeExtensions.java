// Stand-in for NeoForge's IClientFluidTypeExtensions: only what Grim Storage calls; every fluid gets the defaults.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
    };

    static IClientFluidTypeExtensions of(Fluid fluid) {
        return DEFAULT;
    }

    default int getTintColor(FluidStack stack) {
        return 0xFFFFFFFF;
    }

    /** block/&lt;fluid&gt;_still in the fluid's namespace. */
    default ResourceLocation getStillTexture(FluidStack stack) {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(stack.getFluid());
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath() + "_still");
    }
}
