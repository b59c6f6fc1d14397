// Stand-in for brigadier's StringReader: what the argument types need to read a typed command.
package com.mojang.brigadier;

/** A typed command line with a cursor. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead() { return cursor < string.length(); }

    public char peek() { return string.charAt(cursor); }

    public void skip() { cursor++; }

    /** Up to the next space (or the end). */
    public String readUnquotedString() {
        // Stops only at spaces; brigadier stops at more characters.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }
}
