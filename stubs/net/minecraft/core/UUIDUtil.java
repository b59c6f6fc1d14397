// Stand-in for Minecraft's UUIDUtil: codecs for UUIDs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {}

    /** As four ints (an int array in NBT, as CompoundTag.putUUID keeps it). */
    public static final Codec<UUID> CODEC = Codec.of(id -> {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return DataResult.success(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }, d -> {
        if (!(d instanceof List<?> a) || a.size() != 4) return DataResult.error(() -> "Not a UUID: " + d);
        int[] x = a.stream().mapToInt(n -> ((Number) n).intValue()).toArray();
        return DataResult.success(new UUID((long) x[0] << 32 | x[1] & 0xFFFFFFFFL, (long) x[2] << 32 | x[3] & 0xFFFFFFFFL));
    });
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (b, id) -> b.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()),
            b -> new UUID(b.readLong(), b.readLong()));
}
