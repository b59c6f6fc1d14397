// Stand-in for Minecraft's AbstractWidget: only what Grim Storage calls; position, message, tooltip, focus, clicks.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y;
    protected int width, height;
    private Component message;
    @Nullable private Tooltip tooltip;
    private boolean focused;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    @Nullable
    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    public boolean isActive() {
        return visible && active;
    }

    /** Notes whether the mouse is over it, then draws it (if visible). */
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = inside(mouseX, mouseY);
        renderWidget(g, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    protected void updateWidgetNarration(NarrationElementOutput out) {
    }

    private boolean inside(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public boolean isMouseOver(double mx, double my) {
        return isActive() && inside(mx, my);
    }

    /** A left click inside an active, visible widget is taken (onClick). */
    public boolean mouseClicked(double mx, double my, int button) {
        // No click sound plays here, unlike Minecraft, which plays the button-down sound before
        // onClick.
        if (button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public void onClick(double mx, double my) {
    }

    /**
     * Always false with no release hook, unlike Minecraft, where a left-button release calls
     * onRelease and returns true.
     */
    public boolean mouseReleased(double mx, double my, int button) {
        return false;
    }

    /**
     * Always false, unlike Minecraft, where a left-button drag calls onDrag and returns true.
     */
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        return false;
    }

    public boolean keyPressed(int key, int scan, int mods) {
        return false;
    }

    public boolean charTyped(char c, int mods) {
        return false;
    }
}
