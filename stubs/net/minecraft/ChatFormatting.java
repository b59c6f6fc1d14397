// Stand-in for Minecraft's ChatFormatting: text colours and styles.
package net.minecraft;

import javax.annotation.Nullable;

public enum ChatFormatting {
    DARK_AQUA(0x00AAAA), GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555), AQUA(0x55FFFF), RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF), YELLOW(0xFFFF55), ITALIC(null);

    private final @Nullable Integer color;

    ChatFormatting(@Nullable Integer color) { this.color = color; }

    /** The RGB colour, or null for a style (ITALIC). */
    public @Nullable Integer getColor() { return color; }

    public boolean isColor() { return color != null; }
}
