// Stand-in for JEI's IRecipeTransferHandler: only what Grim Storage calls.
package mezz.jei.api.recipe.transfer;

import java.util.Optional;

import javax.annotation.Nullable;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Moves one recipe type's recipes into menus of one class; null result means the transfer is fine. */
public interface IRecipeTransferHandler<C extends AbstractContainerMenu, R> {
    Class<? extends C> getContainerClass();

    Optional<MenuType<C>> getMenuType();

    RecipeType<R> getRecipeType();

    @Nullable
    IRecipeTransferError transferRecipe(C menu, R recipe, IRecipeSlotsView slots, Player player, boolean maxTransfer,
            boolean doTransfer);
}
