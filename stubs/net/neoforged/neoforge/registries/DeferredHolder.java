// Stand-in for NeoForge's DeferredHolder: only what Grim Storage calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;

/** A registry entry that exists once the registry events have run. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public ResourceKey<R> getKey() { return key; }

    @Override
    public T get() {
        // NeoForge throws NullPointerException here, not IllegalStateException.
        if (value == null) throw new IllegalStateException("Registry entry not present yet: " + key.location());
        return value;
    }

    void bind(T value) { this.value = value; }
}
