// Stand-in for Minecraft's CompoundTag: named tags in a map.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

/** Getters give 0, "", false or an empty tag when the key is missing or of another type. */
public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, while Minecraft's CompoundTag uses a HashMap, so key order
     * from getAllKeys, forEach or toString can differ there.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    public @Nullable Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public @Nullable Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public void putInt(String key, int v) { put(key, IntTag.valueOf(v)); }

    public void putLong(String key, long v) { put(key, NumericTag.of(v)); }

    public void putByte(String key, byte v) { put(key, NumericTag.of(v)); }

    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }

    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }

    public void putIntArray(String key, int[] v) { put(key, new IntArrayTag(v)); }

    public void putByteArray(String key, byte[] v) { put(key, new ByteArrayTag(v)); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    private @Nullable Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : null; }

    public int getInt(String key) { Number n = number(key); return n == null ? 0 : n.intValue(); }

    public long getLong(String key) { Number n = number(key); return n == null ? 0 : n.longValue(); }

    public byte getByte(String key) { Number n = number(key); return n == null ? 0 : n.byteValue(); }

    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }

    public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }

    public byte[] getByteArray(String key) { return tags.get(key) instanceof ByteArrayTag a ? a.getAsByteArray() : new byte[0]; }

    public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4; }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("No UUID at " + key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list at the key if its elements are of that type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys are written bare and unescaped, unlike Minecraft's SNBT text, which quotes keys
        // that contain characters outside its plain-key set.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
