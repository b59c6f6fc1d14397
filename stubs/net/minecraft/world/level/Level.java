// Stand-in for Minecraft's Level (with NeoForge's capability lookups): only what Grim Storage and the host call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * Block states and block entities in maps, all loaded. {@link #setBlock} runs Minecraft's order (old state's
 * onRemove, block entity kept / created, onPlace, neighbours told); items dropped into the level land in
 * {@link #drops}.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Item stacks dropped into this level (broken blocks, thrown items), oldest first. */
    public final List<ItemStack> drops = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public abstract RegistryAccess registryAccess();

    public abstract RecipeManager getRecipeManager();

    public FeatureFlagSet enabledFeatures() {
        return FeatureFlags.DEFAULT_FLAGS;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    /**
     * Sets the state: the old state's onRemove (its default removes a block entity of another block), the block
     * entity kept for a new state of the same block or made by EntityBlock.newBlockEntity (then onLoad), then
     * the new state's onPlace and, with flag 1, neighborChanged on the six neighbours.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        boolean sameBlock = old.getBlock() == state.getBlock();
        old.onRemove(this, pos, state, false);
        if (!sameBlock) removeBlockEntity(pos);
        BlockEntity be = blockEntities.get(pos);
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock entityBlock && getBlockState(pos) == state) {
            be = entityBlock.newBlockEntity(pos, state);
            if (be != null) {
                be.setLevel(this);
                blockEntities.put(pos, be);
                be.onLoad();
            }
        }
        invalidateCapabilities(pos);
        state.onPlace(this, pos, old, false);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    /** Breaks the block; with {@code drop} the block's item lands in {@link #drops}. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) dropItem(new ItemStack(state.getBlock()));
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Adds a stack to {@link #drops} (server side only, as item entities are). */
    public void dropItem(ItemStack stack) {
        if (!isClientSide && !stack.isEmpty()) drops.add(stack);
    }

    public void updateNeighborsAt(BlockPos pos, Block source) {
        for (Direction d : Direction.values()) neighborChanged(pos.relative(d), source, pos);
    }

    public void neighborChanged(BlockPos pos, Block source, BlockPos fromPos) {
        if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, source, fromPos, false);
    }

    /** The signal the block at {@code pos} sends out through its {@code dir} side, strong power included. */
    public int getSignal(BlockPos pos, Direction dir) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, dir);
        if (!state.isRedstoneConductor(this, pos)) return signal;
        for (Direction d : Direction.values())
            signal = Math.max(signal, getBlockState(pos.relative(d)).getDirectSignal(this, pos.relative(d), d));
        return signal;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true;
        return false;
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, @Nullable C context) {
        return cap.getCapability(this, pos, null, null, context);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, @Nullable BlockState state,
                                  @Nullable BlockEntity blockEntity, @Nullable C context) {
        return cap.getCapability(this, pos, state, blockEntity, context);
    }

    /** Capabilities are looked up afresh on every call here, so there is nothing cached to drop. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
                          float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Walks the ray in small steps and stops at the first block that is not air. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(d.x * d.x + d.y * d.y + d.z * d.z) / 0.02));
        BlockPos prev = floor(from);
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(d.scale(i / (double) steps));
            BlockPos pos = floor(at);
            if (!getBlockState(pos).isAir()) {
                Direction face = Direction.UP;
                for (Direction side : Direction.values()) if (pos.relative(side).equals(prev)) face = side;
                return new BlockHitResult(at, face, pos, false);
            }
            prev = pos;
        }
        return BlockHitResult.miss(to, Direction.UP, floor(to));
    }

    private static BlockPos floor(Vec3 v) {
        return new BlockPos((int) Math.floor(v.x), (int) Math.floor(v.y), (int) Math.floor(v.z));
    }

    /** Runs the ticker EntityBlock.getTicker gives for every block entity (server levels, each tick). */
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (!be.isRemoved() && be.getBlockState().getBlock() instanceof EntityBlock block) tick(block, be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock block, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, be.getBlockState(), (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
    }
}
