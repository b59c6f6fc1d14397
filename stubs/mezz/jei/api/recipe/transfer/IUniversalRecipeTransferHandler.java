// Stand-in for JEI's IUniversalRecipeTransferHandler: only what Grim Storage calls.
package mezz.jei.api.recipe.transfer;

import java.util.Optional;

import javax.annotation.Nullable;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Moves recipes of any type into menus of one class. */
public interface IUniversalRecipeTransferHandler<C extends AbstractContainerMenu> {
    Class<? extends C> getContainerClass();

    Optional<MenuType<C>> getMenuType();

    @Nullable
    IRecipeTransferError transferRecipe(C menu, Object recipe, IRecipeSlotsView slots, Player player,
            boolean maxTransfer, boolean doTransfer);
}
