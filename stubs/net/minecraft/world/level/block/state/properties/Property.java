// Stand-in for Minecraft's block state Property: only what Grim Storage calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** A named block state property with a fixed list of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected Property(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return type; }

    public Collection<T> getPossibleValues() { return values; }

    /** The value as written in a state string. */
    public abstract String getName(T value);

    public Optional<T> getValue(String text) {
        return values.stream().filter(v -> getName(v).equals(text)).findFirst();
    }

    @Override
    public String toString() { return name + values; }
}
