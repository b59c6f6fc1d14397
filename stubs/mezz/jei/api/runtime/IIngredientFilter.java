// Stand-in for JEI's IIngredientFilter: the search text of JEI's ingredient list.
package mezz.jei.api.runtime;

public interface IIngredientFilter {
    String getFilterText();

    void setFilterText(String text);
}
