/*
 * Connects the network to the inventory on the block this link faces, which is found through the
 * FACING property of its state, and lets the network count, list, insert and extract there. Each
 * operation resolves the container again through handler() and returns zero or an empty result
 * when there is none, or when the target is itself part of the network. The mode gates insert and
 * extract separately. rawCount, count and usage ignore the mode, while snapshot follows only the
 * extract side. The mode and the fill-first flag are saved with the block entity.
 */
package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.BusBlock;
import com.zaltevio.grimstorage.block.NetworkMember;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.NetworkManager;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** A link to a neighbouring inventory, with an I/O direction mode and a fill-first toggle. */
public class ChestLinkBlockEntity extends NetworkBlockEntity {
    /**
     * Mode values in the order cycleMode steps through them; they are stored as plain ints.
     */
    public static final int BOTH = 0;
    public static final int INSERT_ONLY = 1;
    public static final int EXTRACT_ONLY = 2;

    private int mode = BOTH;
    private boolean fillFirst;

    public ChestLinkBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.CHEST_LINK_ENTITY.get(), pos, state);
    }

    public int mode() {
        return mode;
    }

    public boolean fillFirst() {
        return fillFirst;
    }

    public void cycleMode() {
        // Wraps 2 back to 0, so the order is BOTH, INSERT_ONLY, EXTRACT_ONLY, then BOTH again.
        mode = (mode + 1) % 3;
        setChanged();
        // Unlike toggleFillFirst, a mode change also marks the network manager dirty, because it
        // changes what snapshot, insert and extract return.
        NetworkManager.markDirty();
    }

    public void toggleFillFirst() {
        fillFirst = !fillFirst;
        setChanged();
    }

    public boolean canInsert() {
        return mode != EXTRACT_ONLY;
    }

    public boolean canExtract() {
        return mode != INSERT_ONLY;
    }

    private Direction facing() {
        BlockState state = getBlockState();
        // Falls back to NORTH when the state has no FACING property.
        return state.hasProperty(BusBlock.FACING) ? state.getValue(BusBlock.FACING) : Direction.NORTH;
    }

    public BlockPos target() {
        return worldPosition.relative(facing());
    }

    /**
     * The connected container, asking the side that faces this block first and then the unsided
     * capability. Returns null when the target is itself a network member or network block entity.
     */
    @Nullable
    public IItemHandler handler() {
        if (level == null || isRemoved()) {
            return null;
        }
        BlockPos t = target();
        // Refusing network blocks means a link never reports or moves another network block's
        // items as if they were outside storage.
        if (level.getBlockState(t).getBlock() instanceof NetworkMember
                || level.getBlockEntity(t) instanceof NetworkBlockEntity) {
            return null;
        }
        // Asks for the side that faces back toward this link: a link facing east queries the
        // target's west side. When that sided query gives null, the unsided capability is tried.
        IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, t, facing().getOpposite());
        return h != null ? h : level.getCapability(Capabilities.ItemHandler.BLOCK, t, null);
    }

    /** Items of this key in the connected container, regardless of the mode. */
    public long rawCount(ItemKey key) {
        IItemHandler h = handler();
        long n = 0;
        // Testing h for null in the loop condition makes a missing container give 0.
        for (int i = 0; h != null && i < h.getSlots(); i++) {
            if (key.matches(h.getStackInSlot(i))) {
                n += h.getStackInSlot(i).getCount();
            }
        }
        return n;
    }

    /** The container's item snapshot, or an empty map when it cannot be extracted from. */
    public Map<ItemKey, Long> snapshot() {
        Map<ItemKey, Long> out = new HashMap<>();
        IItemHandler h = handler();
        if (h == null || !canExtract()) {
            return out;
        }
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack s = h.getStackInSlot(i);
            ItemKey k = ItemKey.of(s);
            if (k != null) {
                // Slots with the same key are summed, so stacks of 64 and 10 give 74. Slots for
                // which ItemKey.of gives null are skipped.
                out.merge(k, (long) s.getCount(), Long::sum);
            }
        }
        return out;
    }

    /** { items held, capacity } of the connected container — each slot limit capped at 64. */
    public long[] usage() {
        IItemHandler h = handler();
        long used = 0;
        long cap = 0;
        if (h != null) {
            for (int i = 0; i < h.getSlots(); i++) {
                used += h.getStackInSlot(i).getCount();
                // Slot limits above 64 count as 64. A slot with limit 1024 adds 64 to the
                // capacity, but its full count still goes into used.
                cap += Math.min(h.getSlotLimit(i), 64);
            }
        }
        return new long[] {used, cap};
    }

    /**
     * Sum of the matching stack counts, or 0 without a container; like rawCount, it does not look
     * at the mode.
     */
    public long count(ItemKey key) {
        IItemHandler h = handler();
        long n = 0;
        if (h != null) {
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack s = h.getStackInSlot(i);
                if (key.matches(s)) {
                    n += s.getCount();
                }
            }
        }
        return n;
    }

    // Inserts one stack at a time; a simulation only checks the first stack.
    // With onlyIfPresent an insert only lands if the container already holds that item.
    public long insert(ItemKey key, long amount, boolean simulate, boolean onlyIfPresent) {
        IItemHandler h = handler();
        // With onlyIfPresent, count must find at least one matching item, or nothing is inserted.
        if (h == null || !canInsert() || amount <= 0 || (onlyIfPresent && count(key) <= 0)) {
            return 0;
        }
        long left = amount;
        int max = key.stack().getMaxStackSize();
        while (left > 0) {
            // Each pass offers at most one max-size stack, so 150 items with a stack size of 64 go
            // in as 64, 64 and then 22.
            int n = (int) Math.min(left, max);
            ItemStack rest = ItemHandlerHelper.insertItemStacked(h, key.toStack(n), simulate);
            int in = n - rest.getCount();
            left -= in;
            // A pass that places fewer than it offered means the container took no more, so the
            // loop stops. A simulated insert of 150 therefore reports at most 64.
            if (in < n || simulate) {
                break;
            }
        }
        return amount - left;
    }

    public long extract(ItemKey key, long amount, boolean simulate) {
        IItemHandler h = handler();
        if (h == null || !canExtract() || amount <= 0) {
            return 0;
        }
        long left = amount;
        for (int i = 0; i < h.getSlots() && left > 0; i++) {
            ItemStack s = h.getStackInSlot(i);
            if (key.matches(s)) {
                // Asks for the smaller of what is still needed and what the slot holds. Needing
                // 100 from two slots of 64 takes 64 and then 36, and left falls by what
                // extractItem actually returned.
                ItemStack got = h.extractItem(i, (int) Math.min(left, s.getCount()), simulate);
                left -= got.getCount();
            }
        }
        return amount - left;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("mode", mode);
        tag.putBoolean("fillFirst", fillFirst);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as 0 and false, which gives BOTH with fill-first off.
        mode = tag.getInt("mode");
        fillFirst = tag.getBoolean("fillFirst");
    }
}
