// Stand-in for NeoForge's ConfigurationScreen: only what Grim Storage calls; a screen for the mod's configs that
// returns to its parent when closed.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    private final Screen parent;

    /**
     * Ignores mod; NeoForge lists its configs.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.translatable("neoforge.configuration.title"));
        this.parent = parent;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
