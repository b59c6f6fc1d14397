// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with Minecraft's value writers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;

/** Reads and writes through the wrapped buffer (shared indices). */
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf writeVarInt(int v) { ByteBufCodecs.VAR_INT.encode(this, v); return this; }

    public int readVarInt() { return ByteBufCodecs.VAR_INT.decode(this); }

    public FriendlyByteBuf writeVarLong(long v) { ByteBufCodecs.VAR_LONG.encode(this, v); return this; }

    public long readVarLong() { return ByteBufCodecs.VAR_LONG.decode(this); }

    public FriendlyByteBuf writeUtf(String s) { ByteBufCodecs.STRING_UTF8.encode(this, s); return this; }

    public String readUtf() { return ByteBufCodecs.STRING_UTF8.decode(this); }

    public FriendlyByteBuf writeEnum(Enum<?> e) { return writeVarInt(e.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { BlockPos.STREAM_CODEC.encode(this, pos); return this; }

    public BlockPos readBlockPos() { return BlockPos.STREAM_CODEC.decode(this); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation rl) { ResourceLocation.STREAM_CODEC.encode(this, rl); return this; }

    public ResourceLocation readResourceLocation() { return ResourceLocation.STREAM_CODEC.decode(this); }
}
