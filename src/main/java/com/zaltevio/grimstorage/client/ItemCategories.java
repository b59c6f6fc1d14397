/*
 * Decides which terminal tabs an item appears under. For item-based tabs, matches looks up a
 * bitmask in which bit n means the Category with ordinal n. On a miss, classify builds that mask
 * from tags, item classes, two fixed item sets and the contents of three creative tabs. Masks are
 * cached per Item, not per stack, so the first stack classified decides for every later stack of
 * that item. The building-block set has its own cache, and reset clears both. MISC has no bit of
 * its own and is derived from an empty mask.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.Registration;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AnimalArmorItem;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.neoforged.neoforge.common.Tags;

/**
 * Lightweight item categories for the terminal tabs, worked out from
 * tags, item classes and a few explicit lists, and cached per item
 * until {@link #reset()}.
 */
public final class ItemCategories {

    /**
     * Bit positions come from ordinal(), so the order of these constants defines the mask layout:
     * ALL 0, ORES 1 … BUILDING 8, MISC 9, CRAFTABLE 10. classify never sets the bits for ALL, MISC
     * or CRAFTABLE.
     */
    public enum Category {
        ALL("all", Items.CHEST),
        ORES("ores", Items.IRON_ORE),
        INGOTS("ingots", Items.IRON_INGOT),
        TOOLS("tools", Items.IRON_SWORD),
        ARMOR("armor", Items.IRON_CHESTPLATE),
        FOOD("food", Items.BREAD),
        MOB_DROPS("mob_drops", Items.BONE),
        FARMING("farming", Items.WHEAT),
        BUILDING("building", Items.BRICKS),
        MISC("misc", Items.COMPASS),
        /** Not item-based: matches no stored item. */
        CRAFTABLE("craftable", Items.CRAFTING_TABLE);

        private final String id;
        private final Item icon;

        Category(String id, Item icon) {
            this.id = id;
            this.icon = icon;
        }

        /**
         * For example, TOOLS yields "gui.grimstorage.tab.tools".
         */
        public String langKey() {
            return "gui.grimstorage.tab." + id;
        }

        public ItemStack icon() {
            // the ores tab shows the mod's own ore
            if (this == ORES) return new ItemStack(Registration.SOULITE_ORE.get());
            return new ItemStack(icon);
        }
    }

    /** Mob drops listed explicitly, next to the tags checked in
     * {@link #classify}. */
    private static final Set<Item> MOB_DROP_ITEMS = Set.of(
        Items.ROTTEN_FLESH, Items.SPIDER_EYE, Items.PHANTOM_MEMBRANE,
        Items.GHAST_TEAR, Items.MAGMA_CREAM, Items.INK_SAC,
        Items.GLOW_INK_SAC, Items.RABBIT_HIDE, Items.RABBIT_FOOT,
        Items.PRISMARINE_SHARD, Items.PRISMARINE_CRYSTALS,
        Items.SHULKER_SHELL, Items.NAUTILUS_SHELL, Items.TURTLE_SCUTE,
        Items.ARMADILLO_SCUTE, Items.BREEZE_ROD, Items.BLAZE_ROD,
        Items.BLAZE_POWDER, Items.BONE_MEAL, Items.NETHER_STAR,
        Items.DRAGON_BREATH, Items.HONEYCOMB,
        Items.WITHER_SKELETON_SKULL, Items.SKELETON_SKULL,
        Items.ZOMBIE_HEAD, Items.CREEPER_HEAD, Items.PIGLIN_HEAD,
        Items.ECHO_SHARD, Items.HEART_OF_THE_SEA,
        Items.TOTEM_OF_UNDYING, Items.EXPERIENCE_BOTTLE
    );

    /** Farming items listed explicitly; seeds, crops, mushrooms,
     * saplings and flowers are picked up by tag in {@link #classify}. */
    private static final Set<Item> FARMING_ITEMS = Set.of(
        Items.BONE_MEAL, Items.SUGAR_CANE, Items.CACTUS, Items.PUMPKIN,
        Items.MELON, Items.MELON_SLICE, Items.BAMBOO, Items.KELP,
        Items.NETHER_WART, Items.COCOA_BEANS, Items.SWEET_BERRIES,
        Items.GLOW_BERRIES, Items.HAY_BLOCK, Items.WHEAT, Items.CARROT,
        Items.POTATO, Items.BEETROOT, Items.COMPOSTER, Items.LILY_PAD,
        Items.VINE, Items.SEA_PICKLE, Items.CHORUS_FRUIT,
        Items.CHORUS_FLOWER, Items.TORCHFLOWER_SEEDS, Items.PITCHER_POD,
        Items.EGG,
        Items.MOSS_BLOCK, Items.DIRT, Items.FARMLAND, Items.WATER_BUCKET
    );

    /**
     * Identity map from Item to mask. Components on a given stack are looked at only when its item
     * is first classified.
     */
    private static final Map<Item, Integer> CACHE =
        new IdentityHashMap<>();

    private ItemCategories() {
    }

    /** Drop cached answers. */
    public static void reset() {
        // Clearing the building set too forces buildingBlocks to read the creative tabs again.
        // Otherwise a set built while no player existed would stay empty.
        CACHE.clear();
        building = null;
    }

    public static boolean matches(Category category, ItemStack stack) {
        // ALL and CRAFTABLE are answered without classifying, so neither one fills the cache.
        if (category == Category.ALL) return true;
        if (category == Category.CRAFTABLE) return false;
        int mask = CACHE.computeIfAbsent(stack.getItem(), i -> classify(stack));
        // Worked example: an item tagged as both food and a crop gets bit(FOOD) | bit(FARMING) =
        // 32 + 128 = 160. matches(FOOD) tests 160 & 32 and returns true. matches(MISC) returns
        // false because 160 ≠ 0. An item with mask 0 appears only under ALL and MISC.
        return category == Category.MISC ? mask == 0 : (mask & (1 << category.ordinal())) != 0;
    }

