// Stand-in for JEI's IRecipeTransferRegistration: only what Grim Storage calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IRecipeTransferRegistration {
    <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler,
            RecipeType<R> type);

    <C extends AbstractContainerMenu> void addUniversalRecipeTransferHandler(IUniversalRecipeTransferHandler<C> handler);

    IRecipeTransferHandlerHelper getTransferHelper();
}
