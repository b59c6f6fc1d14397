// Stand-in for NeoForge's ItemCapability: only what Grim Storage and the host call.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** An item capability, one per name. Keeps the provider that {@link RegisterCapabilitiesEvent} registered per item. */
public final class ItemCapability<T, C> {
    private static final Map<ResourceLocation, ItemCapability<?, ?>> BY_NAME = new HashMap<>();

    private final Map<Item, ICapabilityProvider<ItemStack, C, T>> providers = new HashMap<>();

    private ItemCapability() {}

    @SuppressWarnings("unchecked")
    public static synchronized <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return (ItemCapability<T, Void>) BY_NAME.computeIfAbsent(name, n -> new ItemCapability<>());
    }

    /** What the provider registered for the stack's item answers, or null when none is ({@code ItemStack.getCapability}
     *  asks this). */
    @Nullable
    public T getCapability(ItemStack stack, C context) {
        ICapabilityProvider<ItemStack, C, T> p = providers.get(stack.getItem());
        return p == null ? null : p.getCapability(stack, context);
    }

    void register(ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        // This replaces any earlier provider for the item; NeoForge keeps them all and asks each
        // in turn.
        for (ItemLike item : items) providers.put(item.asItem(), provider);
    }
}
