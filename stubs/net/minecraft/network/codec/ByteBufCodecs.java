// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values, lists and optionals.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, s) -> writeUtf(b, s, maxLength), b -> readUtf(b, maxLength));
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() { return list(Integer.MAX_VALUE); }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return codec -> StreamCodec.of((b, l) -> {
            if (l.size() > max) throw new IllegalArgumentException("List too long: " + l.size() + " > " + max);
            writeVarInt(b, l.size());
            l.forEach(v -> codec.encode(b, v));
        }, b -> {
            int n = readVarInt(b);
            if (n > max) throw new IllegalArgumentException("List too long: " + n + " > " + max);
            List<V> l = new ArrayList<>(n);
            for (int i = 0; i < n; i++) l.add(codec.decode(b));
            return l;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((b, o) -> {
            b.writeBoolean(o.isPresent());
            o.ifPresent(v -> codec.encode(b, v));
        }, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    static void writeVarInt(ByteBuf b, int v) {
        while ((v & ~0x7F) != 0) { b.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        b.writeByte(v);
    }

    static int readVarInt(ByteBuf b) {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt longer than 5 bytes");
            byte x = b.readByte();
            v |= (x & 0x7F) << shift;
            if ((x & 0x80) == 0) return v;
        }
    }

    static void writeVarLong(ByteBuf b, long v) {
        while ((v & ~0x7FL) != 0) { b.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        b.writeByte((int) v);
    }

    static long readVarLong(ByteBuf b) {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalArgumentException("VarLong longer than 10 bytes");
            byte x = b.readByte();
            v |= (long) (x & 0x7F) << shift;
            if ((x & 0x80) == 0) return v;
        }
    }

    static void writeUtf(ByteBuf b, String s, int max) {
        // Throws IllegalArgumentException rather than the EncoderException Minecraft raises, and
        // the UTF-8 byte count is not checked against a byte maximum as Minecraft does.
        if (s.length() > max) throw new IllegalArgumentException("String too long: " + s.length() + " > " + max);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b, bytes.length);
        b.writeBytes(bytes);
    }

    static String readUtf(ByteBuf b, int max) {
        int n = readVarInt(b);
        // The byte count is not bounded before allocating here, unlike Minecraft, which rejects a
        // negative length or one over its byte maximum with a DecoderException before reading any
        // bytes.
        byte[] bytes = new byte[n];
        b.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > max) throw new IllegalArgumentException("String too long: " + s.length() + " > " + max);
        return s;
    }
}
