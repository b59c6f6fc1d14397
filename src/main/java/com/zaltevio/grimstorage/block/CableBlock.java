package com.zaltevio.grimstorage.block;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.entity.BusLogic;
import com.zaltevio.grimstorage.block.entity.CableBusBlockEntity;
import com.zaltevio.grimstorage.item.SoulWrenchItem;
import com.zaltevio.grimstorage.menu.Menus;
import com.zaltevio.grimstorage.storage.NetworkAccess;
import com.zaltevio.grimstorage.storage.NetworkManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The soul cable. Each face is plain (joins a neighbouring member), cut (never joins) or holds an
 * import or export bus part, whose logic lives in the cable's {@link CableBusBlockEntity}. Using a bus
 * part opens its menu; breaking the cable drops the parts and their upgrades.
 */
public class CableBlock extends NetworkDeviceBlock {

    public enum Side implements StringRepresentable {
        NONE, CUT, IMPORT, EXPORT;

        public boolean bus() { return this == IMPORT || this == EXPORT; }

        @Override
        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    public static final Map<Direction, EnumProperty<Side>> SIDES;
    static {
        Map<Direction, EnumProperty<Side>> sides = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) sides.put(d, EnumProperty.create(d.getSerializedName(), Side.class));
        SIDES = Collections.unmodifiableMap(sides);
    }

    /** The core spans 5/16..11/16 on each axis; a bus plate reaches 5/16 into the block from its face. */
    private static final double CORE_MIN = 5 / 16.0, CORE_MAX = 11 / 16.0, PLATE = 5 / 16.0;

    public CableBlock(BlockBehaviour.Properties props) {
        super(props, Registration.CABLE_BUS_ENTITY, null);
        BlockState state = stateDefinition.any();
        for (EnumProperty<Side> p : SIDES.values()) state = state.setValue(p, Side.NONE);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (EnumProperty<Side> p : SIDES.values()) builder.add(p);
    }

    /** Only plain faces join: a cut face never does, and a face holding a bus is taken by the part. */
    @Override
    public boolean connectsTo(BlockState state, Direction side) {
        return state.getValue(SIDES.get(side)) == Side.NONE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        Direction side = busAt(state, pos, hit.getLocation());
        if (side == null) return InteractionResult.PASS;
        if (!level.isClientSide && player instanceof ServerPlayer sp && NetworkAccess.check(sp, level, pos))
            Menus.openCableBus(sp, pos, side);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** A held Soul Wrench edits the cable instead of opening a part's menu. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return stack.getItem() instanceof SoulWrenchItem ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from,
                                   boolean moved) {
        super.neighborChanged(state, level, pos, block, from, moved);
        if (level.getBlockEntity(pos) instanceof CableBusBlockEntity be) be.wake();
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CableBusBlockEntity be) {
            for (Direction d : Direction.values()) dropPart(level, pos, be, d, true);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    /** The face whose bus part the point {@code hit} lies on, or null. */
    @Nullable
    public static Direction busAt(BlockState state, BlockPos pos, Vec3 hit) {
        if (!(state.getBlock() instanceof CableBlock)) return null;
        for (Direction d : Direction.values()) {
            if (state.getValue(SIDES.get(d)).bus() && depth(pos, hit, d) <= PLATE + 1e-4) return d;
        }
        return null;
    }

    /** The arm (the part between the core and a face) the point {@code hit} lies on, or null. */
    @Nullable
    public static Direction armAt(BlockState state, BlockPos pos, Vec3 hit) {
        Direction arm = null;
        for (Direction d : Direction.values()) {
            if (depth(pos, hit, d) < CORE_MIN - 1e-4) {
                if (arm != null) return null;     // outside the core on two axes: no arm there
                arm = d;
            }
        }
        return arm;
    }

    /** How far {@code hit} lies inside the block from face {@code d}: 0 on that face, 1 on the opposite. */
    private static double depth(BlockPos pos, Vec3 hit, Direction d) {
        double c = Math.abs(d.getStepX()) * (hit.x - pos.getX()) + Math.abs(d.getStepY()) * (hit.y - pos.getY())
                + Math.abs(d.getStepZ()) * (hit.z - pos.getZ());
        return d.getStepX() + d.getStepY() + d.getStepZ() > 0 ? 1 - c : c;
    }

    /** Takes the bus part off a face, dropping its upgrades and, with {@code drop}, the bus itself. */
    public static void removeBus(Level level, BlockPos pos, Direction side, boolean drop) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CableBlock) || !(level.getBlockEntity(pos) instanceof CableBusBlockEntity be)
                || be.part(side) == null) return;
        dropPart(level, pos, be, side, drop);
        be.removeBus(side);
        level.setBlock(pos, state.setValue(SIDES.get(side), Side.NONE), Block.UPDATE_ALL);
        level.invalidateCapabilities(pos);
        NetworkManager.markDirty();
    }

    /** Cuts a plain face or joins a cut one; a face holding a bus loses it and is cut. True when now cut. */
    public static boolean toggleSide(Level level, BlockPos pos, Direction side) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CableBlock)) return false;
        Side now = state.getValue(SIDES.get(side));
        if (now.bus()) {
            removeBus(level, pos, side, true);
            state = level.getBlockState(pos);
        }
        boolean cut = now != Side.CUT;
        level.setBlock(pos, state.setValue(SIDES.get(side), cut ? Side.CUT : Side.NONE), Block.UPDATE_ALL);
        NetworkManager.markDirty();
        return cut;
    }

    private static void dropPart(Level level, BlockPos pos, CableBusBlockEntity be, Direction side, boolean withBus) {
        BusLogic bus = be.part(side);
        if (bus == null || level.isClientSide) return;
        for (ItemStack st : bus.takeUpgrades()) drop(level, pos, st);
        if (withBus) drop(level, pos, new ItemStack(bus.isExport()
                ? Registration.EXPORT_BUS_ITEM.get() : Registration.IMPORT_BUS_ITEM.get()));
    }

    private static void drop(Level level, BlockPos pos, ItemStack stack) {
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
    }
}
