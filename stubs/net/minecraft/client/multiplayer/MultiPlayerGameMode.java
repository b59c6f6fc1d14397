// Stand-in for Minecraft's MultiPlayerGameMode: only what Grim Storage calls; the "packet" runs on the server menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A menu button press: the server menu's clickMenuButton, then its changes go to the client. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        if (minecraft.player == null) return;
        ServerPlayer sp = minecraft.player.serverPlayer();
        // Minecraft's server also checks spectator mode and stillValid first.
        if (sp.containerMenu.containerId == containerId && sp.containerMenu.clickMenuButton(sp, buttonId)) {
            sp.containerMenu.broadcastChanges();
        }
    }
}
