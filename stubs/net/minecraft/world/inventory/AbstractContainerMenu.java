// Stand-in for Minecraft's AbstractContainerMenu: only what Grim Storage, the screens and the host call.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Slots, a carried stack and data slots. The server menu of an open container knows its client twin
 * ({@link #setRemote}); {@link #broadcastChanges} copies slots, carried stack and data slots into it, as the
 * real synchroniser's packets would.
 */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndexes = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;
    @Nullable
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        // Minecraft throws UnsupportedOperationException here; this stub throws
        // IllegalStateException.
        if (menuType == null) throw new IllegalStateException("This menu has no menu type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSources.add(data);
            dataIndexes.add(i);
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /** Host: the client menu that broadcastChanges keeps in step (null for none). */
    public void setRemote(@Nullable AbstractContainerMenu clientMenu) {
        remote = clientMenu;
    }

    /** Copies every slot, the carried stack and the data slots into the client menu. */
    public void broadcastChanges() {
        if (remote == null) return;
        for (int i = 0; i < slots.size() && i < remote.slots.size(); i++)
            remote.setItem(i, stateId, slots.get(i).getItem().copy());
        remote.setCarried(carried.copy());
        for (int i = 0; i < dataSources.size(); i++) remote.setData(i, dataSources.get(i).get(dataIndexes.get(i)));
    }

    /**
     * Empty here; in Minecraft this records the stack the client is known to hold in that slot, so
     * broadcasting can skip unchanged slots.
     */
    public void setRemoteSlot(int slot, ItemStack stack) {
    }

    public int incrementStateId() {
        return stateId = (stateId + 1) & 32767;
    }

    public int getStateId() {
        return stateId;
    }

    /** A slot content arriving from the server. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        // An out-of-range slot is ignored, where Minecraft would throw.
        if (slot >= 0 && slot < slots.size()) slots.get(slot).set(stack);
        this.stateId = stateId;
    }

    /** A data slot value arriving from the server. */
    public void setData(int id, int value) {
        if (id >= 0 && id < dataSources.size()) dataSources.get(id).set(dataIndexes.get(id), value);
    }

    /** Closing: a carried stack goes back to the server player's inventory (or is dropped if they are gone). */
    public void removed(Player player) {
        // Minecraft also drops the stack when the server player has disconnected; this stub checks
        // only isAlive.
        if (!carried.isEmpty() && !player.level().isClientSide) {
            if (player.isAlive()) player.getInventory().placeItemBackInInventory(carried);
            else player.drop(carried, false);
        }
        carried = ItemStack.EMPTY;
    }

    /** Vanilla click handling: PICKUP (slot -999 drops), QUICK_MOVE, SWAP, CLONE, THROW, PICKUP_ALL. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        Inventory inv = player.getInventory();
        if (type == ClickType.PICKUP && slotId == -999) {
            if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true);
            if (button == 0) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        switch (type) {
            // Items get no chance to handle the click themselves first, as bundles do in
            // Minecraft; only the plain pickup and place rules run.
            case PICKUP -> {
                if (here.isEmpty()) {
                    if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (slot.mayPickup(player)) {
                    if (carried.isEmpty()) {
                        carried = slot.safeTake(button == 0 ? here.getCount() : (here.getCount() + 1) / 2, player);
                    } else if (slot.mayPlace(carried)) {
                        if (ItemStack.isSameItemSameComponents(here, carried)) {
                            carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                        } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                            ItemStack old = here;
                            slot.setByPlayer(carried);
                            slot.onTake(player, old);
                            carried = old;
                        }
                    } else if (ItemStack.isSameItemSameComponents(here, carried)
                            && here.getCount() <= carried.getMaxStackSize() - carried.getCount()) {
                        carried.grow(slot.safeTake(here.getCount(), player).getCount());
                    }
                }
                slot.setChanged();
            }
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved))
                    moved = quickMoveStack(player, slotId);
            }
            case SWAP -> {
                ItemStack hot = inv.getItem(button);
                if (hot.isEmpty() && here.isEmpty()) return;
                if (hot.isEmpty()) {
                    if (!slot.mayPickup(player)) return;
                    inv.setItem(button, here);
                    slot.setByPlayer(ItemStack.EMPTY);
                    slot.onTake(player, here);
                } else if (slot.mayPlace(hot) && (here.isEmpty() || slot.mayPickup(player))) {
                    int max = slot.getMaxStackSize(hot);
                    if (hot.getCount() > max) {
                        slot.setByPlayer(hot.split(max));
                        if (!here.isEmpty()) {
                            slot.onTake(player, here);
                            if (!inv.add(here)) player.drop(here, true);
                        }
                    } else {
                        inv.setItem(button, here);
                        slot.setByPlayer(hot);
                        if (!here.isEmpty()) slot.onTake(player, here);
                    }
                }
            }
            case CLONE -> {
                if (player.isCreative() && carried.isEmpty() && !here.isEmpty())
                    carried = here.copyWithCount(here.getMaxStackSize());
            }
            case THROW -> {
                if (!carried.isEmpty() || here.isEmpty()) return;
                ItemStack thrown = slot.safeTake(button == 0 ? 1 : here.getCount(), player);
                if (!thrown.isEmpty()) player.drop(thrown, true);
            }
            case PICKUP_ALL -> {
                if (carried.isEmpty() || !here.isEmpty() && slot.mayPickup(player)) return;
                // One pass in slot order here; Minecraft makes two passes, taking from partial
                // stacks before full ones, and walks the slots from the end when button is 1.
                for (Slot s : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    ItemStack st = s.getItem();
                    if (!st.isEmpty() && ItemStack.isSameItemSameComponents(st, carried) && s.mayPickup(player)
                            && canTakeItemForPickAll(carried, s))
                        carried.grow(s.safeTake(carried.getMaxStackSize() - carried.getCount(), player).getCount());
                }
            }
            // QUICK_CRAFT, the drag across slots, lands here and does nothing, whereas Minecraft
            // spreads the carried stack over the dragged slots.
            default -> {
            }
        }
    }

    /** Moves as much of {@code stack} as fits into slots [start, end): first onto equal stacks, then empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.getItem();
                if (pass == 0 && stack.isStackable() && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(here) - here.getCount());
                    if (n > 0) {
                        here.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && here.isEmpty() && slot.mayPlace(stack)) {
                    // Here the stack may spread over several empty slots; Minecraft puts the rest
                    // into the first empty slot that accepts it and stops.
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
