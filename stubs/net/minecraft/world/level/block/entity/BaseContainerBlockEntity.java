// Stand-in for Minecraft's BaseContainerBlockEntity: only what Grim Storage calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A block entity that is a container of item slots, saved as ContainerHelper does. {@link #itemHandler} is the
 * item handler NeoForge gives for it per side (all slots for no side).
 */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected final NonNullList<ItemStack> items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.size(); }

    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    @Override public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack out = ContainerHelper.removeItem(items, slot, amount);
        if (!out.isEmpty()) setChanged();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack out = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return out;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (stack.getCount() > getMaxStackSize(stack)) stack.setCount(getMaxStackSize(stack));
        setChanged();
    }

    @Override public int getMaxStackSize() { return 64; }

    private int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    @Override
    public boolean stillValid(Player player) {
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        setChanged();
    }

    /** Whether the slots seen from {@code side} may give up the stack in {@code slot}. */
    protected boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return true; }

    /** The container slots seen from {@code side}. */
    protected int[] getSlotsForFace(Direction side) { return allSlots(); }

    private int[] allSlots() { return java.util.stream.IntStream.range(0, items.size()).toArray(); }

    /**
     * Minecraft's container has no such method; under NeoForge a block's item handler comes from
     * its capability system.
     */
    public IItemHandler itemHandler(@Nullable Direction side) {
        return new Handler(side == null ? allSlots() : getSlotsForFace(side), side);
    }

    /** Drops every stack at the block, as breaking the block does. */
    public void dropContents(Level level, BlockPos pos) {
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = removeItemNoUpdate(i);
            if (!s.isEmpty()) Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, s);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    /** Slots of this container as an item handler: inserts respect canPlaceItem and the stack limits. */
    private final class Handler implements IItemHandler {
        private final int[] slots;
        @Nullable private final Direction side;

        Handler(int[] slots, @Nullable Direction side) {
            this.slots = slots;
            this.side = side;
        }

        @Override public int getSlots() { return slots.length; }

        @Override public ItemStack getStackInSlot(int slot) { return getItem(slots[slot]); }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty()) return ItemStack.EMPTY;
            int s = slots[slot];
            ItemStack have = getItem(s);
            if (!canPlaceItem(s, stack) || !have.isEmpty() && !ItemStack.isSameItemSameComponents(have, stack)) return stack;
            int move = Math.min(getMaxStackSize(stack) - have.getCount(), stack.getCount());
            if (move <= 0) return stack;
            if (!simulate) {
                if (have.isEmpty()) setItem(s, stack.copyWithCount(move));
                else { have.grow(move); setChanged(); }
            }
            return stack.copyWithCount(stack.getCount() - move);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            int s = slots[slot];
            ItemStack have = getItem(s);
            if (have.isEmpty() || amount <= 0 || side != null && !canTakeItemThroughFace(s, have, side)) return ItemStack.EMPTY;
            int n = Math.min(amount, Math.min(have.getCount(), have.getMaxStackSize()));
            if (simulate) return have.copyWithCount(n);
            ItemStack out = removeItem(s, n);
            return out;
        }

        @Override public int getSlotLimit(int slot) { return getMaxStackSize(); }

        @Override public boolean isItemValid(int slot, ItemStack stack) { return canPlaceItem(slots[slot], stack); }
    }
}
