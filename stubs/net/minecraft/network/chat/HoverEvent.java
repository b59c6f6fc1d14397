// Stand-in for Minecraft's HoverEvent: what a text shows when hovered.
package net.minecraft.network.chat;

import java.util.Objects;

public final class HoverEvent {
    final Action<?> action;
    final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @Override public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && h.value.equals(value); }

    @Override public int hashCode() { return Objects.hash(action, value); }

    public static final class Action<T> {
        /**
         * Only the text action exists here; Minecraft also has item and entity actions.
         */
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }
}
