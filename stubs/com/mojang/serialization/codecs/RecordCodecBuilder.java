// Stand-in for DataFixerUpper's RecordCodecBuilder: records as groups of field codecs with getters.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record: its map codec and its getter. A group's {@code apply} yields the whole record's builder. */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> codec;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public interface F3<A, B, C, R> { R apply(A a, B b, C c); }
    public interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
    public interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }
    public interface F6<A, B, C, D, E, G, R> { R apply(A a, B b, C c, D d, E e, G g); }

    // These groups take at most six fields, while DataFixerUpper's Instance.group accepts up to
    // sixteen.
    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) { return new P1<>(a); }
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) { return new P2<>(a, b); }
        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(a, b, c);
        }
        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                                                   RecordCodecBuilder<O, D> d) {
            return new P4<>(a, b, c, d);
        }
        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                                                         RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
            return new P5<>(a, b, c, d, e);
        }
        public <A, B, C, D, E, G> P6<O, A, B, C, D, E, G> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g) {
            return new P6<>(a, b, c, d, e, g);
        }
    }

    /** The fields of a group, written into and read from one map in order. */
    public static class Group<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        Group(RecordCodecBuilder<O, ?>... fields) { this.fields = List.of(fields); }

        RecordCodecBuilder<O, O> make(Function<Object[], O> ctor) {
            return new RecordCodecBuilder<>(MapCodec.of((o, m) -> {
                for (RecordCodecBuilder f : fields) {
                    DataResult<?> r = f.codec.write(f.getter.apply(o), m);
                    if (r.isError()) return (DataResult) r;
                }
                return DataResult.success(m);
            }, m -> {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.read(m);
                    if (r.isError()) return (DataResult) r;
                    values[i] = r.getOrThrow();
                }
                return DataResult.success(ctor.apply(values));
            }), o -> o);
        }
    }

    public static final class P1<O, A> extends Group<O> {
        P1(RecordCodecBuilder<O, A> a) { super(a); }
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function<? super A, ? extends O> f) { return make(v -> f.apply((A) v[0])); }
    }

    public static final class P2<O, A, B> extends Group<O> {
        P2(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) { super(a, b); }
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<? super A, ? super B, ? extends O> f) {
            return make(v -> f.apply((A) v[0], (B) v[1]));
        }
    }

    public static final class P3<O, A, B, C> extends Group<O> {
        P3(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) { super(a, b, c); }
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F3<? super A, ? super B, ? super C, ? extends O> f) {
            return make(v -> f.apply((A) v[0], (B) v[1], (C) v[2]));
        }
    }

    public static final class P4<O, A, B, C, D> extends Group<O> {
        P4(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) { super(a, b, c, d); }
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F4<? super A, ? super B, ? super C, ? super D, ? extends O> f) {
            return make(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
        }
    }

    public static final class P5<O, A, B, C, D, E> extends Group<O> {
        P5(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
           RecordCodecBuilder<O, E> e) { super(a, b, c, d, e); }
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F5<? super A, ? super B, ? super C, ? super D, ? super E, ? extends O> f) {
            return make(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]));
        }
    }

    public static final class P6<O, A, B, C, D, E, G> extends Group<O> {
        P6(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
           RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g) { super(a, b, c, d, e, g); }
        public RecordCodecBuilder<O, O> apply(Instance<O> i,
                F6<? super A, ? super B, ? super C, ? super D, ? super E, ? super G, ? extends O> f) {
            return make(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (G) v[5]));
        }
    }
}
