// Stand-in for NeoForge's ItemCapability: only what Grim Storage and the host call.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item capability, one per name, with the providers registered per item. */
public final class ItemCapability<T, C> {
    private static final Map<ResourceLocation, ItemCapability<?, ?>> BY_NAME = new HashMap<>();

    final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new HashMap<>();

    private ItemCapability() {}

    @SuppressWarnings("unchecked")
    public static synchronized <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return (ItemCapability<T, Void>) BY_NAME.computeIfAbsent(name, n -> new ItemCapability<>());
    }

    /** What the stack's item answers ({@code ItemStack.getCapability} asks this). */
    @Nullable
    public T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) return null;
        for (ICapabilityProvider<ItemStack, C, T> p : providers.getOrDefault(stack.getItem(), List.of())) {
            T found = p.getCapability(stack, context);
            if (found != null) return found;
        }
        return null;
    }

    void register(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        providers.computeIfAbsent(item, i -> new ArrayList<>()).add(provider);
    }
}
