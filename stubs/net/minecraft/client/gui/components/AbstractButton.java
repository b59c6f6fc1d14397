// Stand-in for Minecraft's AbstractButton: only what Grim Storage calls; a click or Enter/Space presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mx, double my) {
        onPress();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (!isActive() || (key != 257 && key != 335 && key != 32)) return false;
        onPress();
        return true;
    }

    /**
     * Draws nothing here, unlike Minecraft, whose button draws its sprite and message.
     */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    protected void defaultButtonNarrationText(NarrationElementOutput out) {
    }
}
