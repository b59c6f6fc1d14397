// Stand-in for Mekanism's ItemStackIngredient: only what Grim Storage calls.
package mekanism.api.recipes.ingredients;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** An amount of any of an ingredient's items. */
public record ItemStackIngredient(Ingredient ingredient, int amount) {
    public List<ItemStack> getRepresentations() {
        return Stream.of(ingredient.getItems()).map(s -> s.copyWithCount(amount)).toList();
    }
}
