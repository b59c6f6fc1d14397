// Stand-in for JEI's IFocus: an ingredient in a role, what the recipes GUI is asked to show.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IFocus<V> {
    RecipeIngredientRole getRole();

    ITypedIngredient<V> getTypedValue();
}
