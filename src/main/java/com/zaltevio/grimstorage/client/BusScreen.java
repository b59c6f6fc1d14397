/*
 * Client screen for a bus block: buttons for filter mode, match mode and direction, a row of
 * per-kind toggles, and a status readout. Each button sends a `BusSetting` payload carrying the
 * container id and a button code, and the server changes the menu state. The screen then reads the
 * synced menu state back. `init` builds the widgets, and `containerTick` refreshes the button
 * labels every tick so they follow the server. `renderLabels` and `render` only read menu state
 * and slot contents.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.block.entity.BusLogic;
import com.zaltevio.grimstorage.client.ui.GrimButton;
import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.BulkKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Bus panel: filter mode, match mode and direction buttons, a strip of kind toggles, and labels for
 * the filter, speed and range slots.
 */
public class BusScreen extends GrimScreen<BlockMenus.Bus> {

    /**
     * Button labels are set in `refreshLabels`, not at construction, because they depend on synced
     * menu state.
     */
    private GrimButton direction;
    private GrimButton mode;
    private GrimButton match;

    /** One kind toggle and the bit it flips. */
    private record Toggle(GrimButton button, int bit) {}

    /**
     * Cleared at the start of each `init`, because the screen rebuilds its widgets whenever it is
     * re-initialised, for example on resize.
     */
    private final List<Toggle> toggles = new ArrayList<>();

    public BusScreen(BlockMenus.Bus menu, Inventory inv, Component title) {
        super(menu, inv, title, 222, 222);
        // The 222x222 panel puts the player inventory lower than the vanilla default, so its label
        // is moved down to match.
        this.inventoryLabelY = 124;
    }

    private void send(int button) {
        // Uses a custom payload rather than the vanilla container button click; the server tells
        // actions apart by the `button` code.
        PacketDistributor.sendToServer(new Payloads.BusSetting(menu.containerId, button));
    }

    @Override
    protected void init() {
        super.init();
        toggles.clear();

        // Mode row.
        int bx = leftPos + 8;
        // Mode and match share one row of two 78-pixel buttons, 4 pixels apart, spanning the same
        // 160 pixels as the direction button below.
        mode = addRenderableWidget(new GrimButton(bx, topPos + 58, 78, 14, Component.empty(), b -> send(BlockMenus.Bus.BLACKLIST)));
        match = addRenderableWidget(new GrimButton(bx + 82, topPos + 58, 78, 14, Component.empty(), b -> send(BlockMenus.Bus.MATCH_COMPONENTS)));
        match.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.bus.match.tooltip")));

        direction = addRenderableWidget(new GrimButton(bx, topPos + 76, 160, 12, Component.empty(),
                b -> send(BlockMenus.Bus.DIRECTION)));
        direction.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.bus.direction.tooltip")));

        // Kind toggles: items first, then one per available bulk kind.
        int x = bx;
        addToggle(x, 0, new ItemStack(Items.CHEST), Component.translatable("gui.grimstorage.kind.items"));
        x += 22;
        // Bits come from the kind's ordinal plus one, not from the button position. A kind that is
        // not available leaves its bit unused, and the remaining buttons close up without gaps.
        for (BulkKind k : BulkKind.values()) {
            if (!k.available()) continue;
            ItemStack icon = switch (k) {
                case FLUID -> new ItemStack(Items.WATER_BUCKET);
                case EXPERIENCE -> new ItemStack(Items.EXPERIENCE_BOTTLE);
                default -> BulkRender.icon(k);
            };
            addToggle(x, 1 + k.ordinal(), icon, Component.translatable("gui.grimstorage.kind." + k.id()));
            x += 22;
        }
        // Labels must be set here as well as on tick, so the buttons don't show empty text before
        // the first tick.
        refreshLabels();
    }

