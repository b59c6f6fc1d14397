// Stand-in for Minecraft's NonNullList: a list without nulls, fixed-size with a default or growable.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import javax.annotation.Nullable;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final @Nullable E defaultValue;

    protected NonNullList(List<E> list, @Nullable E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> create() { return new NonNullList<>(new ArrayList<>(), null); }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Object[] a = new Object[size];
        Arrays.fill(a, Objects.requireNonNull(defaultValue));
        @SuppressWarnings("unchecked") List<E> l = (List<E>) Arrays.asList(a);
        return new NonNullList<>(l, defaultValue);
    }

    @Override public E get(int i) { return list.get(i); }

    @Override public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }

    @Override public void add(int i, E e) { list.add(i, Objects.requireNonNull(e)); }

    @Override public E remove(int i) { return list.remove(i); }

    @Override public int size() { return list.size(); }

    /** Fixed-size lists are filled with the default again. */
    @Override
    public void clear() {
        if (defaultValue == null) list.clear();
        else for (int i = 0; i < size(); i++) set(i, defaultValue);
    }

    /** A fixed-size list of these values (added by B1 for the recipes). */
    @SafeVarargs
    public static <E> NonNullList<E> of(E defaultValue, E... values) {
        return new NonNullList<>(Arrays.asList(values), Objects.requireNonNull(defaultValue));
    }
}
