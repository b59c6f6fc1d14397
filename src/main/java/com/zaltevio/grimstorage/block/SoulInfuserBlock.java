/*
 * Ties a standalone machine block to its block entity without joining any network. The block only
 * ticks on the server, opens the menu from the server side, and on removal asks the block entity
 * to drop its items before the entity goes away.
 */
package com.zaltevio.grimstorage.block;

import com.mojang.serialization.MapCodec;
import com.zaltevio.grimstorage.block.entity.DropsContents;
import com.zaltevio.grimstorage.block.entity.SoulInfuserBlockEntity;
import com.zaltevio.grimstorage.block.entity.Ticking;
import com.zaltevio.grimstorage.menu.Menus;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Soul Infuser: a machine on its own, not a network member. Its block entity does the infusing; use
 * opens its menu, and breaking it drops its items.
 */
public class SoulInfuserBlock extends Block implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, matching the single-argument
     * constructor.
     */
    public static final MapCodec<SoulInfuserBlock> CODEC = simpleCodec(SoulInfuserBlock::new);

    public SoulInfuserBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoulInfuserBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> blockEntityType) {
        if (level.isClientSide) return null;
        // The ticker is handed out for any block entity type and acts only on entities
        // implementing Ticking; the client gets null, so no ticking happens there.
        return (l, p, s, be) -> { if (be instanceof Ticking t) t.serverTick(); };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // SUCCESS on the client swings the hand, and CONSUME on the server ends the interaction
        // after the menu opens.
        if (!level.isClientSide && player instanceof ServerPlayer sp) Menus.openInfuser(sp, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Replacing the block with another block drops the contents, while a state change that
        // keeps this block does not. This runs before super.onRemove, which removes the block
        // entity the drop reads from.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof DropsContents d) d.dropContents(level, pos);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
