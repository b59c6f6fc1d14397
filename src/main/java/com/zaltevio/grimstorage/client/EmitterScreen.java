/*
 * Screen for the redstone emitter menu: a mode button, a digits-only amount box with a Set button,
 * a status lamp and two text lines. Mode changes go to the server as an inventory button click,
 * and the amount goes as a SetStockTarget payload. Each tick it reads mode, amount, stored count
 * and emitting state back from the menu. The box is refilled from the menu only while unfocused,
 * so what the player is typing is never overwritten; apply() unfocuses it, which lets the next
 * tick take up the menu's amount again.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.block.entity.RedstoneEmitterBlockEntity;
import com.zaltevio.grimstorage.client.ui.GrimButton;
import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.client.ui.Ui;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.util.Fmt;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public class EmitterScreen extends GrimScreen<BlockMenus.Emitter> {
    /**
     * Translation keys indexed by menu.mode(); containerTick clamps the index so any mode above 2
     * shows the last entry.
     */
    private static final String[] MODES = {
        "gui.grimstorage.emitter.at_least",
        "gui.grimstorage.emitter.below",
        "gui.grimstorage.emitter.craft"
    };

    private GrimButton mode;
    private EditBox amount;
    /**
     * Last amount copied into the box; starting at -1 means the first tick normally fills it.
     */
    private int shown = -1;

    public EmitterScreen(BlockMenus.Emitter menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 166);
    }

    @Override
    protected void init() {
        super.init();
        mode = addRenderableWidget(new GrimButton(
            leftPos + 50, topPos + 22, 118, 14, Component.empty(), b -> {
                if (minecraft != null && minecraft.gameMode != null) {
                    // The client only reports the button id; the server side decides the new mode,
                    // which comes back through menu.mode().
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, BlockMenus.Emitter.MODE);
                }
            }));
        mode.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.emitter.mode.tooltip")));

        amount = new EditBox(font, leftPos + 76, topPos + 44, 52, 9,
            Component.translatable("gui.grimstorage.stock.amount"));
        amount.setMaxLength(10);
        amount.setBordered(false);
        // Accepts only up to ten digits, so no sign or letters can be typed.
        amount.setFilter(s -> s.isEmpty() || s.matches("\\d{0,10}"));
        addRenderableWidget(amount);
        addRenderableWidget(new GrimButton(
            leftPos + 136, topPos + 41, 32, 14,
            Component.translatable("gui.grimstorage.stock.set"), b -> apply(), true));
    }

    private void apply() {
        long v;
        try {
            // An empty box counts as zero; ten digits always fit in a long, and any parse failure
            // still falls back to zero.
            v = amount.getValue().isEmpty() ? 0L : Long.parseLong(amount.getValue());
        } catch (NumberFormatException ignored) {
            v = 0L;
        }
        PacketDistributor.sendToServer(
            new Payloads.SetStockTarget(menu.containerId, 0, (int) Math.min(RedstoneEmitterBlockEntity.MAX, v)));
        // Unfocusing hands the box back to containerTick.
        amount.setFocused(false);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        mode.setMessage(Component.translatable(MODES[Math.min(2, menu.mode())]));
        // Uses the theme text colour with its alpha byte dropped.
        amount.setTextColor(t().text() & 0xffffff);
        // Rewrites the box only when the menu value changed and the player is not editing it.
        if (menu.amount() != shown && !amount.isFocused()) {
            shown = menu.amount();
            amount.setValue(Integer.toString(shown));
        }
    }

    @Override
    protected void drawExtraBg(GuiGraphics g, int mouseX, int mouseY) {
        Theme t = t();
        Ui.field(g, t, leftPos + 72, topPos + 41, 60, 14, amount.isFocused());
        // status lamp: bright red while emitting, dark red otherwise,
        // accent colour in craft mode
        int lx = leftPos + 8;
        int ly = topPos + 44;
        boolean craft = menu.mode() == RedstoneEmitterBlockEntity.CRAFT;
        // Craft mode overrides the emitting state for the lamp colour.
        int lamp = craft ? t.accentDim() : menu.emitting() ? 0xFFFF3030 : 0xFF401010;
        g.fill(lx, ly, lx + 14, ly + 10, t.border());
        g.fill(lx + 1, ly + 1, lx + 13, ly + 9, lamp);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        Theme t = t();
        boolean craft = menu.mode() == RedstoneEmitterBlockEntity.CRAFT;
        // A negative stored count means nothing is chosen yet, so a prompt is shown instead.
        String now = menu.stored() < 0
            ? Component.translatable("gui.grimstorage.emitter.pick").getString()
            : Component.translatable("gui.grimstorage.emitter.now",
                Fmt.compact(menu.stored())).getString();
        g.drawString(font, now, 8, 60, t.textDim(), false);
        var state = craft
            ? Component.translatable("gui.grimstorage.emitter.craft_hint")
            : Component.translatable(menu.emitting()
                ? "gui.grimstorage.emitter.on" : "gui.grimstorage.emitter.off");
        g.pose().pushPose();
        // The lamp spans x 8 to 22, so the label starts just past its right edge at 70% size.
        g.pose().translate(23, 44, 0);
        g.pose().scale(0.7f, 0.7f, 1f);
        g.drawString(font, state, 0, 0,
            craft ? t.accent() : menu.emitting() ? 0xFFFF5050 : t.textFaint(), false);
        g.pose().popPose();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (amount.isFocused()) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                apply();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                // Escape still reaches the base screen so it can close.
                return super.keyPressed(key, scan, mods);
            }
            // Other keys go only to the box while it has focus, so the screen's own key bindings
            // do not act on them.
            amount.keyPressed(key, scan, mods);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }
}
