/*
 * Client screen for a chest-link block: a mode button, a fill-first toggle, the name of the block
 * the link faces, and a usage bar. Buttons use the vanilla container button click with the menu's
 * ids, and `containerTick` relabels them from synced menu state. The facing block is looked up in
 * the client world from the block's `FACING` property. The link counts as linked only when the
 * menu says so, and the bar and the used/capacity text appear only then.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.block.BusBlock;
import com.zaltevio.grimstorage.client.ui.GrimButton;
import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.client.ui.Ui;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.util.Fmt;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.state.BlockState;

public class ChestLinkScreen extends GrimScreen<BlockMenus.ChestLink> {

    /**
     * Indexed by the menu's mode value: 0 both, 1 insert, 2 extract.
     */
    private static final String[] MODES = {
            "gui.grimstorage.chest_link.both",
            "gui.grimstorage.chest_link.insert",
            "gui.grimstorage.chest_link.extract"
    };

    private GrimButton mode;
    private GrimButton first;

    public ChestLinkScreen(BlockMenus.ChestLink menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 116);
        // Pushes the player inventory label far below the 116-pixel panel so it is never visible;
        // this screen shows no inventory heading.
        this.inventoryLabelY = 10000;
    }

    private void press(int id) {
        // Both guards are needed because `minecraft` and its game mode can be null while the
        // screen is not attached to a running client.
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos + 8;
        // Button 0 cycles the mode, button 1 toggles fill-first.
        mode = addRenderableWidget(new GrimButton(x, topPos + 72, 160, 14, Component.empty(),
                b -> press(BlockMenus.ChestLink.MODE)));
        mode.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.chest_link.mode.tooltip")));
        first = addRenderableWidget(new GrimButton(x, topPos + 90, 160, 14, Component.empty(),
                b -> press(BlockMenus.ChestLink.FIRST)));
        first.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.chest_link.first.tooltip")));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Clamping maps any mode above 2 to the last entry instead of running past the array.
        mode.setMessage(Component.translatable(MODES[Math.min(2, menu.mode())]));
        first.setMessage(Component.translatable(menu.fillFirst()
                ? "gui.grimstorage.chest_link.first.on" : "gui.grimstorage.chest_link.first.off"));
    }

    @Override
    protected void drawExtraBg(GuiGraphics g, int mx, int my) {
        Theme t = t();
        int cap = menu.capacity();
        // A capacity of zero or less gives an empty bar instead of dividing by zero; otherwise 960
        // used of 1000 gives 0.96.
        float fill = cap <= 0 ? 0f : (float) menu.used() / cap;
        if (menu.linked())
            Ui.bar(g, t, leftPos + 8, topPos + 48, 160, 6, fill, fill > 0.95f ? t.danger() : t.accent());
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        super.renderLabels(g, mx, my);
        Theme t = t();

        // Name the block the link faces.
        Component target = Component.translatable("gui.grimstorage.machine_bus.none");
        if (minecraft != null && minecraft.level != null) {
            // `menu.pos` is the link block's own position; its state is read from the client level
            // to find which way it faces.
            BlockState self = minecraft.level.getBlockState(menu.pos);
            // Checked before `getValue`, which would throw if the block at that position has no
            // facing property, such as after it was broken.
            if (self.hasProperty(BusBlock.FACING)) {
                BlockState there = minecraft.level.getBlockState(
                        menu.pos.relative(self.getValue(BusBlock.FACING)));
                // An air neighbour leaves the "none" text in place.
                if (!there.isAir()) target = there.getBlock().getName();
            }
        }
        g.drawString(font, Component.translatable("gui.grimstorage.chest_link.linked"), 8, 22, t.textDim(), false);
        // The name is cut to 160 pixels so it fits the panel. It turns red when the menu reports
        // no link, even if a block is present.
        g.drawString(font, Ui.fit(font, target.getString(), 160), 8, 32,
                menu.linked() ? t.accent() : t.danger(), false);

        if (!menu.linked()) {
            int y = 46;
            for (FormattedCharSequence line : font.split(
                    Component.translatable("gui.grimstorage.chest_link.nothing"), 160)) {
                g.drawString(font, line, 8, y, t.textFaint(), false);
                y += 9;
            }
        } else {
            String bytes = Fmt.compact(menu.used()) + " / " + Fmt.compact(menu.capacity());
            // Right-aligned so the text ends at x 168, leaving the same 8-pixel margin as the left
            // edge of the 176-pixel panel.
            g.drawString(font, bytes, 168 - font.width(bytes), 22, t.textDim(), false);
        }
    }
}
