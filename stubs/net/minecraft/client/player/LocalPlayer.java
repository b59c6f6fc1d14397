// Stand-in for Minecraft's LocalPlayer: only what Grim Storage, the screens and the host call.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/**
 * The client's copy of a server player: its own inventory (the server player copies its own into it after each
 * action and tick) and its own client menu. Clicks and closing go to both sides, as their packets would.
 */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public final ClientPacketListener connection = new ClientPacketListener();
    private final ServerPlayer serverPlayer;
    private boolean closing;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public ClientLevel clientLevel() {
        return (ClientLevel) level();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    public boolean hasPermissions(int level) {
        return serverPlayer.hasPermissions(level);
    }

    /** Host: follows the server player into another level (and the client's level with it). */
    public void moveTo(ClientLevel level) {
        setLevel(level);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == this) mc.level = level;
    }

    /** A slot click: the client menu predicts it, then the server menu runs it and broadcasts its state back. */
    public void handleContainerClick(int slotId, int button, ClickType type) {
        AbstractContainerMenu menu = containerMenu;
        menu.clicked(slotId, button, type, this);
        AbstractContainerMenu server = serverPlayer.containerMenu;
        if (server.containerId == menu.containerId) {
            server.clicked(slotId, button, type, serverPlayer);
            server.broadcastChanges();
        }
        serverPlayer.syncClient();
    }

    /** Closes the menu on both sides. */
    @Override
    public void closeContainer() {
        serverPlayer.doCloseContainer();
        clientSideCloseContainer();
    }

    /** The client half of closing: the client menu's removed, and its screen closes if it is open. */
    public void clientSideCloseContainer() {
        if (closing) return;
        closing = true;
        try {
            AbstractContainerMenu menu = containerMenu;
            if (menu != inventoryMenu) menu.removed(this);
            super.closeContainer();
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == this && mc.screen instanceof AbstractContainerScreen<?> screen && screen.getMenu() == menu)
                mc.setScreen(null);
        } finally {
            closing = false;
        }
    }
}
