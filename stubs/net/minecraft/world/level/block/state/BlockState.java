// Stand-in for Minecraft's BlockState: only what Grim Storage calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A block with values for its properties. States are made once per block by its StateDefinition, so
 * {@code setValue} returns the shared instance and {@code ==} works as in Minecraft.
 */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag); }

    /**
     * Only Blocks.AIR counts here; Minecraft also treats cave air and void air as air.
     */
    public boolean isAir() { return block == Blocks.AIR; }

    public boolean hasBlockEntity() { return block instanceof EntityBlock; }

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("No property " + property + " on " + this);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        return hasProperty(property) ? Optional.of(getValue(property)) : Optional.empty();
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("No property " + property + " to set on " + this);
        if (!property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.getStateDefinition().get(next);
    }

    /**
     * Any non-air block that can occlude counts as a solid render here; Minecraft also needs its
     * occlusion shape to be a full cube.
     */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return !isAir() && block.properties.canOcclude; }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return !isAir() && block.properties.isRedstoneConductor.test(this, level, pos);
    }

    public boolean isSignalSource() { return block.isSignalSource(this); }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return block.getSignal(this, level, pos, direction);
    }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return block.getDirectSignal(this, level, pos, direction);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
                                           BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor, BlockPos fromPos, boolean moved) {
        block.neighborChanged(this, level, pos, neighbor, fromPos, moved);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("Block{" + block + "}");
        if (!values.isEmpty()) {
            s.append('[');
            values.forEach((p, v) -> s.append(p.getName()).append('=').append(name(p, v)).append(','));
            s.setCharAt(s.length() - 1, ']');
        }
        return s.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
}
