// Stand-in for Mekanism's MekanismAPI: only what Grim Storage calls.
package mekanism.api;

import mekanism.api.chemical.Chemical;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The chemical registry (unknown ids give the empty chemical) with a few of Mekanism's chemicals; tests may add. */
public final class MekanismAPI {
    public static final Registry<Chemical> CHEMICAL_REGISTRY = new Registry<>(
            ResourceKey.createRegistryKey(id("chemical")), id("empty"));
    public static final Chemical EMPTY_CHEMICAL = register("empty", 0);

    static {
        register("hydrogen", 0xFFFFFF);
        register("oxygen", 0x6CE2FF);
        register("chlorine", 0xCFE800);
        register("sulfuric_acid", 0x82802B);
    }

    private MekanismAPI() {}

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("mekanism", name);
    }

    private static Chemical register(String name, int tint) {
        return Registry.register(CHEMICAL_REGISTRY, id(name), new Chemical(tint));
    }
}
