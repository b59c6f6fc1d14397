package com.zaltevio.grimstorage.menu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Shared helpers for the mod's menus: the player inventory layout, shift-click handling, and the
 * {@linkplain GhostSlot ghost slots} used for recipe/processing grids, which copy the template item into
 * themselves instead of holding a real stack.
 */
public abstract class GrimMenu extends AbstractContainerMenu {
    protected int playerStart = -1, playerEnd = -1;

    protected GrimMenu(@Nullable MenuType<?> type, int id) {
        super(type, id);
    }

    /**
     * Pattern / template slot: clicking with a carried stack copies it in (without moving the real stack),
     * clicking with an empty hand clears it. {@code counted} slots keep a stack count up to 64 (right click
     * with an empty hand shrinks by one, right click with a matching stack grows by one); single-count
     * slots stay capped at 1.
     */
    public static class GhostSlot extends Slot {
        private final boolean counted;

        public GhostSlot(Container container, int index, int x, int y, boolean counted) {
            super(container, index, x, y);
            this.counted = counted;
        }

        public boolean counted() {
            return counted;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public boolean isFake() {
            return true;
        }
    }

    /** Read-only slot that only displays an item. */
    public static class DisplaySlot extends Slot {
        public DisplaySlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public boolean isFake() {
            return true;
        }
    }

    /** The standard 3×9 main inventory plus hotbar at ({@code x}, {@code y}). Call last in the slot list,
     *  after all custom slots, so {@link #quickMoveStack} can find them by index range. */
    protected void addPlayerInventory(Inventory inv, int x, int y) {
        playerStart = slots.size();
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, x + col * 18, y + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, x + col * 18, y + 58));
        playerEnd = slots.size();
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId >= 0 && slotId < slots.size() && slots.get(slotId) instanceof GhostSlot ghost) {
            if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE || type == ClickType.CLONE) {
                ItemStack carried = getCarried();
                ItemStack current = ghost.getItem();
                if (carried.isEmpty()) {
                    // left click clears; right click shrinks a counted ghost by one
                    if (ghost.counted() && button == 1 && current.getCount() > 1)
                        ghost.set(current.copyWithCount(current.getCount() - 1));
                    else ghost.set(ItemStack.EMPTY);
                } else if (ghost.counted() && button == 1) {
                    // counted ghost: right click grows the matching stack by one (up to 64)
                    boolean same = ItemStack.isSameItemSameComponents(current, carried);
                    ghost.set(carried.copyWithCount(same ? Math.min(64, current.getCount() + 1) : 1));
                } else {
                    ghost.set(carried.copyWithCount(ghost.counted() ? carried.getCount() : 1));
                }
                onGhostChanged();
            }
            return;   // never move a real stack into a ghost
        }
        if (slotId >= 0 && slotId < slots.size() && slots.get(slotId) instanceof DisplaySlot) return;
        super.clicked(slotId, button, type, player);
    }

    /** Called whenever the ghost grid is edited; subclasses compute recipe results or sync to the card. */
    protected void onGhostChanged() {}

    /** Apply a batch of pattern fills: each {@code (slot, item)} sets a {@link GhostSlot};
     *  {@code clear} wipes all patterns first. Ignores slots that don't hold a ghost. */
    public void setGhosts(boolean clear, List<Integer> slotIds, List<ItemStack> stacks) {
        if (clear) for (Slot s : slots) if (s instanceof GhostSlot g) g.set(ItemStack.EMPTY);
        for (int i = 0; i < Math.min(slotIds.size(), stacks.size()); i++) {
            int id = slotIds.get(i);
            if (id < 0 || id >= slots.size() || !(slots.get(id) instanceof GhostSlot g)) continue;
            ItemStack st = stacks.get(i);
            // counted ghosts keep the stack count, clamped to 1..64
            g.set(st.isEmpty() ? ItemStack.EMPTY : st.copyWithCount(g.counted() ? Math.max(1, Math.min(64, st.getCount())) : 1));
        }
        onGhostChanged();
    }

    /** Shift-click moves a stack between the player inventory and the menu's real slots. A stack from the
     *  player inventory that fits no real menu slot is set into a free ghost slot as a template instead.
     *  Ghost and display slots are never moved from or into. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || slot instanceof GhostSlot || slot instanceof DisplaySlot) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index >= playerStart && index < playerEnd) {
            // from the player inventory → move into an accepting real (non-ghost) menu slot
            boolean moved = false;
            for (int i = 0; i < playerStart; i++) {
                Slot target = slots.get(i);
                if (target instanceof GhostSlot || target instanceof DisplaySlot || !target.mayPlace(stack)) continue;
                moved |= moveItemStackTo(stack, i, i + 1, false);
                if (stack.isEmpty()) break;
            }
            if (!moved) { ghostFromShiftClick(original); return ItemStack.EMPTY; }
        } else if (!moveItemStackTo(stack, playerStart, playerEnd, true)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return stack.getCount() == original.getCount() ? ItemStack.EMPTY : original;
    }

    /** Shift-click moved nothing into the menu's real slots: fill the first empty ghost with the clicked
     *  item as a template. If an identical ghost already exists, leave everything as it is. */
    private void ghostFromShiftClick(ItemStack stack) {
        for (Slot s : slots)
            if (s instanceof GhostSlot g && ItemStack.isSameItemSameComponents(g.getItem(), stack)) return;
        for (Slot s : slots) {
            if (s instanceof GhostSlot g && !g.hasItem()) {
                g.set(stack.copyWithCount(g.counted() ? stack.getCount() : 1));
                onGhostChanged();
                return;
            }
        }
    }

    protected static int lo(int v) {
        return v & 0xFFFF;
    }

    protected static int hi(int v) {
        return (v >>> 16) & 0xFFFF;
    }

    protected static int join(int lo, int hi) {
        return ((hi & 0xFFFF) << 16) | (lo & 0xFFFF);
    }
}
