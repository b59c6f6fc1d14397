// Stand-in for Minecraft's Screen: only what Grim Storage calls; its widgets get clicks, keys and typing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    /** The widgets added with addRenderableWidget, in order: drawn and given input. */
    protected final List<AbstractWidget> renderables = new ArrayList<>();
    @Nullable private AbstractWidget focused;
    @Nullable private AbstractWidget dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Opens (or re-lays out) the screen at a size: clears the widgets and runs init(). */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        focused = null;
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return renderables;
    }

    /** Moves the focus: the old widget loses it, the new one gets it. */
    public void setFocused(@Nullable AbstractWidget widget) {
        if (focused != null && focused != widget) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (AbstractWidget w : new ArrayList<>(renderables)) w.render(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(g);
    }

    /**
     * Fills nothing, unlike Minecraft, which darkens the screen with a gradient.
     */
    protected void renderTransparentBackground(GuiGraphics g) {
    }

    protected void renderPanorama(GuiGraphics g, float partialTick) {
    }

    /** The first widget that takes the click gets the focus. */
    public boolean mouseClicked(double mx, double my, int button) {
        for (AbstractWidget w : new ArrayList<>(renderables)) {
            if (w.mouseClicked(mx, my, button)) {
                setFocused(w);
                if (button == 0) dragging = w;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mx, double my, int button) {
        AbstractWidget w = dragging;
        if (button == 0) dragging = null;
        return w != null && w.mouseReleased(mx, my, button);
    }

    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return dragging != null && button == 0 && dragging.mouseDragged(mx, my, button, dx, dy);
    }

    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        for (AbstractWidget w : new ArrayList<>(renderables)) {
            if (w.isMouseOver(mx, my) && w.mouseScrolled(mx, my, sx, sy)) return true;
        }
        return false;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape always closes, and Tab or the arrows never move the focus, unlike Minecraft,
        // which checks shouldCloseOnEsc and navigates the focus.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(key, scan, mods);
    }

    public boolean charTyped(char c, int mods) {
        return focused != null && focused.charTyped(c, mods);
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** The item's name, then the lines its item adds. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        // Only the name and the item's own lines with the NORMAL flag, unlike Minecraft's
        // getTooltipLines, which adds more lines and can use advanced tooltips.
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(minecraft.level == null ? null
                : minecraft.level.registryAccess()), lines, TooltipFlag.NORMAL);
        return lines;
    }

    public static boolean hasShiftDown() {
        return held(GLFW.GLFW_KEY_LEFT_SHIFT) || held(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasControlDown() {
        return held(GLFW.GLFW_KEY_LEFT_CONTROL) || held(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean hasAltDown() {
        return held(GLFW.GLFW_KEY_LEFT_ALT) || held(GLFW.GLFW_KEY_RIGHT_ALT);
    }

    private static boolean held(int key) {
        // Reads the host's held-key set, where Minecraft polls the game window.
        return Minecraft.getInstance().heldKeys.contains(key);
    }
}
