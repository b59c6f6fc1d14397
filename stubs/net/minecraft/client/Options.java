// Stand-in for Minecraft's Options: only what Grim Storage calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, InputConstants.KEY_E, "key.categories.inventory");
    /** Every active key mapping: the vanilla ones and those added by RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyInventory));
    private final OptionInstance<Boolean> operatorItemsTab = new OptionInstance<>(false);

    public OptionInstance<Boolean> operatorItemsTab() {
        return operatorItemsTab;
    }
}
