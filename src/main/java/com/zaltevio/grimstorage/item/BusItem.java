/*
 * Lets the bus item add an import or export bus to the clicked face of a cable instead of placing
 * a block; any other target falls through to normal block placement. The face's side must be NONE.
 * On the server, the player must also pass NetworkAccess, and the cable must carry a
 * CableBusBlockEntity. The side state is set first, then the entity gets the bus, the position's
 * capabilities are invalidated and NetworkManager is marked dirty.
 */
package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.block.CableBlock;
import com.zaltevio.grimstorage.block.entity.CableBusBlockEntity;
import com.zaltevio.grimstorage.storage.NetworkAccess;
import com.zaltevio.grimstorage.storage.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The item of the import and export bus blocks. On a plain face of a cable it adds a bus part to that
 * face instead of placing the block.
 */
public class BusItem extends BlockItem {
    private final boolean export;

    public BusItem(Block block, boolean export, Item.Properties props) {
        super(block, props);
        this.export = export;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CableBlock)) return super.useOn(ctx);
        Direction face = ctx.getClickedFace();
        Player player = ctx.getPlayer();
        // Any side value other than NONE already fills the face, so the use fails on both sides
        // and changes nothing.
        if (state.getValue(CableBlock.SIDES.get(face)) != CableBlock.Side.NONE) return InteractionResult.FAIL;
        if (!level.isClientSide) {
            // Since && binds tighter than ||, a use without a player skips the access check, but
            // every use still needs the bus block entity.
            if (player != null && !NetworkAccess.check(player, level, pos)
                    || !(level.getBlockEntity(pos) instanceof CableBusBlockEntity)) return InteractionResult.FAIL;
            level.setBlock(pos, state.setValue(CableBlock.SIDES.get(face),
                    export ? CableBlock.Side.EXPORT : CableBlock.Side.IMPORT), Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof CableBusBlockEntity be) be.addBus(face, export);
            level.invalidateCapabilities(pos);
            NetworkManager.markDirty();
            level.playSound(null, pos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.8F, 1.0F);
            // Only a creative player keeps the item; a use with no player still consumes one.
            if (player == null || !player.isCreative()) ctx.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
