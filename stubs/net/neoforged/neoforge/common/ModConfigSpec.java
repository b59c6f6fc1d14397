// Stand-in for NeoForge's ModConfigSpec: only what Grim Storage and the stand-in loader call.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A config spec: its values live in memory; the host loads them with their defaults at start. */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() { return loaded; }

    /** The host's load: every value takes its default (no file is read). */
    public void load() {
        for (ConfigValue<?> v : values) v.reset();
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Comments are for the config file, which the stand-in does not write. */
        public Builder comment(String... lines) {
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            // The min and max are not kept, so, unlike NeoForge, no range is recorded for
            // correcting an out-of-range value.
            return add(new IntValue(path, defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> validator) {
            // The element supplier and validator are ignored, so list entries are never checked,
            // unlike NeoForge, which validates each entry when the config loads.
            return add(new ConfigValue<List<? extends T>>(path, List.copyOf(defaultValue)));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> validator) {
            return defineList(path, defaultValue, newElement, validator);
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Config value " + path + " read before its config loaded");
            return value;
        }

        public void set(T newValue) { value = newValue; }

        /** Keeps the value set (the stand-in writes no file). */
        public void save() {}

        void reset() { value = defaultValue; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean def) { super(path, def); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer def) { super(path, def); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Double def) { super(path, def); }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E def) { super(path, def); }
    }
}
