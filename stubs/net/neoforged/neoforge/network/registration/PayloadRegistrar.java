// Stand-in for NeoForge's PayloadRegistrar: only what Grim Storage and PacketDistributor call.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Keeps each payload type's stream codec and the handler of the side it is sent to. */
public class PayloadRegistrar {
    /** A registered payload type: its codec and its receiving side's handler. */
    public record Registered<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Registered<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Registered<?>> TO_CLIENT = new HashMap<>();

    /** Versions are not checked: both sides are the same process. */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(TO_SERVER, type, new Registered<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(TO_CLIENT, type, new Registered<>(codec, handler));
        return this;
    }

    private static void add(Map<ResourceLocation, Registered<?>> map, CustomPacketPayload.Type<?> type, Registered<?> r) {
        if (map.putIfAbsent(type.id(), r) != null) throw new IllegalStateException("Payload registered twice: " + type.id());
    }

    /** The registration of a payload type for the given direction, or null when it was never registered. */
    @Nullable
    public static Registered<?> find(CustomPacketPayload.Type<?> type, boolean toServer) {
        return (toServer ? TO_SERVER : TO_CLIENT).get(type.id());
    }
}
