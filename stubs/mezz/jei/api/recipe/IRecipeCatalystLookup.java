// Stand-in for JEI's IRecipeCatalystLookup: only what Grim Storage calls.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystLookup {
    IRecipeCatalystLookup includeHidden();

    Stream<ItemStack> getItemStack();
}
