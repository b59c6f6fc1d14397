// Stand-in for EMI's EmiApi: only what Grim Storage calls.
package dev.emi.emi.api;

import javax.annotation.Nullable;

import dev.emi.emi.api.stack.EmiIngredient;

/** EMI's search text, and the ingredient whose recipes EMI was last asked to display. */
public final class EmiApi {
    public static String searchText = "";
    @Nullable public static EmiIngredient displayed;

    private EmiApi() {}

    public static void displayRecipes(EmiIngredient ingredient) {
        displayed = ingredient;
    }

    public static String getSearchText() {
        return searchText;
    }

    public static void setSearchText(String text) {
        searchText = text;
    }
}
