// Stand-in for EMI's EmiCraftContext: only what Grim Storage calls.
package dev.emi.emi.api.recipe.handler;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The screen a recipe is filled into. */
public class EmiCraftContext<T extends AbstractContainerMenu> {
    /**
     * Only the screen here; EMI's context also gives the inventory, craft amount and destination.
     */
    private final AbstractContainerScreen<T> screen;

    public EmiCraftContext(AbstractContainerScreen<T> screen) {
        this.screen = screen;
    }

    public AbstractContainerScreen<T> getScreen() {
        return screen;
    }
}
