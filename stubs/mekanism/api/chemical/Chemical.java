// Stand-in for Mekanism's Chemical: only what Grim Storage calls.
package mekanism.api.chemical;

import mekanism.api.MekanismAPI;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A chemical type, known by its id in {@link MekanismAPI#CHEMICAL_REGISTRY}. */
public final class Chemical {
    private final int tint;

    public Chemical(int tint) {
        this.tint = tint;
    }

    public boolean isEmptyType() { return this == MekanismAPI.EMPTY_CHEMICAL; }
    public int getTint() { return tint; }

    public ResourceLocation getIcon() {
        ResourceLocation id = id();
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "chemical/" + id.getPath());
    }

    public Component getTextComponent() {
        return Component.translatable("chemical." + id().getNamespace() + "." + id().getPath());
    }

    ResourceLocation id() { return MekanismAPI.CHEMICAL_REGISTRY.getKey(this); }

    @Override
    public String toString() { return String.valueOf(id()); }
}
