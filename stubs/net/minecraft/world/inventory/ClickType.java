// Stand-in for Minecraft's ClickType: only what Grim Storage and the host call.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, PICKUP_ALL
}
