// Stand-in for Minecraft's Registry: values by ResourceLocation, both ways, with tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** With a default id (items, blocks, fluids), unknown ids give the default value and unknown values the default id. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final @Nullable ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new LinkedHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // Nothing here ever freezes the registry, so registering late always works, unlike
        // Minecraft, where registering into a frozen registry throws.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + registry.key.location());
        Holder.Reference<V> ref = new Holder.Reference<>(registry, ResourceKey.create(registry.key, id), value);
        registry.byId.put(id, ref);
        // A value already registered under another id is not rejected here, unlike Minecraft's
        // MappedRegistry, which throws on a duplicate value; here the value then maps back to the
        // later id.
        registry.byValue.put(value, ref);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public @Nullable ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    public @Nullable T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    public T getOrThrow(ResourceKey<T> key) {
        return getOptional(key.location()).orElseThrow(() -> new IllegalStateException("Missing " + key));
    }

    public Optional<T> getOptional(@Nullable ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)).map(Holder::value); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public Iterator<T> iterator() { return byValue.keySet().iterator(); }

    public Stream<T> stream() { return byValue.keySet().stream(); }

    /** Adds values to a tag (the host binds tags when it loads content or data). */
    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... values) { tags.computeIfAbsent(tag, k -> new LinkedHashSet<>()).addAll(List.of(values)); }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        List<Holder<T>> out = new ArrayList<>();
        tagValues(tag).forEach(v -> out.add(wrapAsHolder(v)));
        return out;
    }

    Set<T> tagValues(TagKey<T> tag) { return tags.getOrDefault(tag, Set.of()); }

    Stream<TagKey<T>> tagsOf(T value) { return tags.entrySet().stream().filter(e -> e.getValue().contains(value)).map(Map.Entry::getKey); }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
