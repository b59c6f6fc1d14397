// Stand-in for Minecraft's AbstractContainerScreen: only what Grim Storage calls; slot clicks go to the menus.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176, imageHeight = 166;
    protected int titleLabelX = 8, titleLabelY = 6, inventoryLabelX = 8, inventoryLabelY = 166 - 94;
    protected int leftPos, topPos;
    /** The slot under the mouse at the last render or click. */
    @Nullable protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
    }

    public T getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    /** Centres the panel. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No slots, items, highlight or carried stack are drawn here, unlike Minecraft; only the
        // background, the widgets and the labels.
        super.render(g, mouseX, mouseY, partialTick);
        hoveredSlot = slotAt(mouseX, mouseY);
        g.pose().pushPose();
        g.pose().translate(leftPos, topPos, 0);
        renderLabels(g, mouseX, mouseY);
        g.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** The hovered slot's item tooltip, when nothing is carried. */
    protected void renderTooltip(GuiGraphics g, int x, int y) {
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            g.renderTooltip(font, hoveredSlot.getItem(), x, y);
        }
    }

    @Nullable
    private Slot slotAt(double mx, double my) {
        for (Slot s : menu.slots) {
            int x = leftPos + s.x, y = topPos + s.y;
            if (s.isActive() && mx >= x - 1 && mx < x + 17 && my >= y - 1 && my < y + 17) return s;
        }
        return null;
    }

    protected boolean hasClickedOutside(double mx, double my, int left, int top, int button) {
        return mx < left || my < top || mx >= left + imageWidth || my >= top + imageHeight;
    }

    /**
     * Widgets first; then a click on a slot goes to LocalPlayer.handleContainerClick: left/right PICKUP, with
     * shift QUICK_MOVE, middle CLONE; a left/right click outside the panel is slot -999 (drops the carried stack).
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (super.mouseClicked(mx, my, button)) return true;
        hoveredSlot = slotAt(mx, my);
        if (minecraft.player == null || button > 2) return false;
        if (hoveredSlot != null) {
            // A middle click is CLONE for any player, and there is no double-click PICKUP_ALL or
            // drag-splitting, unlike Minecraft, which clones only with infinite materials.
            ClickType type = button == 2 ? ClickType.CLONE : hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
            minecraft.player.handleContainerClick(menu.slots.indexOf(hoveredSlot), button, type);
            return true;
        }
        if (button < 2 && hasClickedOutside(mx, my, leftPos, topPos, button)) {
            minecraft.player.handleContainerClick(-999, button, ClickType.PICKUP);
            return true;
        }
        return false;
    }

    /** Escape (in Screen) or the inventory key closes it. */
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (super.keyPressed(key, scan, mods)) return true;
        if (minecraft.options.keyInventory.matches(key, scan)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void tick() {
        // A dead or removed player keeps the screen open here, unlike Minecraft, which closes the
        // container then.
        if (minecraft.player != null) containerTick();
    }

    protected void containerTick() {
    }

    /** Closes the menu on both sides (LocalPlayer.closeContainer), then the screen. */
    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        if (minecraft.screen == this) super.onClose();
    }
}
