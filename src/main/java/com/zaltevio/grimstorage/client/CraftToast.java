/*
 * Shows a crafting-job alert as a Minecraft toast, but only when the client config enables craft
 * alerts. The constructor picks a green-or-warning title and a second line from the payload. The
 * render method draws a bordered panel with a colored side stripe, the item icon and both text
 * lines. It hides the toast after five seconds.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.ClientConfig;
import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.client.ui.Ui;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.util.Fmt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Opt-in toast for finished or stuck crafting jobs.
 */
public final class CraftToast implements Toast {

    /**
     * Display time in milliseconds, compared against the toast's elapsed time in render.
     */
    private static final long SHOW_FOR = 5000L;

    private final ItemStack icon;
    private final Component title;
    private final Component line;
    private final boolean done;

    private CraftToast(Payloads.CraftAlert alert) {
        this.icon = alert.icon();
        this.done = alert.done();
        this.title = Component.translatable(alert.done()
                ? "toast.grimstorage.craft.done" : "toast.grimstorage.craft.stuck");
        Component what = Component.literal(Fmt.compact(alert.amount()) + "x ").append(alert.icon().getHoverName());
        // A finished job shows the compact amount, "x " and the item name; a stuck job shows the
        // payload's detail text instead.
        this.line = alert.done() ? what : alert.detail();
    }

    /** Posts the toast when the player opted in; otherwise drops it silently. */
    public static void show(Payloads.CraftAlert alert) {
        if (!ClientConfig.craftAlerts()) return;
        Minecraft.getInstance().getToasts().addToast(new CraftToast(alert));
    }

    @Override
    public int width() {
        Font font = Minecraft.getInstance().font;
        // Longest text plus 40 px for icon and padding, clamped to 160–240; e.g. 100 px text gives
        // 160, 230 px gives 240.
        return Math.min(240, Math.max(160, Math.max(font.width(title), font.width(line)) + 40));
    }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent toasts, long time) {
        Theme t = Theme.get();
        Font font = Minecraft.getInstance().font;
        int w = width(), h = height();
        g.fill(0, 0, w, h, t.border());
        // Keeps the theme's panel RGB but forces alpha to 0xF0 so the background is nearly opaque.
        g.fill(1, 1, w - 1, h - 1, 0xF0000000 | (t.panelTop() & 0x00FFFFFF));
        g.fill(1, 1, 3, h - 1, done ? t.ok() : t.warn());
        g.renderItem(icon, 8, 8);
        g.drawString(font, title, 30, 7, done ? t.ok() : t.warn(), false);
        // Text starts at x=30, so it is trimmed to w-36 to keep a right margin; getString drops
        // any styling.
        g.drawString(font, Ui.fit(font, line.getString(), w - 36), 30, 18, t.text(), false);
        return time >= SHOW_FOR ? Visibility.HIDE : Visibility.SHOW;
    }
}
