package com.zaltevio.grimstorage.block;

import com.zaltevio.grimstorage.block.entity.BusBlockEntity;
import com.zaltevio.grimstorage.block.entity.MachineBusBlockEntity;
import com.zaltevio.grimstorage.item.NetworkWrenchItem;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A bus-like device (import/export, machine bus, chest link) pointing at the block it is attached
 * to. Neighbour changes wake the bus, or make a machine bus recheck its machine. A held Soul Wrench
 * (rotate) and, on the wireless ones, a held Network Wrench (bind) skip the menu.
 */
public class BusBlock extends FacingDeviceBlock.All {
    private final boolean wireless;

    public BusBlock(BlockBehaviour.Properties props, Supplier<? extends BlockEntityType<?>> type, Opener opener) {
        this(props, type, opener, false);
    }

    public BusBlock(BlockBehaviour.Properties props, Supplier<? extends BlockEntityType<?>> type, Opener opener,
                    boolean wireless) {
        super(props, type, opener);
        this.wireless = wireless;
    }

    /** A bus joins its network through its other sides, not through the block it faces. */
    @Override
    public boolean connectsTo(BlockState state, Direction side) {
        return side != state.getValue(FACING);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (wireless && stack.getItem() instanceof NetworkWrenchItem)
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from,
                                   boolean moved) {
        super.neighborChanged(state, level, pos, block, from, moved);
        if (level.getBlockEntity(pos) instanceof MachineBusBlockEntity m) m.neighborChanged(from);
        else if (level.getBlockEntity(pos) instanceof BusBlockEntity b) b.wake();
    }
}
