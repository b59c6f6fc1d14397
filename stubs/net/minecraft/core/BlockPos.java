// Stand-in for Minecraft's BlockPos: an immutable block position.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.List;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public final class BlockPos {
    /** As three ints (an int array in NBT). */
    public static final Codec<BlockPos> CODEC = Codec.of(p -> DataResult.success(new int[]{p.x, p.y, p.z}),
            d -> d instanceof List<?> l && l.size() == 3
                    ? DataResult.success(new BlockPos(((Number) l.get(0)).intValue(), ((Number) l.get(1)).intValue(), ((Number) l.get(2)).intValue()))
                    : DataResult.error(() -> "Not a position: " + d));
    /**
     * Writes three ints, unlike Minecraft, which sends the position packed into one long.
     */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (b, p) -> b.writeInt(p.x).writeInt(p.y).writeInt(p.z), b -> new BlockPos(b.readInt(), b.readInt(), b.readInt()));

    private final int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public BlockPos offset(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz); }

    public BlockPos relative(Direction d) { return relative(d, 1); }

    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }

    public BlockPos above() { return offset(0, 1, 0); }

    public BlockPos below() { return offset(0, -1, 0); }

    public double distSqr(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 getCenter() { return new Vec3(x + 0.5, y + 0.5, z + 0.5); }

    public BlockPos immutable() { return this; }

    public String toShortString() { return x + ", " + y + ", " + z; }

    @Override public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
