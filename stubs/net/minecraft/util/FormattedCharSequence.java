// Stand-in for Minecraft's FormattedCharSequence: one line of text, as the font lays it out.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The plain text of the line. */
    String getString();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
