package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.BalanceConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A wireless range upgrade card. Each card item has a {@link Tier} whose range is read from
 * {@link BalanceConfig}.
 */
public class RangeCardItem extends Item {

    /** The card's tiers, from lowest to highest. */
    public enum Tier {
        LOW, MEDIUM, HIGH, INFINITE;

        /** This tier's coverage in blocks, read live from {@link BalanceConfig}. */
        public int range() {
            return switch (this) {
                case LOW -> BalanceConfig.wirelessLowRange();
                case MEDIUM -> BalanceConfig.wirelessRange();
                case HIGH -> BalanceConfig.wirelessHighRange();
                case INFINITE -> infinite() ? INFINITE_REACH : BalanceConfig.wirelessHighRange();
            };
        }

        /** Whether this is the infinite tier and the {@code infiniteWireless} switch is on. */
        public boolean infinite() {
            return this == INFINITE && BalanceConfig.infiniteWireless();
        }
    }

    /** Range of the infinite tier when infinite wireless is enabled. */
    public static final int INFINITE_REACH = 30_000_000;

    private final Tier tier;

    public RangeCardItem(Tier tier, Item.Properties props) {
        super(props.stacksTo(16));
        this.tier = tier;
    }

    public Tier tier() {
        return tier;
    }

    /**
     * The highest tier among the range cards held in {@code slots}, or null when there are none.
     */
    public static Tier best(IItemHandler slots) {
        Tier best = null;
        for (int i = 0; i < slots.getSlots(); i++) {
            if (slots.getStackInSlot(i).getItem() instanceof RangeCardItem card
                    && (best == null || card.tier().ordinal() > best.ordinal())) {
                best = card.tier();
            }
        }
        return best;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        if (tier.infinite()) tooltip.add(Component.translatable("tooltip.grimstorage.range_card.infinite").withStyle(ChatFormatting.AQUA));
        else tooltip.add(Component.translatable("tooltip.grimstorage.range_card", tier.range()).withStyle(ChatFormatting.AQUA));
    }
}
