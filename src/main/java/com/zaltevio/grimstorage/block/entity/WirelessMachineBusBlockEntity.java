/*
 * Extends the machine bus with a single Range Card slot and an optional network UUID. The binding
 * and the card together decide the status code, the reach and whether reach is infinite. When the
 * block is broken, the range slot is dropped after the parent's contents. On save and load, the
 * binding and the slot are handled after the parent's data.
 */
package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.item.RangeCardItem;
import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.WirelessDevices;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** The wireless machine bus: adds a Range Card slot and a binding to a network. */
public class WirelessMachineBusBlockEntity extends MachineBusBlockEntity implements WirelessDevice {

    /**
     * A null value means unbound, which wirelessStatus reports as 1.
     */
    @Nullable
    private UUID bound;

    public WirelessMachineBusBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.WIRELESS_MACHINE_BUS_ENTITY.get(), pos, state);
    }

    // ---- WirelessDevice ----

    @Override
    public @Nullable UUID boundNetwork() {
        return bound;
    }

    @Override
    public void bindNetwork(@Nullable UUID network) {
        this.bound = network;
        // Marks this entity for saving and also notifies NetworkManager that a binding changed.
        setChanged();
        NetworkManager.markDirty();
    }

    /**
     * The predicate lets only RangeCardItem stacks into this single slot.
     */
    private final ItemStackHandler range =
            handler(1, 1, true, s -> s.getItem() instanceof RangeCardItem);

    public ItemStackHandler rangeHandler() {
        return range;
    }

    /** 0 = working, 1 = not bound to a network, 2 = no range card. */
    public int wirelessStatus() {
        // The order of checks matters: an unbound bus with no card reports 1, not 2.
        if (bound == null) return 1;
        if (rangeHandler().getStackInSlot(0).isEmpty()) return 2;
        return 0;
    }

    @Override
    public int wirelessRange() {
        // An empty slot gives a null tier and therefore a range of 0.
        RangeCardItem.Tier tier = RangeCardItem.best(range);
        return tier == null ? 0 : tier.range();
    }

    @Override
    public boolean infiniteReach() {
        RangeCardItem.Tier tier = RangeCardItem.best(range);
        // Reach is infinite only when a card is present and its tier is infinite.
        return tier != null && tier.infinite();
    }

    // ---- breaking / persistence ----

    @Override
    public void dropContents(Level level, BlockPos pos) {
        super.dropContents(level, pos);
        drop(level, pos, range);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        WirelessDevices.save(tag, bound);
        // The slot is written under "range", the same key that loadAdditional reads back.
        tag.put("range", range.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // When nothing was saved, the bound value comes back as whatever WirelessDevices.load
        // returns.
        this.bound = WirelessDevices.load(tag);
        this.range.deserializeNBT(registries, tag.getCompound("range"));
    }
}
