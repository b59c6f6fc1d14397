// Stand-in for Minecraft's Recipe: only what Grim Storage calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    ItemStack getResultItem(HolderLookup.Provider registries);

    /** Per input slot, what stays behind: the crafting remainder of its item (a bucket for a filled one). */
    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) {
            Item rest = input.getItem(i).getItem().getCraftingRemainingItem();
            if (rest != null) out.set(i, new ItemStack(rest));
        }
        return out;
    }

    default NonNullList<Ingredient> getIngredients() { return NonNullList.create(); }

    default boolean isSpecial() { return false; }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
