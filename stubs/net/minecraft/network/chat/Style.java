// Stand-in for Minecraft's Style: colour, bold, italic, underline and hover text, kept as data.
package net.minecraft.network.chat;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    final @Nullable Integer color;
    final @Nullable Boolean bold, italic, underlined;
    final @Nullable HoverEvent hoverEvent;

    Style(@Nullable Integer color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined, @Nullable HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.hoverEvent = hoverEvent;
    }

    public Style withColor(int rgb) { return new Style(rgb, bold, italic, underlined, hoverEvent); }

    public Style withColor(ChatFormatting f) { return f.isColor() ? withColor(f.getColor()) : this; }

    public Style withBold(Boolean b) { return new Style(color, b, italic, underlined, hoverEvent); }

    public Style withUnderlined(Boolean b) { return new Style(color, bold, italic, b, hoverEvent); }

    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, underlined, e); }

    public Style applyFormat(ChatFormatting f) {
        // Only ITALIC and colour formats take effect here; BOLD, UNDERLINE and other formats leave
        // the style unchanged, whereas Minecraft sets them and RESET clears the style.
        return f == ChatFormatting.ITALIC ? new Style(color, bold, true, underlined, hoverEvent) : withColor(f);
    }

    /** This style's set values over the other's. */
    Style applyTo(Style o) {
        return new Style(color != null ? color : o.color, bold != null ? bold : o.bold, italic != null ? italic : o.italic,
                underlined != null ? underlined : o.underlined, hoverEvent != null ? hoverEvent : o.hoverEvent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold) && Objects.equals(s.italic, italic)
                && Objects.equals(s.underlined, underlined) && Objects.equals(s.hoverEvent, hoverEvent);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, hoverEvent); }
}
