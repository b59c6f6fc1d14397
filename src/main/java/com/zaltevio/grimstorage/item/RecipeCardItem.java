/*
 * Defines a card item whose recipe component drives all of its behavior: configured() checks that
 * the component exists and is valid, and the same check picks the display name, the glint and the
 * tooltip layout. Using the card acts only on the server and only on a stack of one. The tooltip
 * lists grid ingredients grouped by item key in first-seen order, then whether the card's
 * exact-match flag is set.
 */
package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.menu.Menus;
import com.zaltevio.grimstorage.storage.ItemKey;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A card holding a crafting grid and its result in its {@link CardData.Recipe} component.
 * Use opens the card's editor; sneak-use clears it. A card without valid data is blank.
 */
public class RecipeCardItem extends Item {

    public RecipeCardItem(Properties props) {
        super(props);
    }

    /** Whether the card holds valid recipe data. */
    public static boolean configured(ItemStack stack) {
        // A missing component and data that fails valid() are treated alike, so either case counts
        // as blank.
        CardData.Recipe data = stack.get(Registration.RECIPE_CARD_DATA.get());
        return data != null && data.valid();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Checked on both sides, so both return fail for a stack of two or more; the message is
        // sent only from the server, so it appears once.
        if (stack.getCount() > 1) {
            // Only a single card can be edited or cleared at a time.
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.grimstorage.card.one_at_a_time"), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide) {
            if (player.isShiftKeyDown()) {
                // Removing the component makes the card blank, which also drops its custom name
                // and glint, since both depend on valid data.
                stack.remove(Registration.RECIPE_CARD_DATA.get());
                player.displayClientMessage(Component.translatable("message.grimstorage.card.cleared"), true);
            } else if (player instanceof ServerPlayer sp) {
                Menus.openRecipeCard(sp, hand);
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server; the client itself
        // never edits or clears the card.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public Component getName(ItemStack stack) {
        CardData.Recipe data = stack.get(Registration.RECIPE_CARD_DATA.get());
        return data == null || !data.valid() ? super.getName(stack)
                : Component.translatable("item.grimstorage.recipe_card.for", data.result().getHoverName());
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return configured(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        CardData.Recipe data = stack.get(Registration.RECIPE_CARD_DATA.get());
        if (data == null || !data.valid()) {
            tooltip.add(Component.translatable("tooltip.grimstorage.card.blank").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.translatable("tooltip.grimstorage.card.makes", data.result().getCount(), data.result().getHoverName()).withStyle(ChatFormatting.AQUA));
        Map<ItemKey, Integer> counts = new LinkedHashMap<>();
        for (ItemStack s : data.grid()) {
            ItemKey k = ItemKey.of(s);
            // Slots for which ItemKey.of returns null are skipped and add no line.
            if (k != null) counts.merge(k, 1, Integer::sum);
        }
        counts.forEach((key, count) -> tooltip.add(Component.literal("  " + count + "x ").append(key.stack().getHoverName()).withStyle(ChatFormatting.GRAY)));
        // Boolean.TRUE.equals treats a missing flag as false, so a card without it shows the
        // any-match line.
        tooltip.add(Component.translatable(Boolean.TRUE.equals(stack.get(Registration.RECIPE_EXACT.get()))
                ? "tooltip.grimstorage.card.exact" : "tooltip.grimstorage.card.any").withStyle(ChatFormatting.DARK_AQUA));
    }
}
