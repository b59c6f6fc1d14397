// Stand-in for Minecraft's Items: only what Grim Storage calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** The vanilla items the mod and its jobs use, registered as minecraft:<id> when this class loads. */
public final class Items {
    public static final Item AIR = item("air");
    /**
     * These are plain items. In Minecraft, bread, carrot, potato and other foods carry food
     * properties, crop items such as carrot, potato and nether wart place their crop blocks, and
     * the nether star, totem and heart of the sea are not common rarity.
     */
    public static final Item ARMADILLO_SCUTE = item("armadillo_scute"), BEETROOT = item("beetroot"),
            BLAZE_POWDER = item("blaze_powder"), BLAZE_ROD = item("blaze_rod"), BONE = item("bone"),
            BONE_MEAL = item("bone_meal"), BREAD = item("bread"), BREEZE_ROD = item("breeze_rod"),
            CARROT = item("carrot"), CHARCOAL = item("charcoal"), CHORUS_FRUIT = item("chorus_fruit"),
            COAL = item("coal"), COCOA_BEANS = item("cocoa_beans"), COMPASS = item("compass"),
            DRAGON_BREATH = item("dragon_breath"), ECHO_SHARD = item("echo_shard"),
            EXPERIENCE_BOTTLE = item("experience_bottle"), GHAST_TEAR = item("ghast_tear"),
            GLASS_BOTTLE = item("glass_bottle"), GLOW_BERRIES = item("glow_berries"),
            GLOW_INK_SAC = item("glow_ink_sac"), HEART_OF_THE_SEA = item("heart_of_the_sea"),
            HONEYCOMB = item("honeycomb"), INK_SAC = item("ink_sac"), IRON_INGOT = item("iron_ingot"),
            GOLD_INGOT = item("gold_ingot"), DIAMOND = item("diamond"), REDSTONE = item("redstone"),
            RAW_IRON = item("raw_iron"), STICK = item("stick"), MAGMA_CREAM = item("magma_cream"),
            MELON_SLICE = item("melon_slice"), NAUTILUS_SHELL = item("nautilus_shell"),
            NETHER_STAR = item("nether_star"), NETHER_WART = item("nether_wart"),
            PHANTOM_MEMBRANE = item("phantom_membrane"), PITCHER_POD = item("pitcher_pod"), POTATO = item("potato"),
            PRISMARINE_CRYSTALS = item("prismarine_crystals"), PRISMARINE_SHARD = item("prismarine_shard"),
            RABBIT_FOOT = item("rabbit_foot"), RABBIT_HIDE = item("rabbit_hide"),
            ROTTEN_FLESH = item("rotten_flesh"), SHULKER_SHELL = item("shulker_shell"),
            SPIDER_EYE = item("spider_eye"), SWEET_BERRIES = item("sweet_berries"),
            TORCHFLOWER_SEEDS = item("torchflower_seeds"), TURTLE_SCUTE = item("turtle_scute"),
            WHEAT = item("wheat"), EGG = item("egg", 16), TOTEM_OF_UNDYING = item("totem_of_undying", 1);
    /**
     * These are plain stack-of-one items with no durability, attack or armor values, unlike
     * Minecraft's sword and armor.
     */
    public static final Item IRON_SWORD = register("iron_sword", new TieredItem(new Item.Properties().stacksTo(1)));
    public static final Item IRON_CHESTPLATE =
            register("iron_chestplate", new ArmorItem(new Item.Properties().stacksTo(1)));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket",
            new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));
    public static final Item LAVA_BUCKET = register("lava_bucket",
            new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));
    /**
     * Each of these is a plain BlockItem that stacks to 64. Minecraft's red bed stacks to 1, and
     * its bed, door and heads use their own item classes.
     */
    public static final Item STONE = block(Blocks.STONE), COBBLESTONE = block(Blocks.COBBLESTONE),
            DIRT = block(Blocks.DIRT), OAK_PLANKS = block(Blocks.OAK_PLANKS), GLASS = block(Blocks.GLASS),
            IRON_ORE = block(Blocks.IRON_ORE), IRON_BLOCK = block(Blocks.IRON_BLOCK),
            COAL_BLOCK = block(Blocks.COAL_BLOCK), BRICKS = block(Blocks.BRICKS),
            HAY_BLOCK = block(Blocks.HAY_BLOCK), MELON = block(Blocks.MELON), PUMPKIN = block(Blocks.PUMPKIN),
            MOSS_BLOCK = block(Blocks.MOSS_BLOCK), DRIED_KELP_BLOCK = block(Blocks.DRIED_KELP_BLOCK),
            CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE), FARMLAND = block(Blocks.FARMLAND),
            COMPOSTER = block(Blocks.COMPOSTER), CACTUS = block(Blocks.CACTUS),
            SUGAR_CANE = block(Blocks.SUGAR_CANE), BAMBOO = block(Blocks.BAMBOO), KELP = block(Blocks.KELP),
            VINE = block(Blocks.VINE), LILY_PAD = block(Blocks.LILY_PAD), SEA_PICKLE = block(Blocks.SEA_PICKLE),
            CHORUS_FLOWER = block(Blocks.CHORUS_FLOWER), SKELETON_SKULL = block(Blocks.SKELETON_SKULL),
            WITHER_SKELETON_SKULL = block(Blocks.WITHER_SKELETON_SKULL), ZOMBIE_HEAD = block(Blocks.ZOMBIE_HEAD),
            CREEPER_HEAD = block(Blocks.CREEPER_HEAD), PIGLIN_HEAD = block(Blocks.PIGLIN_HEAD),
            CHEST = block(Blocks.CHEST), FURNACE = block(Blocks.FURNACE), OAK_DOOR = block(Blocks.OAK_DOOR),
            RED_BED = block(Blocks.RED_BED);

    private Items() {}

    private static Item item(String id) { return item(id, 64); }

    private static Item item(String id, int stackSize) { return register(id, new Item(new Item.Properties().stacksTo(stackSize))); }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static <I extends Item> I register(String id, I item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
