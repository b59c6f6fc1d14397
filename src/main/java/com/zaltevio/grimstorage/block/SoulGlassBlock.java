/*
 * A transparent block with no block entity or inventory that counts as a network member. Placement
 * and removal each pass the old and new states to NetworkMember.changed so the network can react
 * to the block joining or leaving.
 */
package com.zaltevio.grimstorage.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Transparent glass network member. It has no inventory or worker; it only joins the network
 * through its block position.
 */
public class SoulGlassBlock extends TransparentBlock implements NetworkMember {
    public static final MapCodec<SoulGlassBlock> CODEC = simpleCodec(SoulGlassBlock::new);

    public SoulGlassBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends TransparentBlock> codec() { return CODEC; }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        NetworkMember.changed(state, oldState);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The network is notified before super.onRemove, in the same order as NetworkDeviceBlock.
        NetworkMember.changed(state, newState);
        super.onRemove(state, level, pos, newState, moved);
    }
}
