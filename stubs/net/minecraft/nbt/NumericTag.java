// Stand-in for Minecraft's NumericTag: a byte, short, int, long, float or double tag.
package net.minecraft.nbt;

public class NumericTag implements Tag {
    private final Number value;
    private final byte id;

    NumericTag(Number value, byte id) {
        this.value = value;
        this.id = id;
    }

    /** The tag for a boxed number, keeping its type. */
    public static NumericTag of(Number n) {
        if (n instanceof Integer i) return IntTag.valueOf(i);
        byte id = n instanceof Byte ? TAG_BYTE : n instanceof Short ? TAG_SHORT : n instanceof Long ? TAG_LONG
                : n instanceof Float ? TAG_FLOAT : n instanceof Double ? TAG_DOUBLE : TAG_DOUBLE;
        return new NumericTag(id == TAG_DOUBLE ? (Number) n.doubleValue() : n, id);
    }

    public Number getAsNumber() { return value; }

    /**
     * Truncates toward zero, so -1.5 gives -1; Minecraft's float and double tags floor instead,
     * giving -2.
     */
    public int getAsInt() { return value.intValue(); }

    @Override public byte getId() { return id; }

    @Override public Tag copy() { return this; }

    @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.id == id && t.value.equals(value); }

    @Override public int hashCode() { return value.hashCode() * 31 + id; }

    /**
     * Gives the bare number, where Minecraft's tags add SNBT suffixes such as 1b or 2.0d.
     */
    @Override public String toString() { return value.toString(); }
}
