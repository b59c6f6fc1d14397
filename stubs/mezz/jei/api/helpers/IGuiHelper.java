// Stand-in for JEI's IGuiHelper: only what Grim Storage calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;

import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
    IDrawable createDrawableItemLike(ItemLike item);

    IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle);
}
