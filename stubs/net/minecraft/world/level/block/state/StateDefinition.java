// Stand-in for Minecraft's StateDefinition: only what Grim Storage calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

/** Every state of an owner: one per combination of its properties' values. */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues = new LinkedHashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties,
                            BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) byValues.put(c, factory.apply(owner, java.util.Collections.unmodifiableMap(c)));
    }

    public S any() { return byValues.values().iterator().next(); }

    /** The state with exactly these values. */
    S get(Map<Property<?>, Comparable<?>> values) { return byValues.get(values); }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * Only duplicate names are rejected here; Minecraft also rejects names outside lowercase
         * letters, digits and underscores, and properties with fewer than two values.
         */
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                if (properties.stream().anyMatch(q -> q.getName().equals(p.getName())))
                    throw new IllegalArgumentException("Duplicate property " + p.getName() + " on " + owner);
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
