/*
 * Keeps up to nine ghost-filtered items stocked in a storage network, each with its own target
 * count. Each call to check compares stored and in-flight crafting amounts per rule, requests at
 * most one batch of the shortfall, and records a rule state. A failed request blocks that rule
 * until its retry time passes. Only filters and targets are saved.
 */
package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.storage.CraftingPlanner;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** Nine independent target+filter rules: when an item drops below its target, request the
 *  difference (with a backoff after a failed request). */
public class StockKeeperBlockEntity extends NetworkBlockEntity {
    public static final int RULES = 9;
    public static final int MAX_TARGET = 1_000_000_000;
    private static final int BATCH = 4096;            // largest single request
    private static final long RETRY_TICKS = 200;      // 10s backoff on a failed request

    private final GhostContainer filters = new GhostContainer(RULES, false, this::setChanged);
    private final int[] targets = new int[RULES];
    /**
     * Game time per rule before which no new request is made; 0 means no wait, and setTarget
     * resets it so a changed target is tried on the next pass.
     */
    private final long[] retryAt = new long[RULES];
    /**
     * Not saved, so every rule reads 0 after loading until the next check runs.
     */
    private final int[] ruleStates = new int[RULES]; // 0 ok, 1 crafting, 2 request failed

    public StockKeeperBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.STOCK_KEEPER_ENTITY.get(), pos, state);
    }

    public GhostContainer filters() { return filters; }
    public int target(int rule) { return targets[rule]; }
    public int ruleState(int rule) { return ruleStates[rule]; }

    public void setTarget(int rule, int target) {
        if (rule < 0 || rule >= RULES) return;
        targets[rule] = Math.max(0, Math.min(MAX_TARGET, target));
        retryAt[rule] = 0;
        setChanged();
    }

    /** One pass over all rules. */
    public void check(StorageNetwork network, long now) {
        for (int i = 0; i < RULES; i++) {
            ItemKey key = ItemKey.of(filters.getItem(i));
            // A rule with no filter or a zero target always reads as ok and never requests.
            if (key == null || targets[i] <= 0) { ruleStates[i] = 0; continue; }
            long crafting = network.craftingAmount(key);
            long have = network.count(key);
            // Crafting is checked before stock so a rule never starts a second request while one
            // is running.
            if (crafting > 0) { ruleStates[i] = 1; continue; }
            if (have >= targets[i]) { ruleStates[i] = 0; continue; }
            // During backoff, or when the network cannot start a job, the rule keeps its previous
            // state.
            if (now < retryAt[i] || !network.canStartJob()) continue;
            // Example: target 10000 and 3000 stored requests min(4096, 7000) = 4096.
            CraftingPlanner.Plan plan = network.request(key, Math.min(BATCH, targets[i] - have), "Stock Keeper");
            if (plan.ok()) {
                ruleStates[i] = 1;
            } else {
                ruleStates[i] = 2;
                retryAt[i] = now + RETRY_TICKS;
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        saveGhosts(tag, "filters", filters.items(), registries);
        tag.putIntArray("targets", targets);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadGhosts(tag, "filters", filters.items(), registries);
        int[] t = tag.getIntArray("targets");
        // A shorter saved array leaves the remaining targets as they were; a longer one is cut to
        // nine.
        System.arraycopy(t, 0, targets, 0, Math.min(t.length, RULES));
    }
}
