/*
 * Defines a storage cell item that stacks to one and whose contents are held server-side in
 * CellStorage, looked up by a UUID stored in the stack's CELL_ID component. For singular tiers,
 * main-hand use on the server sets or clears a lock on the stack, and only when CellStorage
 * reports the cell as empty. Tooltips read the CELL_STATS component rather than querying
 * CellStorage. Singular tiers show the lock state and the amount stored; other tiers show used
 * against capacity and the type count.
 */
package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.storage.CellStorage;
import com.zaltevio.grimstorage.storage.CellTier;
import com.zaltevio.grimstorage.util.Fmt;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Storage cell of a given tier; its contents are held in {@link CellStorage}. */
public class StorageCellItem extends Item {
    private final CellTier tier;

    public StorageCellItem(CellTier tier, Properties props) {
        // The stack size is forced to one on top of whatever properties the caller passes, so each
        // cell stack keeps its own components.
        super(props.stacksTo(1));
        this.tier = tier;
    }

    public CellTier tier() {
        return tier;
    }

    /**
     * Treated as empty when the stack has no CELL_ID, when the level has no server, or when the
     * stored total is zero, so a cell that was never assigned storage can always be locked.
     */
    private static boolean isEmpty(Level level, ItemStack stack) {
        UUID id = stack.get(Registration.CELL_ID.get());
        return id == null || level.getServer() == null
                || CellStorage.get(level.getServer()).contents(id).total() == 0;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Non-singular tiers and off-hand use pass so that other interaction handling can run. The
        // client reports success without changing anything, and the server does the real work.
        if (!tier.singular() || hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        if (!isEmpty(level, stack)) {
            player.displayClientMessage(Component.translatable("message.grimstorage.cell.not_empty")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        ItemStack off = player.getOffhandItem();
        // Sneaking or an empty off hand clears the lock. Otherwise the off-hand stack becomes the
        // lock, shown by its hover name.
        if (player.isShiftKeyDown() || off.isEmpty()) {
            stack.remove(Registration.CELL_LOCK.get());
            player.displayClientMessage(Component.translatable("message.grimstorage.cell.unlocked"), true);
        } else {
            stack.set(Registration.CELL_LOCK.get(), new CardData.Locked(off));
            player.displayClientMessage(Component.translatable("message.grimstorage.cell.locked", off.getHoverName()), true);
        }
        return InteractionResultHolder.success(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Tiers that ask for a glint always get one; otherwise the default item behaviour decides.
        return tier.glints() || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(tier.tooltipLine());
        CardData.CellStats stats = stack.get(Registration.CELL_STATS.get());
        // Without a stats component, the tooltip shows zero used and zero types.
        long used = stats == null ? 0 : stats.used();
        int types = stats == null ? 0 : stats.types();
        if (tier.singular()) {
            CardData.Locked lock = stack.get(Registration.CELL_LOCK.get());
            if (lock == null) {
                tooltip.add(Component.translatable("tooltip.grimstorage.cell.unlocked").withStyle(ChatFormatting.GOLD));
                tooltip.add(Component.translatable("tooltip.grimstorage.cell.how_lock").withStyle(ChatFormatting.DARK_GRAY));
            } else {
                tooltip.add(Component.translatable("tooltip.grimstorage.cell.locked",
                        lock.stack().getHoverName()).withStyle(ChatFormatting.AQUA));
            }
            tooltip.add(Component.translatable("tooltip.grimstorage.cell.stored", Fmt.big(used))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.translatable("tooltip.grimstorage.cell.used", Fmt.big(used), Fmt.big(tier.capacity()))
                    .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.grimstorage.cell.types", types)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
