package com.zaltevio.grimstorage.block;

import com.zaltevio.grimstorage.storage.NetworkManager;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block that forms part of a storage network and connects to neighbouring member blocks.
 */
public interface NetworkMember {

    /** Whether this block connects out of {@code side}. */
    default boolean connectsTo(BlockState state, Direction side) { return true; }

    /** Whether two member blocks connect across a shared {@code side}. */
    static boolean linked(BlockState self, Direction side, BlockState other) {
        return self.getBlock() instanceof NetworkMember a && other.getBlock() instanceof NetworkMember b
                && a.connectsTo(self, side) && b.connectsTo(other, side.getOpposite());
    }

    /** Marks the networks dirty when a member block was added or removed. */
    static void changed(BlockState state, BlockState other) {
        if (!state.is(other.getBlock())) NetworkManager.markDirty();
    }
}
