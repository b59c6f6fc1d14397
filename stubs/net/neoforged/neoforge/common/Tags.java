// Stand-in for NeoForge's common tags (the "c" namespace): only those Grim Storage names.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;

/**
 * Builds item and fluid tag keys in the common c namespace, declaring only these few where
 * NeoForge's Tags has many more, plus block and entity tags.
 */
public final class Tags {
    private Tags() {}

    public static final class Items {
        public static final TagKey<Item> ARMORS = tag("armors"), BONES = tag("bones"), CROPS = tag("crops"),
                DUSTS = tag("dusts"), EGGS = tag("eggs"), ENDER_PEARLS = tag("ender_pearls"),
                FEATHERS = tag("feathers"), FOODS = tag("foods"), GEMS = tag("gems"),
                GUNPOWDERS = tag("gunpowders"), INGOTS = tag("ingots"), LEATHERS = tag("leathers"),
                MUSHROOMS = tag("mushrooms"), NUGGETS = tag("nuggets"), ORES = tag("ores"),
                RAW_MATERIALS = tag("raw_materials"), RODS_BLAZE = tag("rods/blaze"),
                RODS_BREEZE = tag("rods/breeze"), SEEDS = tag("seeds"), SLIME_BALLS = tag("slime_balls"),
                STORAGE_BLOCKS = tag("storage_blocks"), STRINGS = tag("strings"), TOOLS = tag("tools");

        private Items() {}

        private static TagKey<Item> tag(String path) {
            return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", path));
        }
    }

    public static final class Fluids {
        public static final TagKey<Fluid> EXPERIENCE =
                TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("c", "experience"));

        private Fluids() {}
    }
}
