// Stand-in for JEI's IRecipeCatalystRegistration: only what Grim Storage calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... types);
}
