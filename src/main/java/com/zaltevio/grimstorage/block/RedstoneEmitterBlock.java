/*
 * Makes a network device block act as a redstone power source: it always reports itself as a
 * signal source, accepts redstone connections from any side (or none), and takes its output
 * strength from the block entity at its own position.
 */
package com.zaltevio.grimstorage.block;

import com.zaltevio.grimstorage.block.entity.RedstoneEmitterBlockEntity;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A network device that outputs a full redstone signal while its block entity is emitting.
 */
public class RedstoneEmitterBlock extends NetworkDeviceBlock {

    public RedstoneEmitterBlock(BlockBehaviour.Properties props, Supplier<? extends BlockEntityType<?>> type,
                                Opener opener) {
        super(props, type, opener);
    }

    @Override
    protected boolean isSignalSource(BlockState state) { return true; }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        // Output is all-or-nothing and ignores the direction: 15 only when the entity here is a
        // RedstoneEmitterBlockEntity whose emitting() is true, otherwise 0, which includes the
        // case where no block entity is present.
        return level.getBlockEntity(pos) instanceof RedstoneEmitterBlockEntity e && e.emitting() ? 15 : 0;
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction dir) {
        return true;
    }
}
