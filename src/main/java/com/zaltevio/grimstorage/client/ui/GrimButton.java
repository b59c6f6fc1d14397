package com.zaltevio.grimstorage.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A button in the theme's colours, with cut corners. The accent style (the trailing {@code true}) marks a
 * screen's main action: accent border and fill. Screens subclass it to draw on top.
 */
public class GrimButton extends Button {
    private final boolean accent;

    public GrimButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        this(x, y, width, height, message, onPress, false);
    }

    public GrimButton(int x, int y, int width, int height, Component message, OnPress onPress, boolean accent) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.accent = accent;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Theme t = Theme.get();
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        boolean hot = active && isHoveredOrFocused();
        int edge = hot || active && accent ? t.accent() : t.border();
        int fill = active && accent ? t.accentDim() : hot ? t.buttonHover() : t.button();
        // Border with its corners cut, then the face and a faint top highlight.
        g.fill(x + 1, y, x + w - 1, y + h, edge);
        g.fill(x, y + 1, x + w, y + h - 1, edge);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, Theme.withAlpha(t.borderLight(), hot ? 0x60 : 0x30));

        Font font = Minecraft.getInstance().font;
        String label = Ui.fit(font, getMessage().getString(), w - 4);
        int color = !active ? t.textFaint() : hot && !accent ? t.accent() : t.text();
        g.drawString(font, label, x + (w - font.width(label) + 1) / 2, y + (h - 7) / 2, color, false);
    }
}
