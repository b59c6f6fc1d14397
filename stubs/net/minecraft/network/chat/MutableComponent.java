// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** Language entries (key to pattern with %s / %1$s) known to getString; filled by the host at start. */
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    final @Nullable String text;
    final @Nullable String key;
    final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }

    public MutableComponent withStyle(Style added) { return setStyle(added.applyTo(style)); }

    public MutableComponent withStyle(UnaryOperator<Style> f) { return setStyle(f.apply(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args).setStyle(style);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : translate());
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    private String translate() {
        String pattern = LANGUAGE.get(key);
        if (pattern == null) return key;
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { sb.append(c); continue; }
            char d = pattern.charAt(++i);
            int arg = -1;
            if (d == '%') sb.append('%');
            else if (d == 's') arg = next++;
            else if (Character.isDigit(d) && i + 2 < pattern.length() && pattern.charAt(i + 1) == '$') { arg = d - '1'; i += 2; }
            else sb.append('%').append(d);
            // An index with no matching argument adds nothing here, where Minecraft treats it as a
            // format error.
            if (arg >= 0 && arg < args.length) sb.append(args[arg] instanceof Component a ? a.getString() : String.valueOf(args[arg]));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), siblings); }

    @Override public String toString() { return text != null ? "literal{" + text + "}" : "translation{" + key + ", " + Arrays.toString(args) + "}"; }
}
