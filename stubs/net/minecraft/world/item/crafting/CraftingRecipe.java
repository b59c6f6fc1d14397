// Stand-in for Minecraft's CraftingRecipe: only what Grim Storage calls.
package net.minecraft.world.item.crafting;

/** A crafting table recipe. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() { return RecipeType.CRAFTING; }
}
