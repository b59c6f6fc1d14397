// Stand-in for Minecraft's UseOnContext: only what Grim Storage calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** An item used on a block face. */
public class UseOnContext {
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.level(), player, hand, player.getItemInHand(hand), hitResult);
    }

    protected UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hit;
        this.itemStack = stack;
        this.level = level;
    }

    protected final BlockHitResult getHitResult() { return hitResult; }

    public BlockPos getClickedPos() { return hitResult.getBlockPos(); }

    public Direction getClickedFace() { return hitResult.getDirection(); }

    public Vec3 getClickLocation() { return hitResult.getLocation(); }

    public ItemStack getItemInHand() { return itemStack; }

    @Nullable
    public Player getPlayer() { return player; }

    public InteractionHand getHand() { return hand; }

    public Level getLevel() { return level; }

    /** The horizontal direction the player faces, from its yaw (0 = south, 90 = west). */
    public Direction getHorizontalDirection() {
        if (player == null) return Direction.NORTH;
        Direction[] byQuarter = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        return byQuarter[Math.floorMod(Math.round(player.getYRot() / 90.0F), 4)];
    }
}
