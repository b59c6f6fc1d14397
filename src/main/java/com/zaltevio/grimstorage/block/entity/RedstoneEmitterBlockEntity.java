package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.storage.CraftingPlanner;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Drives a redstone signal from your storage:
 * <ul>
 *   <li>{@link #AT_LEAST} - ON while the filtered item is at/above a threshold;</li>
 *   <li>{@link #BELOW} - ON while it's under;</li>
 *   <li>{@link #CRAFT} - while powered, requests a craft of the filtered item when it is below the
 *       threshold; emits no signal itself.</li>
 * </ul>
 *
 * Polls the network every 10 ticks and notifies neighbours only when the state actually changes.
 */
public class RedstoneEmitterBlockEntity extends NetworkBlockEntity implements Ticking {
    public static final int AT_LEAST = 0;
    public static final int BELOW = 1;
    public static final int CRAFT = 2;
    /** Largest threshold set directly. */
    public static final int MAX = 2_000_000_000;

    private final GhostContainer filter = new GhostContainer(1, false, this::setChanged);
    private int mode = AT_LEAST;
    private int amount = 64; // threshold for all modes
    private boolean emitting;
    private int ticks;
    // Game time before which we won't re-request the crafting target (set after a failed plan).
    private long retryAt;

    public RedstoneEmitterBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.REDSTONE_EMITTER_ENTITY.get(), pos, state);
    }

    public GhostContainer filter() { return filter; }

    public int mode() { return mode; }
    public int amount() { return amount; }
    public boolean emitting() { return emitting; }

    /** Cycles AT_LEAST -> BELOW -> CRAFT -> AT_LEAST. */
    public void cycleMode() {
        mode = (mode + 1) % 3;
        setChanged();
        ticks = 0; // re-evaluate immediately against the new mode
    }

    public void setAmount(int value) {
        amount = Math.max(0, Math.min(MAX, value));
        setChanged();
        ticks = 0; // re-evaluate immediately against the new threshold
    }

    /** Stored count of the filtered item, or -1 when no ghost/network. */
    public long stored() {
        ItemKey key = ItemKey.of(filter.getItem(0));
        StorageNetwork net = level == null ? null : NetworkManager.get(level, worldPosition);
        return key == null || net == null ? -1 : net.count(key);
    }

    @Override
    public void serverTick() {
        if (level == null || ticks++ % 10 != 0) return;
        ItemKey key = ItemKey.of(filter.getItem(0));
        StorageNetwork net = NetworkManager.get(level, worldPosition);
        boolean on = false;
        if (key != null && net != null) {
            long have = net.count(key);
            if (mode == AT_LEAST) on = have >= amount;
            else if (mode == BELOW) on = have < amount;
            else {
                // CRAFT: when powered and short, request the missing amount unless a craft is
                // already running or we're still in the backoff window after a failed plan.
                if (level.hasNeighborSignal(worldPosition)
                        && have < amount
                        && net.craftingAmount(key) <= 0
                        && level.getGameTime() >= retryAt
                        && net.canStartJob()) {
                    CraftingPlanner.Plan plan = net.request(key, Math.min(4096, amount - have), "Redstone Emitter");
                    if (!plan.ok()) retryAt = level.getGameTime() + 200; // 10s before re-requesting
                }
            }
        }
        if (on != emitting) {
            emitting = on;
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        saveGhosts(tag, "filter", filter.items(), registries);
        tag.putInt("mode", mode);
        tag.putInt("amount", amount);
        tag.putBoolean("emitting", emitting);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadGhosts(tag, "filter", filter.items(), registries);
        mode = tag.getInt("mode");
        amount = tag.contains("amount") ? tag.getInt("amount") : 64;
        emitting = tag.getBoolean("emitting");
    }
}
