// Stand-in for DataFixerUpper's DynamicOps: converts between a format (NBT, JSON) and plain Java data.
package com.mojang.serialization;

/**
 * The stand-in codecs work on plain Java data: {@code Map<String, Object>} (ordered), {@code List<Object>},
 * {@code Number}, {@code String}, {@code Boolean}, {@code int[]} (read back as a list) and {@code null}.
 * An ops turns that into its format and back.
 */
public interface DynamicOps<T> {
    T create(Object plain);

    Object read(T value);
}
