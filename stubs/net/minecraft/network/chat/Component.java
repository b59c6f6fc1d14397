// Stand-in for Minecraft's Component: chat and GUI text, literal or translatable, with style and siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }

    /** The text with its siblings; a translatable gives its language entry filled in, or its key when none is known. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();
}
