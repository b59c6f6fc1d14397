// Stand-in for DataFixerUpper's Codec: encodes to and decodes from plain data, through a DynamicOps.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/** A codec writes a value as plain data (see {@link DynamicOps}) and reads it back. */
public interface Codec<A> {
    DataResult<Object> write(A value);

    DataResult<A> read(Object data);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return write(value).map(ops::create); }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return read(ops.read(input)); }

    static <A> Codec<A> of(Function<A, DataResult<Object>> writer, Function<Object, DataResult<A>> reader) {
        return new Codec<>() {
            @Override public DataResult<Object> write(A value) { return writer.apply(value); }
            @Override public DataResult<A> read(Object data) {
                // Any RuntimeException from the reader becomes an error result here, whereas
                // DataFixerUpper's Codec.of does not catch it and lets it propagate.
                try { return reader.apply(data); }
                catch (RuntimeException e) { return DataResult.error(() -> String.valueOf(e.getMessage())); }
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> write(from.apply(b)), d -> read(d).map(to));
    }

    default <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<? extends B>> to, Function<? super B, ? extends A> from) {
        return of(b -> write(from.apply(b)), d -> read(d).flatMap(a -> to.apply(a).map(b -> (B) b)));
    }

    default <B> Codec<B> flatXmap(Function<? super A, ? extends DataResult<? extends B>> to,
                                  Function<? super B, ? extends DataResult<? extends A>> from) {
        return of(b -> from.apply(b).flatMap(a -> write((A) a)), d -> read(d).flatMap(a -> to.apply(a).map(b -> (B) b)));
    }

    default Codec<List<A>> listOf() { return listOf(0, Integer.MAX_VALUE); }

    default Codec<List<A>> listOf(int min, int max) {
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) {
                DataResult<Object> r = write(a);
                if (r.isError()) return r;
                out.add(r.getOrThrow());
            }
            return DataResult.success(out);
        }, d -> {
            if (!(d instanceof List<?> in)) return DataResult.error(() -> "Not a list: " + d);
            if (in.size() < min || in.size() > max) return DataResult.error(() -> "List size " + in.size() + " outside " + min + ".." + max);
            List<A> out = new ArrayList<>();
            for (Object o : in) {
                DataResult<A> r = read(o);
                if (r.isError()) return DataResult.error(() -> r.error().get());
                out.add(r.getOrThrow());
            }
            return DataResult.success(out);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((a, m) -> write(a).map(v -> { m.put(name, v); return m; }),
                m -> m.containsKey(name) ? read(m.get(name)) : DataResult.error(() -> "No key " + name));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of((a, m) -> a.isEmpty() ? DataResult.success(m) : write(a.get()).map(v -> { m.put(name, v); return m; }),
                m -> m.get(name) == null ? DataResult.success(Optional.empty()) : read(m.get(name)).map(Optional::of));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> a.equals(defaultValue) ? Optional.empty() : Optional.of(a));
    }

    private static DataResult<Number> num(Object d) {
        return d instanceof Number n ? DataResult.success(n) : DataResult.error(() -> "Not a number: " + d);
    }

    private static DataResult<Object> ok(Object o) { return DataResult.success(o); }

    Codec<Integer> INT = of(Codec::ok, d -> num(d).map(Number::intValue));
    Codec<Long> LONG = of(Codec::ok, d -> num(d).map(Number::longValue));
    Codec<Float> FLOAT = of(Codec::ok, d -> num(d).map(Number::floatValue));
    Codec<String> STRING = of(Codec::ok, d -> d instanceof String s ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + d));
    Codec<Boolean> BOOL = of(Codec::ok, d -> d instanceof Boolean b ? DataResult.success(b)
            : d instanceof Number n ? DataResult.success(n.intValue() != 0) : DataResult.error(() -> "Not a boolean: " + d));

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = i -> i >= min && i <= max ? DataResult.success(i)
                : DataResult.error(() -> "Value " + i + " outside " + min + ".." + max);
        return INT.flatXmap(check, check);
    }

    /** A map whose keys are written as strings through {@code keys}. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<K, V> e : map.entrySet()) {
                DataResult<Object> k = keys.write(e.getKey()), v = values.write(e.getValue());
                if (k.isError()) return k;
                if (v.isError()) return v;
                out.put(String.valueOf(k.getOrThrow()), v.getOrThrow());
            }
            return DataResult.success(out);
        }, d -> {
            if (!(d instanceof Map<?, ?> in)) return DataResult.error(() -> "Not a map: " + d);
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                DataResult<K> k = keys.read(e.getKey());
                DataResult<V> v = values.read(e.getValue());
                if (k.isError() || v.isError()) return DataResult.error(() -> k.error().orElse(v.error().orElse("")));
                out.put(k.getOrThrow(), v.getOrThrow());
            }
            return DataResult.success(out);
        });
    }
}
