package com.zaltevio.grimstorage.storage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;

/**
 * Index of every member block position to its {@link StorageNetwork}, across all dimensions.
 * Any topology change bumps {@link #epoch()}.
 */
public final class NetworkManager {

    private static long epoch = 1L;
    private static final Map<GlobalPos, StorageNetwork> INDEX = new HashMap<>();

    private NetworkManager() {
    }

    /** Call after any structural change (block placed/broken/replaced anywhere). */
    public static void markDirty() {
        epoch++;
    }

    public static long epoch() {
        return epoch;
    }

    /** The active network this position belongs to, or {@code null}. */
    @Nullable
    public static StorageNetwork get(Level level, BlockPos pos) {
        StorageNetwork network = INDEX.get(GlobalPos.of(level.dimension(), pos));
        return network != null && network.isActive() ? network : null;
    }

    /** The network this position belongs to, whether active or not. */
    @Nullable
    public static StorageNetwork getAny(Level level, BlockPos pos) {
        return INDEX.get(GlobalPos.of(level.dimension(), pos));
    }

    static void index(GlobalPos pos, StorageNetwork network) {
        INDEX.put(pos, network);
    }

    static void unindex(GlobalPos pos, StorageNetwork network) {
        INDEX.remove(pos, network);
    }

    /** Drops all indexed networks and wireless links. */
    public static void clearAll() {
        INDEX.clear();
        WirelessDevices.clear();
        epoch++;
    }
}
