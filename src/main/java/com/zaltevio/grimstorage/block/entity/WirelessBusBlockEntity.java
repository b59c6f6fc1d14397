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
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wireless import/export buses: a normal bus ({@link BusBlockEntity}) that can be bound to a
 * network as a {@link WirelessDevice}. Reach comes from the bus's Range Card tier.
 * One class covers both import and export, chosen by the block it belongs to.
 */
public class WirelessBusBlockEntity extends BusBlockEntity implements WirelessDevice {
    @Nullable private UUID bound;

    public WirelessBusBlockEntity(BlockPos pos, BlockState state) {
        super(state.is(Registration.WIRELESS_EXPORT_BUS.get())
                        ? Registration.WIRELESS_EXPORT_BUS_ENTITY.get()
                        : Registration.WIRELESS_IMPORT_BUS_ENTITY.get(),
                pos, state, state.is(Registration.WIRELESS_EXPORT_BUS.get()));
    }

    // ---- WirelessDevice ----
    @Override @Nullable public UUID boundNetwork() { return bound; }
    @Override public void bindNetwork(@Nullable UUID network) {
        bound = network;
        setChanged();
        NetworkManager.markDirty();
    }
    /** No Range Card ⇒ 0 (no reach). */
    @Override public int wirelessRange() {
        RangeCardItem.Tier t = logic().rangeTier();
        return t == null ? 0 : t.range();
    }
    @Override public boolean infiniteReach() {
        RangeCardItem.Tier t = logic().rangeTier();
        return t != null && t.infinite();
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        WirelessDevices.save(tag, bound);
    }
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        bound = WirelessDevices.load(tag);
    }
}
