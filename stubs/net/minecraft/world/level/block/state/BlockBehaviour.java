// Stand-in for Minecraft's BlockBehaviour: only what Grim Storage calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The overridable behaviour of a block. BlockState (same package) calls these protected hooks for the
 * host, as Minecraft's state does.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected abstract MapCodec<? extends Block> codec();

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    /** Removes the block entity when the block itself changes, as Minecraft's default does. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos fromPos,
                                   boolean movedByPiston) {}

    protected boolean isSignalSource(BlockState state) { return false; }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A value);
    }

    /** Block settings: occlusion and redstone conduction are read back; the rest only matter for drawing and mining. */
    public static class Properties {
        boolean canOcclude = true;
        /**
         * Every block conducts redstone by default here; Minecraft's default conducts only where
         * the state's collision shape is a full block.
         */
        StatePredicate isRedstoneConductor = (s, l, p) -> true;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { return this; }
        public Properties instrument(NoteBlockInstrument value) { return this; }
        public Properties requiresCorrectToolForDrops() { return this; }
        /**
         * Both values are ignored here, whereas Minecraft stores them as the block's hardness and
         * explosion resistance.
         */
        public Properties strength(float destroy, float resistance) { return this; }
        public Properties strength(float both) { return this; }
        public Properties sound(SoundType sound) { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties forceSolidOn() { return this; }
        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> p) { return this; }
        public Properties isRedstoneConductor(StatePredicate p) { isRedstoneConductor = p; return this; }
        public Properties isSuffocating(StatePredicate p) { return this; }
        public Properties isViewBlocking(StatePredicate p) { return this; }
    }
}
