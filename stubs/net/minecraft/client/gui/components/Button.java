// Stand-in for Minecraft's Button: only what Grim Storage calls; pressing runs its OnPress.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractButton {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void onPress() {
        onPress.onPress(this);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    // Added by helper G for GrimButton: the constructor with a narration, which does nothing here.
    public static final CreateNarration DEFAULT_NARRATION = text -> text.get();

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
                     CreateNarration narration) {
        this(x, y, width, height, message, onPress);
    }

    public interface CreateNarration {
        net.minecraft.network.chat.MutableComponent createNarrationMessage(
                java.util.function.Supplier<net.minecraft.network.chat.MutableComponent> text);
    }
}
