package com.zaltevio.grimstorage.storage;

import com.zaltevio.grimstorage.block.entity.WirelessDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Tracks the loaded wireless device block entities and stores the network a device is bound to.
 */
public final class WirelessDevices {
    private static final String KEY = "wirelessNetwork";
    private static final Map<GlobalPos, BlockEntity> LOADED = new HashMap<>();

    private WirelessDevices() {
    }

    /** Registers a loaded device block entity. */
    public static void add(BlockEntity be) {
        if (be.getLevel() != null) LOADED.put(GlobalPos.of(be.getLevel().dimension(), be.getBlockPos()), be);
    }

    public static void remove(BlockEntity be) {
        if (be.getLevel() != null) LOADED.remove(GlobalPos.of(be.getLevel().dimension(), be.getBlockPos()), be);
    }

    /** The loaded, not removed devices bound to {@code network}. */
    public static List<BlockEntity> bound(UUID network) {
        List<BlockEntity> out = new ArrayList<>();
        for (BlockEntity be : LOADED.values()) {
            if (!be.isRemoved() && be instanceof WirelessDevice w && network.equals(w.boundNetwork())) out.add(be);
        }
        return out;
    }

    public static int boundCount(UUID network) {
        return bound(network).size();
    }

    public static void save(CompoundTag tag, @Nullable UUID network) {
        if (network != null) tag.putUUID(KEY, network);
    }

    /** The network stored in {@code tag}, or null. */
    @Nullable
    public static UUID load(CompoundTag tag) {
        return tag.hasUUID(KEY) ? tag.getUUID(KEY) : null;
    }

    /** Drops every registration. */
    public static void clear() {
        LOADED.clear();
    }
}
