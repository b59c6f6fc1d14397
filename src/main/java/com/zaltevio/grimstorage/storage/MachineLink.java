package com.zaltevio.grimstorage.storage;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A link between the network and a machine: where to push pattern inputs, how to pull outputs back,
 * and what patterns it holds or has learned.
 */
public interface MachineLink {

    @Nullable IItemHandler machineInput();

    void pullOutputs(StorageNetwork net);

    List<ItemStack> cards();

    default List<Pattern> learnedPatterns() {
        return List.of();
    }

    boolean linkRemoved();

    /** How many patterns it has learned. */
    default int learnedCount() {
        return 0;
    }

    /** A pattern was just pushed into the machine through this link. */
    default void onSent(Pattern pattern) {
    }

    /** Fills a bulk amount into the machine; returns how much it took, or would take when simulating. */
    default long fillBulk(StorageNetwork net, BulkKey key, long amount, boolean simulate) {
        return 0;
    }

    /** What this machine is called, or null if unknown. */
    default @Nullable Component machineName() {
        return null;
    }
}
