// Stand-in for NeoForge's SlotItemHandler: only what Grim Storage calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A menu slot backed by one slot of an item handler. */
public class SlotItemHandler extends Slot {
    private final IItemHandler handler;
    private final int slot;

    public SlotItemHandler(IItemHandler handler, int slot, int x, int y) {
        super(new SimpleContainer(0), slot, x, y);
        this.handler = handler;
        this.slot = slot;
    }

    @Override
    public ItemStack getItem() { return handler.getStackInSlot(slot); }

    @Override
    public void set(ItemStack stack) {
        ((IItemHandlerModifiable) handler).setStackInSlot(slot, stack);
        setChanged();
    }

    @Override
    public void setChanged() {}

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && handler.isItemValid(slot, stack);
    }

    @Override
    public boolean mayPickup(Player player) {
        return !handler.extractItem(slot, 1, true).isEmpty();
    }

    @Override
    public int getMaxStackSize() { return handler.getSlotLimit(slot); }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // NeoForge works this out by simulating an insert into the emptied slot. This stub just
        // takes the smaller limit and ignores isItemValid.
        return Math.min(handler.getSlotLimit(slot), stack.getMaxStackSize());
    }

    @Override
    public ItemStack remove(int amount) { return handler.extractItem(slot, amount, false); }
}
