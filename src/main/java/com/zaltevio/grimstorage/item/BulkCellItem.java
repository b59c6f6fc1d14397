package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.CellStorage;
import com.zaltevio.grimstorage.storage.CellTier;
import com.zaltevio.grimstorage.util.Fmt;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Bulk storage cell: holds one {@link BulkKind} (fluid, chemical, energy, source or experience) up to the
 * configured capacity of its tier. Its contents are held in {@link CellStorage}, like an item cell's.
 */
public class BulkCellItem extends Item {
    private final BulkKind kind;
    private final CellTier tier;

    public BulkCellItem(BulkKind kind, CellTier tier, Properties props) {
        super(props.stacksTo(1));
        this.kind = kind;
        this.tier = tier;
    }

    /** Registry path of a bulk cell: {@code fluid_cell_copper}, {@code energy_cell_netherite}, ... */
    public static String id(BulkKind kind, CellTier tier) {
        return kind.id() + "_cell_" + tier.name().toLowerCase(Locale.ROOT);
    }

    public BulkKind kind() {
        return kind;
    }

    /** How much this cell holds: its kind's configured capacity for its tier. */
    public long capacity() {
        return kind.capacity(tier);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return tier.glints() || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(tier.tooltipLine());
        CardData.CellStats stats = stack.get(Registration.CELL_STATS.get());
        long used = stats == null ? 0 : stats.used();
        tooltip.add(Component.translatable("tooltip.grimstorage.cell.used",
                Fmt.amount(kind, used), Fmt.amount(kind, capacity())).withStyle(ChatFormatting.GRAY));
        // Fluids and chemicals carry a type; energy, source and experience are one pool.
        if (kind.typed()) {
            tooltip.add(Component.translatable("tooltip.grimstorage.cell.types", stats == null ? 0 : stats.types())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
