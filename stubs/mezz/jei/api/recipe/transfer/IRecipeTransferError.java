// Stand-in for JEI's IRecipeTransferError: only what Grim Storage calls.
package mezz.jei.api.recipe.transfer;

import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public interface IRecipeTransferError {
    /** USER_FACING blocks the transfer and says why; COSMETIC only marks it. */
    enum Type { USER_FACING, COSMETIC }

    Type getType();

    default int getButtonHighlightColor() {
        return 0;
    }

    default void showError(GuiGraphics graphics, int mouseX, int mouseY, IRecipeSlotsView slots, int recipeX,
            int recipeY) {}

    default List<Component> getTooltip() {
        return List.of();
    }
}
