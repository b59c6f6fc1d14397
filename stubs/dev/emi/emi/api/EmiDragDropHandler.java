// Stand-in for EMI's EmiDragDropHandler: only what Grim Storage calls.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiIngredient;

import net.minecraft.client.gui.screens.Screen;

/** Takes an ingredient dropped on a screen at (x, y); true when it was used. */
public interface EmiDragDropHandler<T extends Screen> {
    boolean dropStack(T screen, EmiIngredient ingredient, int x, int y);
}
