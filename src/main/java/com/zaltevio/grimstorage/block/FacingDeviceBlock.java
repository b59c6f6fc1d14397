/*
 * Defines two concrete facing variants under one abstract base. They differ only in which vanilla
 * direction property they register and how placement picks its value. Each adds FACING in
 * createBlockStateDefinition, which the Block constructor runs before the subclass constructor
 * body, so registerDefaultState can then set FACING on stateDefinition.any(). BusBlock extends the
 * six-way variant and reads its FACING to decide which side joins the network.
 */
package com.zaltevio.grimstorage.block;

import com.zaltevio.grimstorage.item.SoulWrenchItem;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A network device with a "facing" property, set on placement and turned by the Soul Wrench (a held
 * Soul Wrench skips the menu so its rotation runs).
 */
public abstract class FacingDeviceBlock extends NetworkDeviceBlock {

    protected FacingDeviceBlock(BlockBehaviour.Properties props, @Nullable Supplier<? extends BlockEntityType<?>> type,
                                @Nullable Opener opener) {
        super(props, type, opener);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // SKIP_DEFAULT_BLOCK_INTERACTION bypasses the block's own use path, the one that would
        // open the menu, so the wrench item's use handler gets the click; every other item falls
        // through to NetworkDeviceBlock's handling.
        return stack.getItem() instanceof SoulWrenchItem ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /** Four-way, turned toward the player who placed it (drive, terminal). */
    public static class Horizontal extends FacingDeviceBlock {
        public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

        public Horizontal(BlockBehaviour.Properties props, @Nullable Supplier<? extends BlockEntityType<?>> type,
                          @Nullable Opener opener) {
            super(props, type, opener);
            // FACING exists only in this subclass's builder, so the default must set it here;
            // north holds until placement overrides it.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // getHorizontalDirection is where the player looks, so its opposite turns the front
            // toward them: a player looking north places a drive facing south.
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        }
    }

    /** Six-way, pointing at the block it was placed against (the processing interface's machine). */
    public static class All extends FacingDeviceBlock {
        public static final DirectionProperty FACING = BlockStateProperties.FACING;

        public All(BlockBehaviour.Properties props, @Nullable Supplier<? extends BlockEntityType<?>> type,
                   @Nullable Opener opener) {
            super(props, type, opener);
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // getClickedFace is the face of the block clicked against, so its opposite points back
            // into that block: clicking the top face of stone gives FACING DOWN, toward the stone.
            return defaultBlockState().setValue(FACING, ctx.getClickedFace().getOpposite());
        }
    }
}
