/*
 * Client screen for a bus menu. Two buttons send button ids to the server-side menu, and their
 * labels are re-read from the menu's synced flags on every tick. The label layer reads the client
 * level to name the block the bus faces, and draws a wireless status line and the recipe count.
 * Whether the menu is wireless is read in the constructor to size the screen, and again while
 * rendering to decide what to draw.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.block.BusBlock;
import com.zaltevio.grimstorage.client.ui.GrimButton;
import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.client.ui.Ui;
import com.zaltevio.grimstorage.menu.BlockMenus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.state.BlockState;

/** Screen of the Machine Bus: card slots, range card (wireless), the machine the bus faces, and the two toggles. */
public class MachineBusScreen extends GrimScreen<BlockMenus.MachineBus> {
    private GrimButton learn;
    private GrimButton fuel;

    public MachineBusScreen(BlockMenus.MachineBus menu, Inventory inv, Component title) {
        // Wireless menus are 12px taller (222 against 210) to make room for the range card row,
        // and the inventory label drops by the same 12px (126 against 114).
        super(menu, inv, title, 176, menu.wireless() ? 222 : 210);
        inventoryLabelY = menu.wireless() ? 126 : 114;
    }

    /**
     * Routes a button id to the server menu through handleInventoryButtonClick; when minecraft or
     * its gameMode is null the click does nothing.
     */
    private void press(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void init() {
        super.init();
        // Buttons are created with empty text and placed relative to leftPos/topPos; refresh at
        // the end of init fills in the text.
        learn = addRenderableWidget(new GrimButton(leftPos + 70, topPos + 62, 98, 14, Component.empty(), b -> press(BlockMenus.MachineBus.LEARN)));
        learn.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.machine_bus.learn.tooltip")));
        fuel = addRenderableWidget(new GrimButton(leftPos + 70, topPos + 80, 98, 14, Component.empty(), b -> press(BlockMenus.MachineBus.FUEL)));
        fuel.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.machine_bus.fuel.tooltip")));
        // Without this call the buttons would stay blank until the first containerTick.
        refresh();
    }

    /**
     * Labels come only from menu.learns() and menu.fuels(), so after a press the text changes only
     * once the menu reports the new state.
     */
    private void refresh() {
        learn.setMessage(Component.translatable(menu.learns()
                ? "gui.grimstorage.machine_bus.learn.on" : "gui.grimstorage.machine_bus.learn.off"));
        fuel.setMessage(Component.translatable(menu.fuels()
                ? "gui.grimstorage.machine_bus.fuel.on" : "gui.grimstorage.machine_bus.fuel.off"));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        refresh();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The tooltip is drawn after super.render so it sits on top. It shows only for slot index
        // 9 when that slot is empty, nothing is carried and the menu is wireless.
        super.render(g, mouseX, mouseY, partialTick);
        // slot 9 is the range card slot
        if (hoveredSlot instanceof Slot slot && !slot.hasItem() && menu.getCarried().isEmpty()
                && slot.index == 9 && menu.wireless()) {
            g.renderTooltip(font, Component.translatable("gui.grimstorage.machine_bus.range_slot.tooltip"), mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        Theme t = t();

        // The "none" text stays when the level is missing, when the block at menu.pos has no
        // FACING property, or when the faced block is air.
        Component machine = Component.translatable("gui.grimstorage.machine_bus.none");
        if (minecraft != null && minecraft.level != null) {
            BlockState self = minecraft.level.getBlockState(menu.pos);
            if (self.hasProperty(BusBlock.FACING)) {
                // The target is the neighbour of the bus position in its FACING direction, read
                // from the client level, so it can differ from what the server sees.
                BlockPos target = menu.pos.relative(self.getValue(BusBlock.FACING));
                BlockState there = minecraft.level.getBlockState(target);
                if (!there.isAir()) machine = there.getBlock().getName();
            }
        }

        hint(g, Component.translatable("gui.grimstorage.machine_bus.label.cards"), 8, 22);
        if (menu.wireless()) {
            hint(g, Component.translatable("gui.grimstorage.machine_bus.label.range"), 8, 96);
            int status = menu.wirelessStatus();
            // Status 1 shows "no network" in the danger colour and 2 shows "no range card" in the
            // warn colour. The "connected" text appears for any other value, but only status 0
            // gets the ok colour.
            Component text = Component.translatable(status == 1 ? "gui.grimstorage.bus.status.no_network"
                    : status == 2 ? "gui.grimstorage.bus.status.no_range_card"
                    : "gui.grimstorage.machine_bus.status.connected");
            int color = status == 0 ? t.ok() : status == 2 ? t.warn() : t.danger();
            // A 3x3 coloured dot in front of the status text.
            g.fill(8, 16, 11, 19, color);
            g.pose().pushPose();
            // Translating before scaling puts the 75% size text's origin at (14,15) in screen
            // units.
            g.pose().translate(14, 15, 0);
            g.pose().scale(0.75f, 0.75f, 1f);
            g.drawString(font, text, 0, 0, color, false);
            g.pose().popPose();
        }

        g.drawString(font, Component.translatable("gui.grimstorage.machine_bus.on"), 70, 22, t.textDim(), false);
        String name = machine.getString();
        // Shrinks the name to fit 98px, clamped to between 0.6 and 1. A 140px name gives 0.7, a
        // 200px name gives 0.49 and is clamped to 0.6, and a 50px name gives 1.96 and is clamped
        // to 1. Math.max(1, ...) avoids dividing by zero on an empty name.
        float scale = Math.max(0.6f, Math.min(1f, 98f / Math.max(1, font.width(name))));
        g.pose().pushPose();
        // Shifts smaller text down by (1 - scale) * 4 to keep it roughly centred; at 0.6 that is
        // 1.6px.
        g.pose().translate(70, 32 + (1f - scale) * 4, 0);
        g.pose().scale(scale, scale, 1f);
        // The width passed to Ui.fit is in unscaled units: at scale 0.6, (int)(98 / 0.6) = 163,
        // which covers about 98 screen pixels once scaled.
        g.drawString(font, Ui.fit(font, name, (int) (98 / scale)), 0, 0, t.accent(), false);
        g.pose().popPose();
        Component recipes = Component.translatable("gui.grimstorage.machine_bus.recipes", menu.recipes());
        // The count is drawn in the ok colour when positive and faint when zero.
        g.drawString(font, recipes, 70, 46, menu.recipes() > 0 ? t.ok() : t.textFaint(), false);
    }
}
