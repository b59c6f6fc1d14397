/*
 * Edits the stock target of each rule in a stock keeper menu. A strip of tiles at NUM_Y picks a
 * rule, a numeric box shows that rule's target, and Set or Clear sends the box value to the server
 * as a SetStockTarget payload. select() keeps selected, shownTarget and the box text in step.
 * containerTick uses shownTarget to notice when the menu's target changes.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.block.entity.StockKeeperBlockEntity;
import com.zaltevio.grimstorage.client.ui.GrimButton;
import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.client.ui.Ui;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.util.Fmt;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public class StockKeeperScreen extends GrimScreen<BlockMenus.StockKeeper> {

    /**
     * Vertical offset of the rule strip, shared by the tile background, the target labels and the
     * click test.
     */
    private static final int NUM_Y = 40;

    private EditBox amount;
    private int selected = 0;
    /**
     * The target last written into the box, checked each tick against the menu to detect changes.
     */
    private int shownTarget = -1;

    public StockKeeperScreen(BlockMenus.StockKeeper menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 166);
    }

    @Override
    protected void init() {
        super.init();
        amount = new EditBox(font, leftPos + 12, topPos + 58, 82, 9, Component.translatable("gui.grimstorage.stock.amount"));
        amount.setMaxLength(10);
        amount.setBordered(false);
        // Only digits get through. Ten digits can exceed int range, so apply parses a long and
        // clamps it.
        amount.setFilter(s -> s.isEmpty() || s.matches("\\d{0,10}"));
        addRenderableWidget(amount);
        addRenderableWidget(new GrimButton(leftPos + 102, topPos + 55, 30, 14,
                Component.translatable("gui.grimstorage.stock.set"), b -> apply(), true));
        addRenderableWidget(new GrimButton(leftPos + 135, topPos + 55, 33, 14,
                Component.translatable("gui.grimstorage.stock.clear"), b -> {
                    amount.setValue("0");
                    apply();
                }));
        // Must follow the box's creation, since select writes into it. init runs again on resize,
        // so the selection returns to rule 0.
        select(0);
    }

    private void select(int rule) {
        selected = rule;
        shownTarget = menu.target(rule);
        amount.setValue(Integer.toString(shownTarget));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        amount.setTextColor(t().text() & 0xFFFFFF);
        // Refresh the box when the target changed elsewhere, unless the player
        // is typing in it.
        if (menu.target(selected) != shownTarget && !amount.isFocused()) {
            select(selected);
        }
    }

    private void apply() {
        long v;
        try {
            // An empty box counts as 0, and any input that fails to parse falls back to 0.
            v = amount.getValue().isEmpty() ? 0 : Long.parseLong(amount.getValue());
        } catch (NumberFormatException e) {
            v = 0;
        }
        // The value is capped at MAX_TARGET before narrowing to int, so typing 9999999999 sends
        // MAX_TARGET.
        PacketDistributor.sendToServer(new Payloads.SetStockTarget(menu.containerId,
                selected, (int) Math.min(StockKeeperBlockEntity.MAX_TARGET, v)));
        // Dropping focus lets containerTick refresh the box from the menu once the server's value
        // arrives.
        amount.setFocused(false);
    }

    @Override
    protected void drawExtraBg(GuiGraphics g, int mouseX, int mouseY) {
        Theme t = t();
        for (int i = 0; i < StockKeeperBlockEntity.RULES; i++) {
            // Tiles sit on an 18-pixel pitch and each covers x-1 to x+17. Rule 2, for example,
            // starts at leftPos+44. mouseClicked uses the same bounds.
            int x = leftPos + 8 + i * 18;
            int y = topPos + NUM_Y;
            boolean hover = mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 9;
            g.fill(x - 1, y - 1, x + 17, y + 9,
                    i == selected ? t.accentDim() : hover ? t.buttonHover() : t.button());
            // A small status dot for each rule that has an item and a target.
            int state = menu.ruleState(i);
            if (menu.getSlot(i).hasItem() && menu.target(i) > 0) {
                // State 1 draws the accent colour, state 2 the danger colour, and any other state
                // the ok colour.
                int dot = state == 1
                        ? t.accent()
                        : state == 2 ? t.danger() : t.ok();
                g.fill(x + 13, y - 4, x + 16, y - 1, dot);
            }
        }
        Ui.field(g, t, leftPos + 8, topPos + 55, 90, 14, amount.isFocused());
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        Theme t = t();
        // The target of each rule, drawn small and centred in its strip.
        for (int i = 0; i < StockKeeperBlockEntity.RULES; i++) {
            String n = Fmt.compact(menu.target(i));
            g.pose().pushPose();
            // Moves the origin to the centre of tile i (8 + i*18 + 8) before scaling the text to
            // three quarters.
            g.pose().translate(8 + i * 18 + 8, NUM_Y + 1, 0);
            g.pose().scale(0.75F, 0.75F, 1.0F);
            // The negative half width centres the text on the origin; -1 draws the selected rule
            // in opaque white.
            g.drawString(font, n, -font.width(n) / 2, 0, i == selected ? -1 : t.textDim(), false);
            g.pose().popPose();
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        for (int i = 0; i < StockKeeperBlockEntity.RULES; i++) {
            int x = leftPos + 8 + i * 18;
            int y = topPos + NUM_Y;
            // Selecting a tile overwrites the box with that rule's target, discarding any typed
            // value that was not sent.
            if (mx >= x - 1 && mx < x + 17 && my >= y - 1 && my < y + 9) {
                select(i);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (amount.isFocused()) {
            // While typing, enter sets the amount and every key but escape goes
            // to the box.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                apply();
                return true;
            }
            // Escape still reaches super so the screen can close. Other keys go to the box, so a
            // key like the inventory key types rather than closing the screen.
            if (key != GLFW.GLFW_KEY_ESCAPE) {
                amount.keyPressed(key, scan, mods);
                return true;
            }
        }
        return super.keyPressed(key, scan, mods);
    }
}