    private void addToggle(int x, int bit, ItemStack icon, Component name) {
        // Toggle buttons send 10 + bit.
        GrimButton b = new GrimButton(x, topPos + 104, 20, 20, Component.empty(),
                btn -> send(BlockMenus.Bus.RESOURCE + bit)) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                super.renderWidget(g, mx, my, pt);
                Theme t = t();
                // Read every frame from the menu, so the toggle's look follows the server without
                // rebuilding the widget.
                boolean on = menu.moves(bit);
                g.renderItem(icon, getX() + 2, getY() + 1);
                if (!on)
                    g.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1,
                            0xA0000000 | (t.panelBottom() & 0xFFFFFF));
                // A one-pixel bar along the bottom edge shows the state: the theme's ok colour
                // when on, and faint text at half alpha when off.
                g.fill(getX() + 3, getY() + getHeight() - 3, getX() + getWidth() - 3, getY() + getHeight() - 2,
                        on ? t.ok() : Theme.withAlpha(t.textFaint(), 128));
            }
        };
        // The direction is read once when the button is built, so this tooltip keeps the wording
        // from the last `init`.
        b.setTooltip(Tooltip.create(Component.translatable(
                menu.isExport() ? "gui.grimstorage.bus.toggle.export" : "gui.grimstorage.bus.toggle.import",
                name)));
        toggles.add(new Toggle(addRenderableWidget(b), bit));
    }

    private void refreshLabels() {
        direction.setMessage(Component.translatable(menu.isExport()
                ? "gui.grimstorage.bus.direction.export" : "gui.grimstorage.bus.direction.import"));
        mode.setMessage(Component.translatable(menu.blacklist()
                ? "gui.grimstorage.bus.blacklist" : "gui.grimstorage.bus.whitelist"));
        mode.setTooltip(Tooltip.create(Component.translatable(menu.blacklist()
                ? "gui.grimstorage.bus.blacklist.tooltip" : "gui.grimstorage.bus.whitelist.tooltip")));
        match.setMessage(Component.translatable(menu.matchComponents()
                ? "gui.grimstorage.bus.exact" : "gui.grimstorage.bus.any"));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        refreshLabels();
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        super.renderLabels(g, mx, my);
        Font f = font;
        Theme t = t();

        BusLogic.Status st = menu.status();
        // Working shows as ok, idle as dim, full and no-filter as warnings, and any other status
        // as danger.
        int sc = switch (st) {
            case WORKING -> t.ok();
            case IDLE -> t.textDim();
            case FULL, NO_FILTER -> t.warn();
            default -> t.danger();
        };
        Component label = Component.translatable("gui.grimstorage.bus.status." + st.name().toLowerCase(Locale.ROOT));
        int sw = f.width(label);
        // Right-aligns the status 22 pixels from the panel edge. With width 222 and a 40-pixel
        // label, sx = 160, so it stays in the title bar only if the title ends by x 152.
        int sx = imageWidth - 22 - sw;
        int titleEnd = titleLabelX + f.width(title);
        // Status sits in the title bar when it fits beside the title, otherwise scaled down below it.
        if (sx - 8 >= titleEnd) {
            // A 4x4 dot left of the text, drawn in the status colour.
            g.fill(sx - 7, 6, sx - 3, 10, sc);
            g.drawString(f, label, sx, 4, sc, false);
        } else {
            g.fill(titleLabelX, 16, titleLabelX + 3, 19, sc);
            // The scale is pushed and popped around this one string, so later labels draw at
            // normal size.
            g.pose().pushPose();
            g.pose().translate(titleLabelX + 6, 15f, 0f);
            g.pose().scale(0.75f, 0.75f, 1f);
            g.drawString(f, label, 0, 0, sc, false);
            g.pose().popPose();
        }

        hint(g, Component.translatable("gui.grimstorage.bus.label.filters"), 8, 22);
        hint(g, Component.translatable("gui.grimstorage.bus.label.moves"), 8, 92);

        // Speed multiplier: one plus the number of cards in slot 9.
        hint(g, Component.translatable("gui.grimstorage.bus.label.speed"), 182, 22);
        int cards = menu.getSlot(BlockMenus.Bus.SPEED_SLOT_INDEX).getItem().getCount();
        // For example, three cards in the speed slot show "x4" in the accent colour, and an empty
        // slot shows "x1" dimmed.
        g.drawString(f, "x" + (1 + cards), 182, 52, cards > 0 ? t.accent() : t.textDim(), false);

        // The range label appears only on wireless buses, matching the range-slot tooltip in
        // `render`.
        if (menu.wireless())
            hint(g, Component.translatable("gui.grimstorage.bus.label.range"), 182, 68);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Hints show only over an empty slot while nothing is on the cursor, so they never cover a
        // real item tooltip or a drag.
        if (hoveredSlot instanceof Slot s && !s.hasItem() && menu.getCarried().isEmpty()) {
            // Slot indices 0 to 8 are the filter slots.
            if (s.index < 9)
                g.renderTooltip(font, Component.translatable("gui.grimstorage.bus.slot"), mx, my);
            else if (s.index == BlockMenus.Bus.SPEED_SLOT_INDEX)
                g.renderTooltip(font,
                        Component.translatable("gui.grimstorage.bus.speed_slot.tooltip"), mx, my);
            else if (s.index == BlockMenus.Bus.RANGE_SLOT_INDEX && menu.wireless())
                g.renderTooltip(font,
                        Component.translatable("gui.grimstorage.bus.range_slot.tooltip"), mx, my);
        }
    }
}
