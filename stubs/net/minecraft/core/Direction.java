// Stand-in for Minecraft's Direction: the six faces of a block.
package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x, y, z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() { return x; }

    public int getStepY() { return y; }

    public int getStepZ() { return z; }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    public Axis getAxis() { return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z; }

    /** Turned a quarter clockwise seen from above (horizontal directions only). */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("No clockwise of " + this);
        };
    }

    public static Direction getRandom(RandomSource random) { return values()[random.nextInt(6)]; }

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    @Override public String getSerializedName() { return getName(); }

    @Override public String toString() { return getName(); }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }
    }
}
