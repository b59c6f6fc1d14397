/*
 * A block that can create a block entity from a supplied type, tick it on the server through the
 * Ticking interface, and open a menu on right-click once NetworkAccess.check passes. Both
 * placement and removal report the old and new state through NetworkMember.changed. Removal first
 * lets a DropsContents entity drop its items, but only when the block itself changes. A controller
 * that has no owner is bound to the player who placed it. On the client, three registered blocks
 * emit particles from a random uncovered face.
 */
package com.zaltevio.grimstorage.block;

import com.mojang.serialization.MapCodec;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.entity.ControllerBlockEntity;
import com.zaltevio.grimstorage.block.entity.DropsContents;
import com.zaltevio.grimstorage.block.entity.Ticking;
import com.zaltevio.grimstorage.storage.NetworkAccess;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * A network block that optionally hosts a ticking block entity (terminal, controller, bus, …). Most
 * logic lives in the block entity and its menu; this block routes use clicks and drops contents.
 */
public class NetworkDeviceBlock extends Block implements EntityBlock, NetworkMember {

    /** Runs on the server when a player right-clicks this block (used to open the matching menu). */
    @FunctionalInterface
    public interface Opener {
        /**
         * Called only on the logical server, after NetworkAccess.check has returned true for this
         * player and position.
         */
        void open(ServerPlayer player, BlockPos pos);
    }

    /** The block-entity type created and ticked, or {@code null} for a passive block. */
    @Nullable private final Supplier<? extends BlockEntityType<?>> type;
    /** The screen opener, or {@code null} for a block with no interactive menu. */
    @Nullable private final Opener opener;

    public NetworkDeviceBlock(BlockBehaviour.Properties props,
                              @Nullable Supplier<? extends BlockEntityType<?>> type,
                              @Nullable Opener opener) {
        super(props);
        this.type = type;
        this.opener = opener;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        // simpleCodec supplies only Properties, so the type supplier and the opener are captured
        // from this instance.
        return simpleCodec(p -> new NetworkDeviceBlock(p, type, opener));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A null type means no block entity; otherwise the supplier is resolved on each call
        // rather than in the constructor.
        return type == null ? null : type.get().create(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> blockEntityType) {
        // There is no ticker on the client or for passive blocks. The ticker ignores entities that
        // do not implement Ticking, so one lambda serves every type.
        if (level.isClientSide || type == null) return null;
        return (l, p, s, be) -> { if (be instanceof Ticking t) t.serverTick(); };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Blocks without an opener pass, so other interactions can handle the click.
        if (opener == null) return InteractionResult.PASS;
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            if (NetworkAccess.check(sp, level, pos)) {
                opener.open(sp, pos);
            }
        }
        // Reports success on both sides even when the access check fails, so the click is
        // consumed: SUCCESS on the client, CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A controller without an owner is bound to the player who placed it; fake players are skipped.
        if (!level.isClientSide && placer instanceof Player player && !(player instanceof FakePlayer)
                && level.getBlockEntity(pos) instanceof ControllerBlockEntity c && c.owner() == null) {
            c.setOwner(player);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        NetworkMember.changed(state, oldState);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The state.is check skips dropping when only state properties change on the same block.
        // The drop runs before super.onRemove, while the block entity can still be looked up.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof DropsContents d) d.dropContents(level, pos);
        NetworkMember.changed(state, newState);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only the controller, quantum link and void filter emit particles.
        boolean controller = this == Registration.CONTROLLER.get();
        boolean link = this == Registration.QUANTUM_LINK.get();
        boolean voids = this == Registration.VOID_FILTER.get();
        if (!controller && !link && !voids) return;
        // Spawn chance per animate tick is 1 in 3 for the controller and 1 in 2 for the other two
        // blocks.
        if (random.nextInt(controller ? 3 : 2) != 0) return;
        Direction side = Direction.getRandom(random);
        BlockPos out = pos.relative(side);
        if (level.getBlockState(out).isSolidRender(level, out)) return;  // skip faces covered by a solid block
        // Each coordinate sits 0.55 from the centre along the face normal, just outside the face,
        // and is jittered by up to 0.4 along the two axes parallel to the face. For example, side
        // UP gives y = posY + 1.05, while x and z spread over pos + 0.1 to pos + 0.9.
        double x = pos.getX() + 0.5 + side.getStepX() * 0.55 + (side.getStepX() == 0 ? random.nextDouble() * 0.8 - 0.4 : 0);
        double y = pos.getY() + 0.5 + side.getStepY() * 0.55 + (side.getStepY() == 0 ? random.nextDouble() * 0.8 - 0.4 : 0);
        double z = pos.getZ() + 0.5 + side.getStepZ() * 0.55 + (side.getStepZ() == 0 ? random.nextDouble() * 0.8 - 0.4 : 0);
        if (voids) {
            // The velocity arguments are twice the vector from the spawn point back to the block
            // centre.
            level.addParticle(ParticleTypes.PORTAL, x, y, z,
                    (pos.getX() + 0.5 - x) * 2.0, (pos.getY() + 0.5 - y) * 2.0, (pos.getZ() + 0.5 - z) * 2.0);
        } else if (link) {
            // Drifts slightly outward along the face normal and upward; on the up and down faces
            // the horizontal steps are zero, so the motion is purely upward.
            level.addParticle(ParticleTypes.REVERSE_PORTAL, x, y, z, side.getStepX() * 0.02, 0.02, side.getStepZ() * 0.02);
        } else {
            level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, side.getStepX() * 0.01, 0.015, side.getStepZ() * 0.01);
        }
    }
}
