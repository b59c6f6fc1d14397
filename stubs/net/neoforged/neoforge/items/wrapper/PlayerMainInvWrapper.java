// Stand-in for NeoForge's PlayerMainInvWrapper: only what Grim Storage calls.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** The player's main inventory (hotbar and the three rows) as an item handler. */
public class PlayerMainInvWrapper implements IItemHandlerModifiable {
    private final Inventory inv;

    public PlayerMainInvWrapper(Inventory inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() { return inv.items.size(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return inv.getItem(slot); }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.setItem(slot, stack);
        inv.setChanged();
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack here = inv.getItem(slot);
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!here.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(stack, here)) return stack;
            room -= here.getCount();
        }
        int moved = Math.min(room, stack.getCount());
        if (moved <= 0) return stack;
        // After a real insert, NeoForge's wrapper also sets the slot stack's pop time on the
        // client or broadcasts menu changes on the server. This stub does neither.
        if (!simulate) setStackInSlot(slot, stack.copyWithCount(here.getCount() + moved));
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = inv.getItem(slot);
        int taken = Math.min(amount, here.getCount());
        if (taken <= 0) return ItemStack.EMPTY;
        if (!simulate) setStackInSlot(slot, taken == here.getCount() ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - taken));
        return here.copyWithCount(taken);
    }

    @Override
    public int getSlotLimit(int slot) { return inv.getMaxStackSize(); }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return inv.canPlaceItem(slot, stack); }
}
