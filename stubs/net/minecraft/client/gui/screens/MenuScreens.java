// Stand-in for Minecraft's MenuScreens: only what Grim Storage and the host call.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.slf4j.LoggerFactory;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    /** Binds a screen to a menu type (RegisterMenuScreensEvent.register). */
    public static <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        SCREENS.put(type, factory);
    }

    /** Builds the screen bound to the client menu's type and opens it (host: ServerPlayer.openMenu). */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> void open(M menu, Component title) {
        ScreenConstructor<M, ?> factory = (ScreenConstructor<M, ?>) SCREENS.get(menu.getType());
        Minecraft mc = Minecraft.getInstance();
        if (factory == null || mc.player == null) {
            LoggerFactory.getLogger(MenuScreens.class).warn("No screen for menu type {}", menu.getType());
            return;
        }
        mc.setScreen(factory.create(menu, mc.player.getInventory(), title));
    }

    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
