// Stand-in for NeoForge's ItemCapability: only what Grim Storage and the host call.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An item capability, one per name. No item of this host has providers for one (Mekanism's tanks aren't here). */
public final class ItemCapability<T, C> {
    private static final Map<ResourceLocation, ItemCapability<?, ?>> BY_NAME = new HashMap<>();

    private ItemCapability() {}

    @SuppressWarnings("unchecked")
    public static synchronized <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return (ItemCapability<T, Void>) BY_NAME.computeIfAbsent(name, n -> new ItemCapability<>());
    }

    /** What the stack's item answers ({@code ItemStack.getCapability} asks this). */
    @Nullable
    public T getCapability(ItemStack stack, C context) {
        return null;
    }
}
