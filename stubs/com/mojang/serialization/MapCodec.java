// Stand-in for DataFixerUpper's MapCodec: a codec for some fields of a map (a record, a recipe body).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

/** Writes a value's fields into a plain map and reads them from one (see {@link DynamicOps}). */
public interface MapCodec<A> {
    /**
     * DataFixerUpper's MapCodec is an abstract class whose encode and decode take a DynamicOps.
     * Here, fields go into and come out of a plain map.
     */
    DataResult<Map<String, Object>> write(A value, Map<String, Object> out);

    DataResult<A> read(Map<String, Object> in);

    static <A> MapCodec<A> of(BiFunction<A, Map<String, Object>, DataResult<Map<String, Object>>> writer,
                              Function<Map<String, Object>, DataResult<A>> reader) {
        return new MapCodec<>() {
            @Override public DataResult<Map<String, Object>> write(A value, Map<String, Object> out) { return writer.apply(value, out); }
            @Override public DataResult<A> read(Map<String, Object> in) {
                // A reader that throws becomes an error result here, whereas DataFixerUpper's
                // MapCodec lets the exception propagate.
                try { return reader.apply(in); }
                catch (RuntimeException e) { return DataResult.error(() -> String.valueOf(e.getMessage())); }
            }
        };
    }

    static <A> MapCodec<A> unit(A value) { return unit(() -> value); }

    static <A> MapCodec<A> unit(Supplier<A> value) { return of((a, m) -> DataResult.success(m), m -> DataResult.success(value.get())); }

    @SuppressWarnings("unchecked")
    default Codec<A> codec() {
        return Codec.of(a -> write(a, new LinkedHashMap<>()).map(m -> m),
                d -> d instanceof Map<?, ?> m ? read((Map<String, Object>) m) : DataResult.error(() -> "Not a map: " + d));
    }

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of((b, m) -> write(from.apply(b), m), m -> read(m).map(to));
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }
}
