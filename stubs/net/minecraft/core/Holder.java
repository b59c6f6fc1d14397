// Stand-in for Minecraft's Holder: a reference to a (registered) value.
package net.minecraft.core;

import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default boolean is(TagKey<T> tag) { return false; }

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A registered entry: its key, value and tags come from its registry. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> registry, ResourceKey<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        @Override public T value() { return value; }

        public ResourceKey<T> key() { return key; }

        @Override public boolean is(TagKey<T> tag) { return registry.tagValues(tag).contains(value); }

        @Override public Stream<TagKey<T>> tags() { return registry.tagsOf(value); }

        @Override public String toString() { return "Reference{" + key.location() + "=" + value + "}"; }
    }
}
