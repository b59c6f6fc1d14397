// Stand-in for Minecraft's Font: only what Grim Storage calls; every character is CHAR_WIDTH pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }

    /** Word-wraps the text into lines no wider than the width (a word longer than a line is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > max) {
                    if (!line.isEmpty()) lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                    lines.add(FormattedCharSequence.forward(word.substring(0, max)));
                    word = word.substring(max);
                }
                if (!line.isEmpty() && line.length() + 1 + word.length() > max) {
                    lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }
}
