// Stand-in for Minecraft's EnumProperty: only what Grim Storage calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    /**
     * Unlike Minecraft, duplicate serialized names are not rejected here.
     */
    protected EnumProperty(String name, Class<T> type, Collection<T> values) {
        super(name, type, List.copyOf(values));
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type, List.of(type.getEnumConstants()));
    }

    @Override public String getName(T value) { return value.getSerializedName(); }
}
