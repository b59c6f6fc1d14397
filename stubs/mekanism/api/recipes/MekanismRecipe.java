// Stand-in for Mekanism's MekanismRecipe: only what Grim Storage calls.
package mekanism.api.recipes;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * A Mekanism machine recipe. The stand-in recipes are records built in code, their components named after the
 * getters Mekanism has (the first, getType, is the recipe type they are filed under). They are only read, never
 * crafted in a grid, so they match nothing and have no serializer.
 */
public interface MekanismRecipe extends Recipe<RecipeInput> {
    @Override
    default boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    default ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    default boolean canCraftInDimensions(int width, int height) {
        return false;
    }

    @Override
    default ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    /**
     * Null in this stub, unlike Mekanism, whose recipes have serializers.
     */
    @Override
    default RecipeSerializer<?> getSerializer() {
        return null;
    }
}
