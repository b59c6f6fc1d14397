// Stand-in for Minecraft's Item: only what Grim Storage calls.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** An item kind. The host calls {@link #useOn} and {@link #use} in Minecraft's order (see ServerPlayer). */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final Rarity rarity;
    private final boolean fireResistant;
    @Nullable
    private final Item craftingRemainingItem;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        rarity = properties.rarity;
        fireResistant = properties.fireResistant;
        craftingRemainingItem = properties.craftingRemainingItem;
    }

    @Override
    public Item asItem() { return this; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    /**
     * This always passes. Minecraft's Item.use starts eating when the stack has food properties
     * and the player can eat, so no item in this stub is edible.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    /**
     * Minecraft returns whether the stack is enchanted, so in this stub no stack ever glints.
     */
    public boolean isFoil(ItemStack stack) { return false; }

    public void onCraftedBy(ItemStack stack, Level level, Player player) {}

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** What stays in the grid after crafting with this item (an empty bucket for a filled one). */
    @Nullable
    public Item getCraftingRemainingItem() { return craftingRemainingItem; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    /** The context a tooltip is built in. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        @Nullable
        HolderLookup.Provider registries();

        static TooltipContext of(@Nullable HolderLookup.Provider registries) { return () -> registries; }
    }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        Item craftingRemainingItem;

        public Properties stacksTo(int max) {
            maxStackSize = max;
            return this;
        }

        public Properties rarity(Rarity value) {
            rarity = value;
            return this;
        }

        public Properties fireResistant() {
            fireResistant = true;
            return this;
        }

        public Properties craftRemainder(Item item) {
            craftingRemainingItem = item;
            return this;
        }
    }
}
