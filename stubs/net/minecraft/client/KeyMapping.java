// Stand-in for Minecraft's KeyMapping: only what Grim Storage calls; it counts presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final int key;
    private int clicks;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.key = key;
    }

    /** A key press as the keyboard delivers it: each active mapping bound to the key counts one click. */
    public static void click(int key) {
        for (KeyMapping m : Minecraft.getInstance().options.keyMappings) {
            if (m.key == key) m.clicks++;
        }
    }

    /** Takes one counted press, if any. */
    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean matches(int key, int scan) {
        return this.key == key;
    }
}
