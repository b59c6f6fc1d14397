// Stand-in for JEI's IRecipeSlotView: only what Grim Storage calls.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    Stream<ItemStack> getItemStacks();

    Optional<ItemStack> getDisplayedItemStack();

    void drawHighlight(GuiGraphics graphics, int color);
}
