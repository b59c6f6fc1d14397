package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.CellTier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * An energy cell that never runs out: a network with one in a drive has full power, takes any energy
 * offered and gives any energy asked for (see StorageNetwork).
 */
public class CreativeEnergyBatteryItem extends BulkCellItem {
    /** The size it reports, the same amount the network reports as stored. */
    public static final long CAPACITY = 1_000_000_000_000_000L;

    public CreativeEnergyBatteryItem(Properties props) {
        super(BulkKind.ENERGY, CellTier.NETHERITE, props);
    }

    @Override
    public long capacity() {
        return CAPACITY;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.grimstorage.creative_battery").withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
