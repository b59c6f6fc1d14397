// Stand-in for JEI's IRecipeManager: only what Grim Storage calls.
package mezz.jei.api.recipe;

public interface IRecipeManager {
    IRecipeCategoriesLookup createRecipeCategoryLookup();

    IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> type);
}
