package com.zaltevio.grimstorage.block.entity;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Template slots for filters and card grids: each holds a copy of an item, never a real stack, so
 * nothing can be taken out of it. Counted ghosts keep a count (up to 64), the others one item.
 * Every change runs {@code onChanged}.
 */
public class GhostContainer implements Container {
    private final NonNullList<ItemStack> items;
    private final boolean counted;
    private final Runnable onChanged;

    public GhostContainer(int size, boolean counted, Runnable onChanged) {
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
        this.counted = counted;
        this.onChanged = onChanged;
    }

    /** The live slot list; writing it directly skips {@code onChanged}. */
    public NonNullList<ItemStack> items() { return items; }

    @Override public int getContainerSize() { return items.size(); }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : items) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    /** Clears the ghost; a template gives nothing real back. */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        setItem(slot, ItemStack.EMPTY);
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.EMPTY);
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) return;
        items.set(slot, stack.isEmpty() ? ItemStack.EMPTY
                : stack.copyWithCount(counted ? Math.min(64, stack.getCount()) : 1));
        onChanged.run();
    }

    @Override public int getMaxStackSize() { return counted ? 64 : 1; }

    @Override public void setChanged() { onChanged.run(); }

    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        onChanged.run();
    }
}
