/*
 * Draws an 11×11 clickable icon that flips the dark/light flag in ClientConfig, showing a moon
 * when Theme.get() reports dark and a sun otherwise. Pressing toggles the flag and then rebuilds
 * the tooltip, which names the theme a further press would switch to.
 */
package com.zaltevio.grimstorage.client.ui;

import com.zaltevio.grimstorage.ClientConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** Sun/moon toggle that flips between the dark and light theme. */
public class ThemeToggle extends AbstractButton {

    public ThemeToggle(int x, int y) {
        super(x, y, 11, 11, Component.translatable("gui.grimstorage.theme"));
        refreshTooltip();
    }

    /**
     * The tooltip names the action, not the current state, so dark mode offers "to_light".
     */
    private void refreshTooltip() {
        setTooltip(Tooltip.create(
                Component.translatable(ClientConfig.dark()
                        ? "gui.grimstorage.theme.to_light" : "gui.grimstorage.theme.to_dark")));
    }

    @Override
    public void onPress() {
        ClientConfig.setDark(!ClientConfig.dark());
        // Must follow setDark so the tooltip reads the new value.
        refreshTooltip();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Theme t = Theme.get();
        int x = getX();
        int y = getY();
        boolean hot = isHoveredOrFocused();
        int c = hot ? t.accent() : t.textDim();

        if (t.dark()) {
            // Each row is {startX, y, endX}; fill's right edge is exclusive, hence the +1, so {4,
            // 8, 8} fills columns 4 to 8 of row 8.
            int[][] moon = {{4, 1, 7}, {3, 2, 6}, {2, 3, 5}, {2, 4, 4}, {2, 5, 4},
                    {2, 6, 5}, {3, 7, 6}, {4, 8, 8}, {5, 9, 7}};
            for (int[] r : moon) {
                g.fill(x + r[0], y + r[1], x + r[2] + 1, y + r[1] + 1, c);
            }
        } else {
            // Three overlapping rectangles make a small disc centred on pixel (5,5).
            g.fill(x + 4, y + 4, x + 7, y + 7, c);
            g.fill(x + 3, y + 5, x + 8, y + 6, c);
            g.fill(x + 5, y + 3, x + 6, y + 8, c);
            int[][] rays = {{5, 0}, {5, 10}, {0, 5}, {10, 5}, {2, 2}, {8, 2}, {2, 8}, {8, 8}};
            for (int[] r : rays) {
                g.fill(x + r[0], y + r[1], x + r[0] + 1, y + r[1] + 1, c);
            }
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        defaultButtonNarrationText(out);
    }
}
