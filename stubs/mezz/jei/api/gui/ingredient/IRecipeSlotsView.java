// Stand-in for JEI's IRecipeSlotsView: only what Grim Storage calls.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role);
}
