// Stand-in for EMI's EmiRegistry: keeps the handlers a plugin registers.
package dev.emi.emi.api;

import java.util.LinkedHashMap;
import java.util.Map;

import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * EMI's EmiRegistry is an interface. This stub is a class that keeps each handler in a public map,
 * so a later one replaces an earlier one for the same key.
 */
public class EmiRegistry {
    public final Map<MenuType<?>, EmiRecipeHandler<?>> recipeHandlers = new LinkedHashMap<>();
    public final Map<Class<?>, EmiDragDropHandler<?>> dragDropHandlers = new LinkedHashMap<>();

    public <T extends AbstractContainerMenu> void addRecipeHandler(MenuType<T> type, EmiRecipeHandler<T> handler) {
        recipeHandlers.put(type, handler);
    }

    public <T extends Screen> void addDragDropHandler(Class<T> screenClass, EmiDragDropHandler<T> handler) {
        dragDropHandlers.put(screenClass, handler);
    }
}
