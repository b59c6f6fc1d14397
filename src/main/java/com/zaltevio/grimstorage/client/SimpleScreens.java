/*
 * Small GrimScreen subclasses for drive, assembler, processing, filter, infuser and two card
 * menus. Each calls the superclass method first, then draws extras computed from menu slots or
 * menu values on every frame. Where buttons exist, they talk to the server either through an
 * inventory button click id or a ToggleExport payload. The static smallHints helper draws the
 * two-line hint used by both card screens.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.entity.DriveBlockEntity;
import com.zaltevio.grimstorage.client.ui.GrimButton;
import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.client.ui.Ui;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.menu.CardMenus;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.BulkKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** Small screens that only add labels, indicators or a few buttons to GrimScreen. */
public final class SimpleScreens {
    private SimpleScreens() {}

    public static class Drive extends GrimScreen<BlockMenus.Drive> {
        public Drive(BlockMenus.Drive menu, Inventory inv, Component title) {
            super(menu, inv, title, 176, 166);
        }

        @Override
        protected void drawExtraBg(GuiGraphics g, int mouseX, int mouseY) {
            // a small indicator above each of the eight slots, lit when the slot is filled
            Theme t = t();
            // Lays the indicators on a 4-column grid with an 18px pitch from (53,26); i = 5 gives
            // column 1, row 1, so x = leftPos+71 and y = topPos+44.
            for (int i = 0; i < DriveBlockEntity.SLOTS; i++) {
                int x = leftPos + 53 + (i % 4) * 18, y = topPos + 26 + (i / 4) * 18;
                boolean filled = menu.getSlot(i).hasItem();
                // A 3x1 strip above the slot's right edge, in the ok colour if the slot holds an
                // item and faint otherwise.
                g.fill(x + 13, y - 3, x + 16, y - 2, filled ? t.ok() : t.textFaint());
            }
        }
    }

    public static class Assembler extends GrimScreen<BlockMenus.Assembler> {
        public Assembler(BlockMenus.Assembler menu, Inventory inv, Component title) {
            super(menu, inv, title, 176, 166);
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
            super.renderLabels(g, mouseX, mouseY);
            Theme t = t();
            g.drawString(font, Component.translatable("gui.grimstorage.assembler.cards"), 8, 36, t.textDim(), false);
            g.drawString(font, Component.translatable("gui.grimstorage.assembler.speed"), 132, 16, t.textDim(), false);
            // slots 9..12 are the speed upgrades; each one doubles the speed
            int ups = 0;
            // The multiplier is 1 << count of filled slots 9 to 12: none gives x1, two give x4,
            // and all four give x16.
            for (int i = 9; i < 13; i++)
                ups += menu.getSlot(i).hasItem() ? 1 : 0;
            g.drawString(font, "x" + (1 << ups), 136, 66, ups > 0 ? t.accent() : t.textFaint(), false);
        }
    }

    public static class Processing extends GrimScreen<BlockMenus.Processing> {
        public Processing(BlockMenus.Processing menu, Inventory inv, Component title) {
            super(menu, inv, title, 176, 166);
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
            super.renderLabels(g, mouseX, mouseY);
            // Draws keys hint1 to hint4 on 11px rows at y 22, 33, 44 and 55.
            for (int i = 1; i <= 4; i++)
                hint(g, Component.translatable("gui.grimstorage.processing.hint" + i), 8, 22 + (i - 1) * 11);
        }
    }

    public static class Filter extends GrimScreen<BlockMenus.Filter> {
        /**
         * Set once in init and used by both init and renderLabels to choose the Void Filter
         * layout.
         */
        private boolean voids;

        public Filter(BlockMenus.Filter menu, Inventory inv, Component title) {
            super(menu, inv, title, 176, 166);
        }

