// Stand-in for Minecraft's EditBox: only what Grim Storage calls; a one-line text field that really edits.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursor, highlight;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    @Nullable private Component hint;
    private Predicate<String> filter = s -> true;
    @Nullable private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    /** Sets the whole value if the filter accepts it (cut to the max length); the cursor goes to the end. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            moveCursorTo(Math.min(cursor, maxLength), false);
            changed();
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void moveCursorToEnd(boolean select) {
        moveCursorTo(value.length(), select);
    }

    public void moveCursorTo(int pos, boolean select) {
        cursor = Math.max(0, Math.min(value.length(), pos));
        if (!select) highlight = cursor;
    }

    /** The other end of the selection (the cursor is one end). */
    public void setHighlightPos(int pos) {
        highlight = Math.max(0, Math.min(value.length(), pos));
    }

    /** Replaces the selection with the text, as far as the max length and the filter allow. */
    public void insertText(String text) {
        int start = Math.min(cursor, highlight), end = Math.max(cursor, highlight);
        StringBuilder add = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) add.append(c);
        int room = maxLength - value.length() + (end - start);
        if (add.length() > room) add.setLength(Math.max(0, room));
        String next = value.substring(0, start) + add + value.substring(end);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start + add.length(), false);
        changed();
    }

    /** Deletes the selection, or n characters after (n > 0) or before (n < 0) the cursor. */
    public void deleteChars(int n) {
        if (cursor == highlight) highlight = Math.max(0, Math.min(value.length(), cursor + n));
        insertText("");
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private static boolean allowed(char c) {
        return c >= ' ' && c != 127 && c != '\u00a7';
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (!canConsumeInput() || !allowed(c)) return false;
        insertText(String.valueOf(c));
        return true;
    }

    /** Editing keys: backspace, delete, left/right (shift selects), home, end, ctrl+A. */
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (!canConsumeInput()) return false;
        boolean shift = (mods & 1) != 0;
        switch (key) {
            case 65 -> {
                if ((mods & 2) == 0) return false;
                moveCursorToEnd(false);
                setHighlightPos(0);
            }
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> moveCursorTo(cursor + 1, shift);
            case 263 -> moveCursorTo(cursor - 1, shift);
            case 268 -> moveCursorTo(0, shift);
            case 269 -> moveCursorToEnd(shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Puts the cursor at the clicked character. */
    @Override
    public void onClick(double mx, double my) {
        moveCursorTo((int) ((mx - getX() - (bordered ? 4 : 0)) / Font.CHAR_WIDTH), false);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }
}
