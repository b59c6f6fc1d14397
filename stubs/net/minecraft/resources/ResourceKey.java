// Stand-in for Minecraft's ResourceKey: an id within a given registry.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Builds a new key on each call, so equal keys are distinct objects here; Minecraft
        // interns keys, so there equal keys are also identical under ==.
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) { return new ResourceKey<>(ROOT, location); }

    public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return ResourceLocation.CODEC.xmap(l -> create(registry, l), ResourceKey::location);
    }

    public static <T> StreamCodec<ByteBuf, ResourceKey<T>> streamCodec(ResourceKey<? extends Registry<T>> registry) {
        return ResourceLocation.STREAM_CODEC.map(l -> create(registry, l), ResourceKey::location);
    }

    public ResourceLocation location() { return location; }

    public ResourceLocation registry() { return registry; }

    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location); }

    @Override public int hashCode() { return registry.hashCode() * 31 + location.hashCode(); }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
