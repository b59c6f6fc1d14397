// Stand-in for JEI's IJeiRuntime: only what Grim Storage calls.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IIngredientFilter getIngredientFilter();

    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();

    IIngredientManager getIngredientManager();

    IRecipeManager getRecipeManager();
}