    @SafeVarargs
    private static boolean any(ItemStack s, TagKey<Item>... tags) {
        // Stops at the first tag the stack carries. With no tags passed it returns false.
        for (TagKey<Item> t : tags) {
            if (s.is(t)) return true;
        }
        return false;
    }

    /** Bitmask over every category the stack qualifies for, so an
     * item shows up in each tab it plausibly belongs to. Food is
     * detected by the food component or the foods tag. */
    private static int classify(ItemStack s) {
        Item item = s.getItem();
        int mask = 0;
        // The registry path is used only for the raw-block test below. For instance,
        // "raw_iron_block" starts with "raw_" and is a storage block, so it counts as ore, while
        // "iron_block" does not.
        String path = BuiltInRegistries.ITEM
            .getKey(item).getPath();

        // Kept in a local because the building test further down must exclude ores.
        boolean ore = any(s, Tags.Items.ORES, Tags.Items.RAW_MATERIALS)
            || (item instanceof BlockItem && path.startsWith("raw_")
            && s.is(Tags.Items.STORAGE_BLOCKS));
        if (ore) mask |= bit(Category.ORES);
        if (any(s, Tags.Items.INGOTS, Tags.Items.NUGGETS,
            Tags.Items.GEMS, Tags.Items.DUSTS)) {
            mask |= bit(Category.INGOTS);
        }
        // Tags and class checks are ORed together, so a tool is caught even if it carries none of
        // these tags.
        if (any(s, Tags.Items.TOOLS, ItemTags.SWORDS, ItemTags.AXES,
                ItemTags.PICKAXES, ItemTags.SHOVELS, ItemTags.HOES)
            || item instanceof TieredItem
            || item instanceof ProjectileWeaponItem
            || item instanceof TridentItem
            || item instanceof MaceItem
            || item instanceof ShieldItem
            || item instanceof ShearsItem
            || item instanceof FishingRodItem
            || item instanceof FlintAndSteelItem) {
            mask |= bit(Category.TOOLS);
        }
        if (s.is(Tags.Items.ARMORS)
            || item instanceof ArmorItem
            || item instanceof AnimalArmorItem
            || item instanceof ElytraItem) {
            mask |= bit(Category.ARMOR);
        }
        // Either the food component on this stack or the common foods tag is enough.
        if (s.has(DataComponents.FOOD) || s.is(Tags.Items.FOODS)) {
            mask |= bit(Category.FOOD);
        }
        // The explicit set and the tags can overlap with other categories. Bone meal, for example,
        // is in both MOB_DROP_ITEMS and FARMING_ITEMS, so it gets both bits.
        if (MOB_DROP_ITEMS.contains(item) || any(s, Tags.Items.BONES,
            Tags.Items.STRINGS, Tags.Items.LEATHERS, Tags.Items.FEATHERS,
            Tags.Items.GUNPOWDERS, Tags.Items.SLIME_BALLS,
            Tags.Items.ENDER_PEARLS, Tags.Items.RODS_BLAZE,
            Tags.Items.RODS_BREEZE, Tags.Items.EGGS)) {
            mask |= bit(Category.MOB_DROPS);
        }
        // Like ore, kept in a local so the building test can skip farming blocks.
        boolean farming = FARMING_ITEMS.contains(item)
            || any(s, Tags.Items.SEEDS, Tags.Items.CROPS,
                Tags.Items.MUSHROOMS, ItemTags.SAPLINGS, ItemTags.FLOWERS);
        if (farming) {
            mask |= bit(Category.FARMING);
        }
        // building = a block item from the building, colored or
        // natural creative tabs that no more-specific category
        // already claimed (ores, farming)
        if (!ore && !farming && item instanceof BlockItem
            && buildingBlocks().contains(item)) {
            // Only ore and farming block this bit, so a building block can still carry other bits.
            // If buildingBlocks returned an empty set because no player was loaded, the item is
            // cached without this bit until reset.
            mask |= bit(Category.BUILDING);
        }
        return mask;
    }

    /**
     * Null means the set has not been built yet. An empty set built without a player is cached
     * just the same.
     */
    private static Set<Item> building;

    /**
     * Lazily collects every item shown in the building, colored and natural creative tabs. The
     * result is cached until reset.
     */
    private static Set<Item> buildingBlocks() {
        if (building != null) return building;
        Set<Item> out = new HashSet<>();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.level != null) {
            // Rebuilds the tab contents from the player's enabled features, the operator-items
            // setting combined with the player's permission, and the level's registries, so the
            // display lists read below match the current world.
            CreativeModeTabs.tryRebuildTabContents(
                mc.player.connection.enabledFeatures(),
                mc.options.operatorItemsTab().get()
                    && mc.player.canUseGameMasterBlocks(),
                mc.level.registryAccess());
            for (ResourceKey<CreativeModeTab> key : new ResourceKey[]{
                CreativeModeTabs.BUILDING_BLOCKS,
                CreativeModeTabs.COLORED_BLOCKS,
                CreativeModeTabs.NATURAL_BLOCKS
            }) {
                // getOrThrow throws if a key is not registered, which would abort classification
                // of the item.
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB
                    .getOrThrow(key);
                for (ItemStack stack : tab.getDisplayItems()) {
                    out.add(stack.getItem());
                }
            }
        }
        building = out;
        return out;
    }

    /**
     * For example, ORES (ordinal 1) gives 2 and BUILDING (ordinal 8) gives 256. All eleven
     * ordinals fit in an int.
     */
    private static int bit(Category c) {
        return 1 << c.ordinal();
    }
}
