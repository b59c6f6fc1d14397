// Stand-in for EMI's EmiRecipe: only what Grim Storage calls.
package dev.emi.emi.api.recipe;

import java.util.List;

import javax.annotation.Nullable;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;

/** A recipe as EMI shows it; EmiStandIn.crafting builds one for a vanilla crafting recipe. */
public class EmiRecipe {
    private final EmiRecipeCategory category;
    @Nullable private final ResourceLocation id;
    private final List<EmiIngredient> inputs;
    private final List<EmiStack> outputs;

    public EmiRecipe(EmiRecipeCategory category, @Nullable ResourceLocation id, List<EmiIngredient> inputs,
            List<EmiStack> outputs) {
        this.category = category;
        this.id = id;
        this.inputs = inputs;
        this.outputs = outputs;
    }

    public EmiRecipeCategory getCategory() { return category; }
    @Nullable public ResourceLocation getId() { return id; }
    public List<EmiIngredient> getInputs() { return inputs; }
    public List<EmiStack> getOutputs() { return outputs; }
}
