// Stand-in for Minecraft's Toast: only what Grim Storage calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    Visibility render(GuiGraphics g, ToastComponent toasts, long time);

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }

    enum Visibility { SHOW, HIDE }
}
