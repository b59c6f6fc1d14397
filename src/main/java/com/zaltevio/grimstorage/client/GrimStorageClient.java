/*
 * Wires up the client side of the mod: a config screen factory, one screen constructor per menu
 * type, two in-game key mappings, and game-bus listeners. init has to run before the mod-bus
 * registration events fire, or the screen and key listeners would miss them. After that, each
 * client tick polls the two keys and turns each pending press into a packet for the server.
 * MachineExport::register is hooked onto the game bus next to the tick handler.
 */
package com.zaltevio.grimstorage.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.net.Payloads;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side wiring.
 */
public final class GrimStorageClient {

    /** Dump the whole inventory into the network. */
    public static final KeyMapping DUMP_KEY = new KeyMapping(
        "key.grimstorage.dump",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_G,
        "key.categories.grimstorage");

    /** Open wireless access. */
    public static final KeyMapping WIRELESS_KEY = new KeyMapping(
        "key.grimstorage.wireless",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_Y,
        "key.categories.grimstorage");

    /**
     * Holds only static wiring and is never instantiated.
     */
    private GrimStorageClient() {
    }

    public static void init(IEventBus modBus, ModContainer container) {
        // The config button in the mod list opens NeoForge's generic ConfigurationScreen for this
        // container.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modBus.addListener(GrimStorageClient::screens);
        // The two static mappings get no input and do not appear in the controls menu unless they
        // are registered here. They are the same instances that tick polls.
        modBus.addListener((RegisterKeyMappingsEvent e) -> {
            e.register(DUMP_KEY);
            e.register(WIRELESS_KEY);
        });
        // Both handlers go on the game event bus rather than the mod bus passed in, because client
        // ticks are game events, not mod lifecycle events.
        NeoForge.EVENT_BUS.addListener(GrimStorageClient::tick);
        NeoForge.EVENT_BUS.addListener(MachineExport::register);
    }

    /**
     * Pairs each menu type from Registration with the screen the client builds when the server
     * opens that menu. A menu type missing here would have no screen on the client.
     */
    private static void screens(RegisterMenuScreensEvent e) {
        e.register(Registration.TERMINAL_MENU.get(),
            (menu, inventory, title) -> new TerminalScreen(menu, inventory, title));
        e.register(Registration.CONTROLLER_MENU.get(),
            (menu, inventory, title) -> new ControllerScreen(menu, inventory, title));
        e.register(Registration.DRIVE_MENU.get(),
            (menu, inventory, title) -> new SimpleScreens.Drive(menu, inventory, title));
        e.register(Registration.ASSEMBLER_MENU.get(),
            (menu, inventory, title) -> new SimpleScreens.Assembler(menu, inventory, title));
        e.register(Registration.PROCESSING_MENU.get(),
            (menu, inventory, title) -> new SimpleScreens.Processing(menu, inventory, title));
        e.register(Registration.FILTER_MENU.get(),
            (menu, inventory, title) -> new SimpleScreens.Filter(menu, inventory, title));
        e.register(Registration.BUS_MENU.get(),
            (menu, inventory, title) -> new BusScreen(menu, inventory, title));
        e.register(Registration.MACHINE_BUS_MENU.get(),
            (menu, inventory, title) -> new MachineBusScreen(menu, inventory, title));
        e.register(Registration.CHEST_LINK_MENU.get(),
            (menu, inventory, title) -> new ChestLinkScreen(menu, inventory, title));
        e.register(Registration.EMITTER_MENU.get(),
            (menu, inventory, title) -> new EmitterScreen(menu, inventory, title));
        e.register(Registration.STOCK_KEEPER_MENU.get(),
            (menu, inventory, title) -> new StockKeeperScreen(menu, inventory, title));
        e.register(Registration.INFUSER_MENU.get(),
            (menu, inventory, title) -> new SimpleScreens.Infuser(menu, inventory, title));
        e.register(Registration.RECIPE_CARD_MENU.get(),
            (menu, inventory, title) -> new SimpleScreens.RecipeCard(menu, inventory, title));
        e.register(Registration.PROCESSING_CARD_MENU.get(),
            (menu, inventory, title) -> new SimpleScreens.ProcessingCard(menu, inventory, title));
    }

    private static void tick(ClientTickEvent.Post e) {
        // consumeClick takes one queued press per call, so the loop sends one packet per press
        // since the last tick. Presses made while a screen is open or before the player exists are
        // still consumed, so they are dropped rather than replayed later.
        while (DUMP_KEY.consumeClick()) {
            // only dump with the player loaded and no GUI in the way
            if (Minecraft.getInstance().player != null
                    && Minecraft.getInstance().screen == null) {
                PacketDistributor.sendToServer(new Payloads.DumpInventory());
            }
        }
        // Gated exactly like the dump key, so wireless access can only be requested from the plain
        // world view.
        while (WIRELESS_KEY.consumeClick()) {
            if (Minecraft.getInstance().player != null
                    && Minecraft.getInstance().screen == null) {
                PacketDistributor.sendToServer(new Payloads.OpenWireless());
            }
        }
    }
}
