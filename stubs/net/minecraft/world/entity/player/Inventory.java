// Stand-in for Minecraft's player Inventory: only what Grim Storage and the host call.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), 4 armour slots (36-39) and the offhand (40). */
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    /** The selected hotbar slot. */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    private NonNullList<ItemStack> compartment(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list;
            slot -= list.size();
        }
        return null;
    }

    private static int local(int slot) {
        return slot >= 40 ? slot - 40 : slot >= 36 ? slot - 36 : slot;
    }

    @Override
    public int getContainerSize() {
        return 41;
    }

    @Override
    public boolean isEmpty() {
        return compartments.stream().allMatch(l -> l.stream().allMatch(ItemStack::isEmpty));
    }

    @Override
    public ItemStack getItem(int slot) {
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(slot);
        return list == null ? ItemStack.EMPTY : list.get(local(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(slot);
        return list == null ? ItemStack.EMPTY : ContainerHelper.removeItem(list, local(slot), amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack out = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return out;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(slot);
        if (list != null) list.set(local(slot), stack);
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        compartments.forEach(l -> l.replaceAll(s -> ItemStack.EMPTY));
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments)
            for (ItemStack s : list)
                if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }

    /** Merges the stack into the main slots (equal stacks first, then empty ones); it shrinks by what went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Minecraft merges into the selected slot, then the offhand, then the main slots, and
        // fills the first empty main slot; this stub never touches the offhand and tries the
        // selected slot first in both passes, swapping its turn with slot 0.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                int k = i == 0 ? selected : i == selected ? 0 : i;   // the selected slot first
                ItemStack here = items.get(k);
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int n = Math.min(stack.getCount(), Math.min(here.getMaxStackSize(), getMaxStackSize()) - here.getCount());
                    if (n > 0) {
                        here.grow(n);
                        stack.shrink(n);
                    }
                } else if (pass == 1 && here.isEmpty()) {
                    items.set(k, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                }
            }
        }
        return stack.isEmpty();
    }

    /** As add; what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack.copy(), false);
        stack.setCount(0);
    }
}
