// Stand-in for Mekanism's ChemicalStackIngredient: only what Grim Storage calls.
package mekanism.api.recipes.ingredients;

import java.util.List;

import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;

/** An amount of any of some chemicals. */
public record ChemicalStackIngredient(List<Chemical> chemicals, long amount) {
    public List<ChemicalStack> getRepresentations() {
        return chemicals.stream().map(c -> new ChemicalStack(c, amount)).toList();
    }
}
