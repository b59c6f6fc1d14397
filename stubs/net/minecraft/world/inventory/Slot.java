// Stand-in for Minecraft's Slot: only what Grim Storage, NeoForge's SlotItemHandler and the host's menus call.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, backed by a slot of a container. */
public class Slot {
    private final int slot;
    public final Container container;
    /** The slot's index in its menu, set by addSlot. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public boolean isFake() {
        return false;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Shift-crafting hook: {@code stack} is what is left of {@code original} after the move. */
    public void onQuickCraft(ItemStack stack, ItemStack original) {
    }

    /** Takes up to {@code amount} for the player (click pickup), calling onTake. */
    public ItemStack safeTake(int amount, Player player) {
        // Minecraft's also refuses a partial take from a slot the player may not modify; here only
        // mayPickup is checked.
        if (!mayPickup(player)) return ItemStack.EMPTY;
        ItemStack taken = remove(Math.min(amount, getItem().getCount()));
        if (!taken.isEmpty()) onTake(player, taken);
        return taken;
    }

    /** Puts up to {@code amount} of {@code stack} in; returns what is left of it. */
    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack here = getItem();
        int n = Math.min(Math.min(amount, stack.getCount()), getMaxStackSize(stack) - here.getCount());
        if (n <= 0) return stack;
        if (here.isEmpty()) setByPlayer(stack.split(n));
        else if (ItemStack.isSameItemSameComponents(here, stack)) {
            stack.shrink(n);
            here.grow(n);
            setByPlayer(here);
        }
        return stack;
    }
}
