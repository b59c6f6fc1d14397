package com.zaltevio.grimstorage.client;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/**
 * Holds an optional opener for the viewer windows, so callers can show an item
 * without referencing the viewer classes directly.
 */
public final class ViewerShow {

    @Nullable
    private static Consumer<ItemStack> opener;

    private ViewerShow() {
    }

    /** Installs the opener used by {@link #show}. */
    public static void connect(Consumer<ItemStack> open) {
        opener = open;
    }

    /** True when an opener has been installed. */
    public static boolean available() {
        return opener != null;
    }

    /** Passes a single copy of the stack to the opener, if there is one. */
    public static void show(ItemStack stack) {
        try {
            if (opener != null && !stack.isEmpty()) {
                opener.accept(stack.copyWithCount(1));
            }
        } catch (RuntimeException ignored) {
            // Failures in the viewer are ignored.
        }
    }
}
