// Stand-in for NeoForge's BlockCapabilityCache: only what Grim Storage calls.
package net.neoforged.neoforge.capabilities;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Looks the capability up afresh on each call while {@code isValid} holds (always current, never stale). */
public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final BooleanSupplier isValid;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid) {
        this.capability = capability;
        this.level = level;
        this.pos = pos;
        this.context = context;
        this.isValid = isValid;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level,
            BlockPos pos, C context, BooleanSupplier isValid, Runnable invalidationListener) {
        // The invalidation listener is dropped because this stub never caches, whereas NeoForge's
        // cache calls it when the capability may change.
        return new BlockCapabilityCache<>(capability, level, pos, context, isValid);
    }

    @Nullable
    public T getCapability() {
        return isValid.getAsBoolean() ? capability.getCapability(level, pos, null, null, context) : null;
    }
}
