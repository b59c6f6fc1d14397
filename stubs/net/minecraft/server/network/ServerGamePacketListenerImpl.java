// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what Grim Storage calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A server player's connection: packets are applied to the player's client side at once. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundContainerSetSlotPacket p) {
            AbstractContainerMenu menu = player.clientPlayer().containerMenu;
            if (menu.containerId == p.getContainerId()) menu.setItem(p.getSlot(), p.getStateId(), p.getItem().copy());
        }
    }
}
