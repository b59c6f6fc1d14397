// Stand-in for NeoForge's ItemStackHandler: only what Grim Storage calls.
package net.neoforged.neoforge.items;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** An item handler over its own slots; saves to and loads from NBT. */
public class ItemStackHandler implements IItemHandlerModifiable {
    protected ItemStack[] stacks;

    public ItemStackHandler() {
        this(1);
    }

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public int getSlots() { return stacks.length; }

    @Override
    public ItemStack getStackInSlot(int slot) { return stacks[slot]; }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        // An out-of-range slot throws ArrayIndexOutOfBoundsException here, whereas NeoForge's
        // handler checks the index first and throws a RuntimeException that names the valid range.
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (!isItemValid(slot, stack)) return stack;
        ItemStack here = stacks[slot];
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!here.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(stack, here)) return stack;
            room -= here.getCount();
        }
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.getCount());
        if (!simulate) {
            if (here.isEmpty()) stacks[slot] = stack.copyWithCount(moved);
            else here.grow(moved);
            onContentsChanged(slot);
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = stacks[slot];
        if (amount <= 0 || here.isEmpty()) return ItemStack.EMPTY;
        int taken = Math.min(Math.min(amount, here.getMaxStackSize()), here.getCount());
        if (!simulate) {
            stacks[slot] = taken == here.getCount() ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - taken);
            onContentsChanged(slot);
        }
        return here.copyWithCount(taken);
    }

    @Override
    public int getSlotLimit(int slot) { return 99; }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return true; }

    /** {@code {Size, Items: [{Slot, Item}]}}, the non-empty slots only. */
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", i);
            entry.put("Item", stacks[i].save(registries));
            items.add(entry);
        }
        CompoundTag tag = new CompoundTag();
        tag.putInt("Size", stacks.length);
        tag.put("Items", items);
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        // NeoForge takes Size only when it is an int tag. This stub takes any tag under that name,
        // and getInt then gives 0 for a non-numeric one.
        stacks = new ItemStack[tag.contains("Size") ? tag.getInt("Size") : stacks.length];
        Arrays.fill(stacks, ItemStack.EMPTY);
        ListTag items = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompound(i);
            int slot = entry.getInt("Slot");
            if (slot >= 0 && slot < stacks.length) {
                stacks[slot] = ItemStack.parse(registries, entry.get("Item")).orElse(ItemStack.EMPTY);
            }
        }
        onLoad();
    }

    protected void onLoad() {}

    protected void onContentsChanged(int slot) {}
}
