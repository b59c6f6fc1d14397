/*
 * Stores processing inputs and outputs on the card as a data component and shows them in the
 * card's name, glint and tooltip. Use on the server either removes that component (when sneaking)
 * or opens the editor menu for the hand holding the card. A card counts as filled only when the
 * component is present and reports itself valid, and the name, glint and tooltip all apply that
 * same test.
 */
package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.menu.Menus;

import java.util.List;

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
 * A card holding processing inputs and outputs in its {@link CardData.Processing} component.
 * Use opens the card's editor; sneak-use clears it. A card without valid data is blank.
 */
public class ProcessingCardItem extends Item {

    public ProcessingCardItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A stack of several cards is refused on both sides, so editing or clearing only ever
        // affects a single card; the message is sent only from the server.
        if (stack.getCount() > 1) {
            // Only a single card can be edited or cleared at a time.
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.grimstorage.card.one_at_a_time"), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide) {
            // Removing the data and opening the menu happen only on the server; the client just
            // returns success so the use registers there.
            if (player.isShiftKeyDown()) {
                stack.remove(Registration.PROCESSING_CARD_DATA.get());
                player.displayClientMessage(Component.translatable("message.grimstorage.card.cleared"), true);
            } else if (player instanceof ServerPlayer sp) {
                Menus.openProcessingCard(sp, hand);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Returns the first non-empty output, or ItemStack.EMPTY when every output is empty, so
     * getName always has a stack to name.
     */
    private static ItemStack firstOutput(CardData.Processing data) {
        return data.outputs().stream().filter(s -> !s.isEmpty()).findFirst().orElse(ItemStack.EMPTY);
    }

    @Override
    public Component getName(ItemStack stack) {
        CardData.Processing data = stack.get(Registration.PROCESSING_CARD_DATA.get());
        // With outputs [empty, 4x iron ingot] the card is named after the iron ingot; missing or
        // invalid data keeps the default item name.
        return data == null || !data.valid() ? super.getName(stack)
                : Component.translatable("item.grimstorage.processing_card.for", firstOutput(data).getHoverName());
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        CardData.Processing data = stack.get(Registration.PROCESSING_CARD_DATA.get());
        return data != null && data.valid();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        CardData.Processing data = stack.get(Registration.PROCESSING_CARD_DATA.get());
        if (data == null || !data.valid()) {
            tooltip.add(Component.translatable("tooltip.grimstorage.card.blank").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.translatable("tooltip.grimstorage.card.in").withStyle(ChatFormatting.GRAY));
        // Inputs, then outputs, are listed one per line as two spaces, the count, "x " and the
        // item name, e.g. "  3x Cobblestone"; empty slots are skipped, so a heading has no lines
        // under it when all of its slots are empty.
        for (ItemStack input : data.inputs()) {
            if (!input.isEmpty()) {
                tooltip.add(Component.literal("  " + input.getCount() + "x ").append(input.getHoverName()).withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        tooltip.add(Component.translatable("tooltip.grimstorage.card.out").withStyle(ChatFormatting.AQUA));
        for (ItemStack output : data.outputs()) {
            if (!output.isEmpty()) {
                tooltip.add(Component.literal("  " + output.getCount() + "x ").append(output.getHoverName()).withStyle(ChatFormatting.DARK_AQUA));
            }
        }
    }
}