        @Override
        protected void init() {
            super.init();
            // the Void Filter shares this screen and gets no export toggles
            voids = Minecraft.getInstance().level != null && menu.pos != null
                    && Minecraft.getInstance().level.getBlockState(menu.pos).is(Registration.VOID_FILTER.get());
            if (voids) return;
            // one toggle per available bulk kind
            int shown = 0;
            for (BulkKind kind : BulkKind.values()) shown += kind.available() ? 1 : 0;
            // spread the buttons over 136px, at most 35px each
            int step = Math.min(35, 136 / Math.max(1, shown)), x = leftPos + 32;
            for (BulkKind kind : BulkKind.values()) {
                if (!kind.available()) continue;
                GrimButton b = new GrimButton(x, topPos + 55, step - 2, 13,
                        Component.translatable("gui.grimstorage.export." + kind.id()),
                        btn -> PacketDistributor.sendToServer(
                                new Payloads.ToggleExport(menu.containerId, kind.ordinal())
                        )) {
                    @Override
                    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                        super.renderWidget(g, mouseX, mouseY, partialTick);
                        Theme t = GrimScreen.t();
                        // A 1px bar along the button's bottom edge, inset 2px, shows
                        // menu.exports(kind) each frame: ok colour when on, half-alpha faint when
                        // off.
                        g.fill(getX() + 2, getY() + getHeight() - 3, getX() + getWidth() - 2,
                                getY() + getHeight() - 2, menu.exports(kind) ? t.ok() : Theme.withAlpha(t.textFaint(), 128));
                    }
                };
                b.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.export.tooltip",
                        Component.translatable("gui.grimstorage.kind." + kind.id()))));
                addRenderableWidget(b);
                x += step;
            }
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
            super.renderLabels(g, mouseX, mouseY);
            // the Void Filter shows its own hints; otherwise the interface hint and the export label
            String key = voids ? "gui.grimstorage.void.hint" : "gui.grimstorage.interface.hint";
            // The first hint line is purple for the Void Filter and dim otherwise; only the Void
            // Filter uses a second hint key.
            g.drawString(font, Component.translatable(key + "1"), 8, 22, voids ? t().purple() : t().textDim(), false);
            if (voids) hint(g, Component.translatable(key + "2"), 8, 58);
            else hint(g, Component.translatable("gui.grimstorage.export.label"), 8, 58);
        }
    }

    public static class Infuser extends GrimScreen<BlockMenus.Infuser> {
        public Infuser(BlockMenus.Infuser menu, Inventory inv, Component title) {
            super(menu, inv, title, 176, 166);
        }

        @Override
        protected void drawExtraBg(GuiGraphics g, int mouseX, int mouseY) {
            // The arrow's fill follows menu.progress(), a fraction used here as is.
            Ui.arrow(g, t(), leftPos + 72, topPos + 38, menu.progress(), false);
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
            super.renderLabels(g, mouseX, mouseY);
            if (menu.progress() > 0f) {
                // A progress of 0.426 shows "43%", centred on x = 83 by subtracting half the text
                // width; nothing is drawn at 0.
                String pct = Math.round(menu.progress() * 100) + "%";
                g.drawString(font, pct, 83 - font.width(pct) / 2, 52, t().accent(), false);
            }
        }
    }

    /**
     * Draws the two keys at 75% scale at y 73 and 82, the first faint and the second in the accent
     * colour. It takes the font from Minecraft.getInstance() because it is static.
     */
    static void smallHints(GuiGraphics g, String first, String second) {
        var font = Minecraft.getInstance().font;
        String[] keys = {first, second};
        for (int i = 0; i < 2; i++) {
            g.pose().pushPose();
            g.pose().translate(8, 73 + i * 9, 0);
            g.pose().scale(0.75f, 0.75f, 1f);
            g.drawString(font, Component.translatable(keys[i]), 0, 0, i == 0 ? Theme.get().textFaint() : Theme.get().accent(), false);
            g.pose().popPose();
        }
    }

    public static class RecipeCard extends GrimScreen<CardMenus.Recipe> {
        private GrimButton variants;

        public RecipeCard(CardMenus.Recipe menu, Inventory inv, Component title) {
            super(menu, inv, title, 176, 186);
        }

        @Override
        protected void init() {
            super.init();
            // The button sends id 0 to the server menu; its text starts empty and is set on the
            // first containerTick.
            variants = addRenderableWidget(new GrimButton(leftPos + 116, topPos + 4, 40, 12, Component.empty(),
                    b -> {
                        if (minecraft != null && minecraft.gameMode != null)
                            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                    }));
            variants.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.card.variants.tooltip")));
        }

        @Override
        protected void containerTick() {
            super.containerTick();
            // Re-read every tick so the label follows menu.exact() after the server applies a
            // toggle.
            variants.setMessage(Component.translatable(menu.exact()
                    ? "gui.grimstorage.card.exact" : "gui.grimstorage.card.any"));
        }

        @Override
        protected void drawExtraBg(GuiGraphics g, int mouseX, int mouseY) {
            // the arrow fills once slot 9 (the result) holds an item
            Ui.arrow(g, t(), leftPos + 92, topPos + 38, menu.getSlot(9).hasItem() ? 1f : 0f, false);
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
            super.renderLabels(g, mouseX, mouseY);
            smallHints(g, "gui.grimstorage.card.hint", "gui.grimstorage.card.jei_hint");
        }
    }

    public static class ProcessingCard extends GrimScreen<CardMenus.Processing> {
        public ProcessingCard(CardMenus.Processing menu, Inventory inv, Component title) {
            super(menu, inv, title, 176, 186);
        }

        @Override
        protected void drawExtraBg(GuiGraphics g, int mouseX, int mouseY) {
            // The arrow is always drawn empty on this card.
            Ui.arrow(g, t(), leftPos + 92, topPos + 38, 0f, false);
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
            super.renderLabels(g, mouseX, mouseY);
            smallHints(g, "gui.grimstorage.processing_card.hint", "gui.grimstorage.processing_card.jei_hint");
        }
    }
}
