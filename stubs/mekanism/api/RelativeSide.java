// Stand-in for Mekanism's RelativeSide: only what Grim Storage calls.
package mekanism.api;

import net.minecraft.core.Direction;

/** A block face relative to the block's front; left and right as seen by someone facing the front. */
public enum RelativeSide {
    FRONT, LEFT, RIGHT, BACK, TOP, BOTTOM;

    public static RelativeSide fromDirections(Direction front, Direction side) {
        if (side == front) return FRONT;
        if (side == front.getOpposite()) return BACK;
        if (front == Direction.UP || front == Direction.DOWN) {
            // No horizontal front to turn around: north counts as the top.
            return side == Direction.NORTH ? TOP : side == Direction.SOUTH ? BOTTOM
                    : side == Direction.EAST ? RIGHT : LEFT;
        }
        if (side == Direction.UP) return TOP;
        if (side == Direction.DOWN) return BOTTOM;
        return side == front.getClockWise() ? LEFT : RIGHT;
    }
}
