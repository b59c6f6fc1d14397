// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: sets one slot of the client's open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements Packet<Object> {
    private final int containerId, stateId, slot;
    private final ItemStack item;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.item = item.copy();
    }

    public int getContainerId() { return containerId; }

    public int getStateId() { return stateId; }

    public int getSlot() { return slot; }

    public ItemStack getItem() { return item; }
}
