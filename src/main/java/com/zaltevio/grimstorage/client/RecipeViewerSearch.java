package com.zaltevio.grimstorage.client;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * A bridge between the GrimStorage browser and a recipe viewer's search box. Stays inert (getter and
 * setter null) until a viewer connects, so this class itself never touches viewer code.
 * Exceptions thrown by the delegates are swallowed.
 */
public final class RecipeViewerSearch {
    @Nullable private static Supplier<String> getter;
    @Nullable private static Consumer<String> setter;

    private RecipeViewerSearch() {
    }

    public static void connect(Supplier<String> get, Consumer<String> set) {
        getter = get;
        setter = set;
    }

    public static boolean available() {
        return getter != null && setter != null;
    }

    /** Current viewer query, or null if no viewer is connected or the getter fails. */
    @Nullable
    public static String get() {
        try {
            return getter == null ? null : getter.get();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static void set(String text) {
        try {
            if (setter != null) setter.accept(text);
        } catch (RuntimeException ignored) {
        }
    }
}
