// Stand-in for Minecraft's NbtOps: NBT tags through the stand-in codecs.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag create(Object v) {
        if (v == null) return new CompoundTag();
        if (v instanceof Tag t) return t;
        if (v instanceof String s) return StringTag.valueOf(s);
        if (v instanceof Boolean b) return NumericTag.of((byte) (b ? 1 : 0));
        if (v instanceof Number n) return NumericTag.of(n);
        if (v instanceof int[] a) return new IntArrayTag(a);
        if (v instanceof List<?> list) { ListTag l = new ListTag(); list.forEach(o -> l.add(create(o))); return l; }
        if (v instanceof Map<?, ?> map) {
            CompoundTag c = new CompoundTag();
            map.forEach((k, x) -> c.put((String) k, create(x)));
            return c;
        }
        throw new IllegalArgumentException("Not plain data: " + v.getClass());
    }

    @Override
    public Object read(Tag t) {
        if (t instanceof NumericTag n) return n.getAsNumber();
        if (t instanceof StringTag s) return s.value();
        if (t instanceof IntArrayTag a) {
            List<Object> l = new ArrayList<>();
            for (int i : a.getAsIntArray()) l.add(i);
            return l;
        }
        if (t instanceof ByteArrayTag a) {
            List<Object> l = new ArrayList<>();
            for (byte b : a.getAsByteArray()) l.add(b);
            return l;
        }
        if (t instanceof ListTag list) { List<Object> l = new ArrayList<>(); list.forEach(x -> l.add(read(x))); return l; }
        if (t instanceof CompoundTag c) {
            Map<String, Object> m = new LinkedHashMap<>();
            c.getAllKeys().forEach(k -> m.put(k, read(c.get(k))));
            return m;
        }
        return null;
    }
}
