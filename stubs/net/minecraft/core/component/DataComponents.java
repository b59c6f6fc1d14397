// Stand-in for Minecraft's DataComponents: the vanilla item data kinds Grim Storage reads.
package net.minecraft.core.component;

import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private DataComponents() {}

    /**
     * None of these builders sets a persistent or network codec, unlike Minecraft, where these
     * types carry both.
     */
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", b -> b);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", b -> b);
    public static final DataComponentType<FoodProperties> FOOD = register("food", b -> b);

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                builder.apply(DataComponentType.builder()).build());
    }
}
