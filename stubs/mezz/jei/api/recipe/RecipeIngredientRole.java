// Stand-in for JEI's RecipeIngredientRole: only what Grim Storage calls.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole { INPUT, OUTPUT }
