package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.block.CableBlock;
import com.zaltevio.grimstorage.block.NetworkMember;
import com.zaltevio.grimstorage.storage.NetworkAccess;
import com.zaltevio.grimstorage.storage.NetworkManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Wiring tool:
 * <ul>
 *   <li>on a <b>bus</b> of a cable: remove that bus</li>
 *   <li>on an <b>arm</b> or face of a cable: toggle the connection on that side</li>
 *   <li>on any other block with a "facing" property: rotate it</li>
 *   <li>sneak while aiming at a grimstorage block to pick it up</li>
 * </ul>
 */
public class SoulWrenchItem extends Item {
    public SoulWrenchItem(Properties props) {
        super(props.stacksTo(1));
    }

    private static boolean ours(BlockState state) {
        return "grimstorage".equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace());
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = ctx.getPlayer();
        Direction face = ctx.getClickedFace();

        // You cannot rewire or pick up parts of a network you have no access to.
        if (player != null && (ours(state) || state.getBlock() instanceof CableBlock)
                && !NetworkAccess.check(player, level, pos)) {
            return InteractionResult.FAIL;
        }

        // Sneak + aim at grimstorage blocks to break them with drops.
        if (player != null && player.isShiftKeyDown() && ours(state)) {
            if (!level.isClientSide) level.destroyBlock(pos, true, player);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // 1) A cable has three controls on the same block:
        //    - aim over a bus: remove it (dropping it unless in creative)
        //    - aim over an arm: toggle that arm
        //    - otherwise: toggle the clicked face
        if (state.getBlock() instanceof CableBlock) {
            Direction bus = CableBlock.busAt(state, pos, ctx.getClickLocation());
            if (bus != null) {
                if (!level.isClientSide) CableBlock.removeBus(level, pos, bus, player == null || !player.isCreative());
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            Direction arm = CableBlock.armAt(state, pos, ctx.getClickLocation());
            Direction side = arm != null ? arm : face;
            if (!level.isClientSide) {
                boolean cut = CableBlock.toggleSide(level, pos, side);
                level.playSound(null, pos, cut ? SoundEvents.CHAIN_BREAK : SoundEvents.CHAIN_PLACE,
                        SoundSource.BLOCKS, 0.8F, 1.2F);
                if (player != null)
                    player.displayClientMessage(Component.translatable(cut ? "message.grimstorage.wrench.cut" : "message.grimstorage.wrench.joined",
                            Component.translatable("direction.grimstorage." + side.getSerializedName())), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // 2) Any other block: rotate its facing, if it has a usable one.
        BlockState turned = rotate(state, face);
        if (turned == null) return InteractionResult.PASS;
        if (!level.isClientSide) {
            level.setBlock(pos, turned, Block.UPDATE_ALL);
            level.invalidateCapabilities(pos);
            if (state.getBlock() instanceof NetworkMember)
                NetworkManager.markDirty();
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Turns the block's "facing" property toward the clicked face. Returns null for chests, beds,
     * doors and extended blocks, or when the first "facing" property can't take a new value.
     */
    static BlockState rotate(BlockState state, Direction face) {
        if (state.getBlock() instanceof ChestBlock
                || state.getBlock() instanceof BedBlock
                || state.getBlock() instanceof DoorBlock
                || state.getOptionalValue(BlockStateProperties.EXTENDED).orElse(false))
            return null;
        for (Property<?> property : state.getProperties()) {
            if (property instanceof DirectionProperty dirProp && property.getName().equals("facing")) {
                Direction now = state.getValue(dirProp);
                Direction want;
                if (dirProp.getPossibleValues().contains(Direction.UP)) {
                    // Six-way facing: face the clicked side, or flip if it already faces it.
                    want = face == now ? face.getOpposite() : face;
                } else if (face.getAxis().isHorizontal() && face != now) {
                    want = face;       // horizontal facing: face the clicked side
                } else {
                    want = now.getClockWise();
                }
                return dirProp.getPossibleValues().contains(want) && want != now
                        ? state.setValue(dirProp, want) : null;
            }
        }
        return null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.grimstorage.wrench.cable").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.grimstorage.wrench.bus").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.grimstorage.wrench.rotate").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.grimstorage.wrench.pickup").withStyle(ChatFormatting.DARK_GRAY));
    }
}
