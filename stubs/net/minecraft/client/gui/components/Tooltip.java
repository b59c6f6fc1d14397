// Stand-in for Minecraft's Tooltip: only what Grim Storage calls; it keeps its text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
