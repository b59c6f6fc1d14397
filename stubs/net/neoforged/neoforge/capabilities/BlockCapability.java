// Stand-in for NeoForge's BlockCapability: only what Grim Storage and the host call.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block capability, one per name. Keeps the providers that {@link RegisterCapabilitiesEvent} registered, per
 * block entity type, and asks them in registration order; the first non-null answer wins.
 */
public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> BY_NAME = new HashMap<>();

    final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new HashMap<>();

    private BlockCapability() {}

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass,
            Class<C> contextClass) {
        return (BlockCapability<T, C>) BY_NAME.computeIfAbsent(name, n -> new BlockCapability<>());
    }

    /** A capability asked through a side ({@code null} = no particular side). */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    /** The capability at {@code pos}: state and block entity are read from the level when not given. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity,
            C context) {
        if (blockEntity == null) blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null || blockEntity.isRemoved()) return null;
        for (ICapabilityProvider<BlockEntity, C, T> p : providers.getOrDefault(blockEntity.getType(), List.of())) {
            T found = p.getCapability(blockEntity, context);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        providers.computeIfAbsent(type, t -> new ArrayList<>())
                .add((ICapabilityProvider<BlockEntity, C, T>) (ICapabilityProvider<?, C, T>) provider);
    }
}
