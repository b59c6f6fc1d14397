// Stand-in for JEI's IGhostIngredientHandler: only what Grim Storage calls.
package mezz.jei.api.gui.handlers;

import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

/** Drops of an ingredient dragged out of JEI onto a screen's targets. */
public interface IGhostIngredientHandler<T extends Screen> {
    <I> List<Target<I>> getTargetsTyped(T screen, ITypedIngredient<I> ingredient, boolean doStart);

    void onComplete();

    interface Target<I> {
        Rect2i getArea();

        void accept(I ingredient);
    }
}
