// Stand-in for JEI's IGuiHandlerRegistration: only what Grim Storage calls.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public interface IGuiHandlerRegistration {
    void addRecipeClickArea(Class<? extends AbstractContainerScreen<?>> screenClass, int x, int y, int width,
            int height, RecipeType<?>... types);

    <T extends Screen> void addGhostIngredientHandler(Class<T> screenClass, IGhostIngredientHandler<T> handler);
}
