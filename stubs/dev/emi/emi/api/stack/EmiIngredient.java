// Stand-in for EMI's EmiIngredient: only what Grim Storage calls.
package dev.emi.emi.api.stack;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.crafting.Ingredient;

/** Some interchangeable stacks and an amount. */
public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    long getAmount();

    /** An ingredient's options, amount 1 (empty for an empty ingredient). */
    static EmiIngredient of(Ingredient ingredient) {
        // An empty ingredient gives no stacks here; EMI returns EmiStack.EMPTY.
        List<EmiStack> stacks = Stream.of(ingredient.getItems()).map(EmiStack::of).toList();
        return new EmiIngredient() {
            @Override public List<EmiStack> getEmiStacks() { return stacks; }
            @Override public long getAmount() { return 1; }
        };
    }
}
