// Stand-in for Minecraft's BuiltInRegistries: the registries of game content, filled at start.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/** Vanilla content registers itself from static init (forced by Bootstrap); DeferredRegister entries land here too. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** Every registry below, by its key's id. */
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")), null);

    public static final Registry<Item> ITEM = create(Registries.ITEM, "air");
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU, null);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE, null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER, null);
    public static final Registry<Fluid> FLUID = create(Registries.FLUID, "empty");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);

    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, String defaultId) {
        Registry<T> r = new Registry<>(key, defaultId == null ? null : ResourceLocation.withDefaultNamespace(defaultId));
        return Registry.register(REGISTRY, key.location(), r);
    }
}
