// Stand-in for Minecraft's Blocks: only what Grim Storage calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The vanilla blocks the mod and its jobs touch, registered as minecraft:<id> when this class loads. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noOcclusion()));
    public static final Block STONE = simple("stone");
    public static final Block COBBLESTONE = simple("cobblestone");
    public static final Block DIRT = simple("dirt");
    public static final Block OAK_PLANKS = simple("oak_planks");
    public static final Block GLASS = register("glass", new TransparentBlock(Properties.of().noOcclusion()));
    public static final Block IRON_ORE = simple("iron_ore");
    public static final Block IRON_BLOCK = simple("iron_block");
    public static final Block COAL_BLOCK = simple("coal_block");
    public static final Block BRICKS = simple("bricks");
    public static final Block HAY_BLOCK = simple("hay_block");
    public static final Block MELON = simple("melon");
    public static final Block PUMPKIN = simple("pumpkin");
    public static final Block MOSS_BLOCK = simple("moss_block");
    public static final Block DRIED_KELP_BLOCK = simple("dried_kelp_block");
    public static final Block CRAFTING_TABLE = simple("crafting_table");
    public static final Block FARMLAND = simple("farmland");
    public static final Block COMPOSTER = simple("composter");
    public static final Block CACTUS = simple("cactus");
    public static final Block SUGAR_CANE = simple("sugar_cane");
    public static final Block BAMBOO = simple("bamboo");
    public static final Block KELP = simple("kelp");
    public static final Block VINE = simple("vine");
    public static final Block LILY_PAD = simple("lily_pad");
    public static final Block SEA_PICKLE = simple("sea_pickle");
    public static final Block CHORUS_FLOWER = simple("chorus_flower");
    public static final Block SKELETON_SKULL = simple("skeleton_skull");
    public static final Block WITHER_SKELETON_SKULL = simple("wither_skeleton_skull");
    public static final Block ZOMBIE_HEAD = simple("zombie_head");
    public static final Block CREEPER_HEAD = simple("creeper_head");
    public static final Block PIGLIN_HEAD = simple("piglin_head");
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F)));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(Properties.of().strength(3.5F)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().noOcclusion()));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().noOcclusion()));

    private Blocks() {}

    /**
     * Each block made here is a plain Block with default properties, whereas vanilla gives blocks
     * such as cactus, farmland, composter, bamboo and the skulls their own block classes, hardness
     * and block states, so none of that behaviour exists in this stub.
     */
    private static Block simple(String id) { return register(id, new Block(Properties.of())); }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
