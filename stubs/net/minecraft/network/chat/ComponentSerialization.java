// Stand-in for Minecraft's ComponentSerialization: components through a stream codec.
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Text or key, arguments (components; other values as text), style and siblings. */
public final class ComponentSerialization {
    private ComponentSerialization() {}

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            ComponentSerialization::write, ComponentSerialization::read);

    private static void write(ByteBuf b, Component c) {
        // A component that is not a MutableComponent goes out as plain text of its getString, and
        // only text or key, arguments, color, bold, italic, underlined, a text hover and siblings
        // are written, unlike Minecraft, which encodes the whole component.
        MutableComponent m = c instanceof MutableComponent x ? x : Component.literal(c.getString());
        b.writeBoolean(m.text != null);
        ByteBufCodecs.STRING_UTF8.encode(b, m.text != null ? m.text : m.key);
        ByteBufCodecs.VAR_INT.encode(b, m.args.length);
        for (Object a : m.args) write(b, a instanceof Component ac ? ac : Component.literal(String.valueOf(a)));
        Style s = m.getStyle();
        b.writeInt(s.color == null ? -1 : s.color);
        b.writeByte(flag(s.bold) | flag(s.italic) << 2 | flag(s.underlined) << 4);
        b.writeBoolean(s.hoverEvent != null);
        if (s.hoverEvent != null) write(b, (Component) s.hoverEvent.value);
        ByteBufCodecs.VAR_INT.encode(b, m.getSiblings().size());
        m.getSiblings().forEach(x -> write(b, x));
    }

    private static Component read(ByteBuf b) {
        boolean literal = b.readBoolean();
        String s = ByteBufCodecs.STRING_UTF8.decode(b);
        Object[] args = new Object[ByteBufCodecs.VAR_INT.decode(b)];
        for (int i = 0; i < args.length; i++) args[i] = read(b);
        MutableComponent m = literal ? Component.literal(s) : Component.translatable(s, args);
        int color = b.readInt(), flags = b.readByte();
        HoverEvent hover = b.readBoolean() ? new HoverEvent(HoverEvent.Action.SHOW_TEXT, read(b)) : null;
        m.setStyle(new Style(color == -1 ? null : color, unflag(flags), unflag(flags >> 2), unflag(flags >> 4), hover));
        int n = ByteBufCodecs.VAR_INT.decode(b);
        for (int i = 0; i < n; i++) m.append(read(b));
        return m;
    }

    private static int flag(Boolean b) { return b == null ? 0 : b ? 1 : 2; }

    private static Boolean unflag(int f) { return switch (f & 3) { case 1 -> true; case 2 -> false; default -> null; }; }
}
