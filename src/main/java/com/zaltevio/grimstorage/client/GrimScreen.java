package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.client.ui.ThemeToggle;
import com.zaltevio.grimstorage.client.ui.Ui;
import com.zaltevio.grimstorage.menu.GrimMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Base screen: the shared panel, slot plates and title rule,
 * plus a theme toggle in the corner of every themed screen.
 */
public abstract class GrimScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {

    protected GrimScreen(T menu, Inventory inv, Component title, int width, int height) {
        super(menu, inv, title);
        this.imageWidth = width;
        this.imageHeight = height;
        this.inventoryLabelY = height - 94;
        this.titleLabelY = 4;
    }

    protected static Theme t() {
        return Theme.get();
    }

    /* ---------- layout with optional top lane ---------- */

    /** Pixels reserved above the panel. The panel is centered with
     * the lane included, and only pushed down when it does not fit. */
    protected int topExtra() {
        return 0;
    }

    /** Places the panel below the top lane (if any) and adds the
     * theme toggle. */
    @Override
    protected void init() {
        super.init();
        int extra = topExtra();
        if (extra > 0) {
            int centered = (this.height - this.imageHeight - extra) / 2 + extra;
            this.topPos = Math.max(extra, centered);
        }
        // theme toggle: corner of every Grimstorage screen
        this.addRenderableWidget(new ThemeToggle(this.leftPos + this.imageWidth - 16, this.topPos + 5));
    }

    /* ---------- chrome ---------- */

    /** Draws a plate under every active slot; display slots get the
     * oversized plate. */
    protected void drawSlots(GuiGraphics g) {
        Theme t = t();
        for (var s : this.menu.slots) {
            if (!s.isActive()) continue;
            if (s instanceof GrimMenu.DisplaySlot) {
                Ui.bigSlot(g, t, this.leftPos + s.x, this.topPos + s.y);
            } else {
                Ui.slot(g, t, this.leftPos + s.x, this.topPos + s.y);
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mouseX, int mouseY) {
        Theme t = t();
        Ui.panel(g, t, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        drawSlots(g);
        drawExtraBg(g, mouseX, mouseY);
    }

    /** Override: per-screen chrome (fields, gauges, swatches). */
    protected void drawExtraBg(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        Theme t = t();
        g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, t.text(), false);
        Ui.rule(g, t, this.titleLabelX, this.titleLabelY + 10,
            Math.min(this.imageWidth - 16, this.font.width(this.title) + 40));
        // only label the inventory when its title actually lands on
        // the panel
        if (this.inventoryLabelY < this.imageHeight) {
            g.drawString(this.font, this.playerInventoryTitle,
                this.inventoryLabelX, this.inventoryLabelY, t.textDim(), false);
        }
    }

    /* ---------- shared widgets ---------- */

    /** Small muted caption at a position. */
    protected void hint(GuiGraphics g, Component text, int x, int y) {
        g.drawString(this.font, text, x, y, t().textFaint(), false);
    }

    public int getSlotColor(int index) {
        return t().hover();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        super.render(g, mouseX, mouseY, pt);
        this.renderTooltip(g, mouseX, mouseY);
    }
}
