// Stand-in for NeoForge's PacketDistributor: only what Grim Storage calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Delivers payloads in process, as an integrated server does: each is encoded with its type's stream codec,
 * decoded again and handed to the other side's handler at once.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** From the client's player to its server player. */
    public static void sendToServer(CustomPacketPayload payload) {
        var client = Minecraft.getInstance().player;
        if (client == null) throw new IllegalStateException("No client player to send " + payload.type().id());
        deliver(payload, true, client.serverPlayer());
    }

    /** To the player's client, when that player is the client's current player (no other client runs here). */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        var client = Minecraft.getInstance().player;
        if (client != null && client == player.clientPlayer()) deliver(payload, false, client);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        var reg = (PayloadRegistrar.Registered<T>) PayloadRegistrar.find(payload.type(), toServer);
        if (reg == null) throw new IllegalStateException("Payload not registered for this direction: " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.level().registryAccess());
        try {
            reg.codec().encode(buf, (T) payload);
            T copy = reg.codec().decode(buf);
            reg.handler().handle(copy, () -> receiver);
        } finally {
            buf.release();
        }
    }
}
