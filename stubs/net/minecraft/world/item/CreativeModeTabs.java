// Stand-in for Minecraft's CreativeModeTabs: only what Grim Storage calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

/** The vanilla block tabs (registered when this class loads) and the rebuild of every tab's contents. */
public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = register("building_blocks", "buildingBlocks",
            Items.STONE, Items.COBBLESTONE, Items.OAK_PLANKS, Items.OAK_DOOR, Items.BRICKS, Items.IRON_BLOCK, Items.COAL_BLOCK);
    public static final ResourceKey<CreativeModeTab> COLORED_BLOCKS = register("colored_blocks", "coloredBlocks",
            Items.GLASS, Items.RED_BED);
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = register("natural_blocks", "natural",
            Items.DIRT, Items.IRON_ORE, Items.MOSS_BLOCK, Items.CACTUS, Items.MELON, Items.PUMPKIN, Items.VINE);

    private static CreativeModeTab.ItemDisplayParameters built;

    private CreativeModeTabs() {}

    /**
     * Each tab lists only the items passed here, in that order, and shows the first one as its
     * icon. Minecraft's vanilla tabs list far more items.
     */
    private static ResourceKey<CreativeModeTab> register(String id, String title, ItemLike... items) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(id));
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key.location(), CreativeModeTab.builder()
                .title(Component.translatable("itemGroup." + title)).icon(() -> new ItemStack(items[0]))
                .displayItems((p, out) -> List.of(items).forEach(out::accept)).build());
        return key;
    }

    /** Builds every registered tab's items; false when they were already built for these parameters. */
    public static boolean tryRebuildTabContents(FeatureFlagSet features, boolean hasPermissions, HolderLookup.Provider registries) {
        CreativeModeTab.ItemDisplayParameters params = new CreativeModeTab.ItemDisplayParameters(features, hasPermissions, registries);
        if (params.equals(built)) return false;
        built = params;
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tab -> tab.buildContents(params));
        return true;
    }
}
