// Stand-in for Minecraft's BlockItem: only what Grim Storage calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** The item of a block; using it on a face places the block. */
public class BlockItem extends Item {
    /** Each block's item, filled as block items are made. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override
    public String getDescriptionId() { return block.getDescriptionId(); }

    @Override
    public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    /**
     * Places the block where the context says. The client side only checks; the server posts the cancellable
     * EntityPlaceEvent, sets the block, calls {@code setPlacedBy} and uses up one item unless creative.
     */
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = context.canPlace() ? block.getStateForPlacement(context) : null;
        if (state == null) return InteractionResult.FAIL;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        BlockState against = level.getBlockState(pos.relative(context.getClickedFace().getOpposite()));
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, against, player)).isCanceled()
                || !level.setBlock(pos, state, Block.UPDATE_ALL)) return InteractionResult.FAIL;
        ItemStack stack = context.getItemInHand();
        block.setPlacedBy(level, pos, state, player, stack);
        if (player == null || !player.isCreative()) stack.shrink(1);
        return InteractionResult.CONSUME;
    }
}
