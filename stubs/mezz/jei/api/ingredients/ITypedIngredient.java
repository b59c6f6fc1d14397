// Stand-in for JEI's ITypedIngredient: only what Grim Storage calls.
package mezz.jei.api.ingredients;

import java.util.Optional;

public interface ITypedIngredient<T> {
    /** The ingredient when it is of the given type, else empty. */
    <V> Optional<V> getIngredient(IIngredientType<V> type);
}
