// Stand-in for Minecraft's ToastComponent: only what Grim Storage calls; it keeps every added toast.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastComponent {
    private final List<Toast> toasts = new ArrayList<>();

    public void addToast(Toast toast) {
        // Never removed here; Minecraft drops each toast once it is hidden.
        toasts.add(toast);
    }

    /** The toasts added so far, oldest first. */
    public List<Toast> toasts() {
        return toasts;
    }
}
