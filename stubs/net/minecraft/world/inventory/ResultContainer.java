// Stand-in for Minecraft's ResultContainer: only what Grim Storage and the host call.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/** The one-slot crafting output. */
public class ResultContainer extends SimpleContainer {
    public ResultContainer() {
        super(1);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return removeItemNoUpdate(slot);
    }

    /** Every recipe is unlocked in the stand-in, so this always allows the result. */
    public boolean setRecipeUsed(Level level, ServerPlayer player, RecipeHolder<?> recipe) {
        // The recipe is not kept here, unlike in Minecraft.
        return true;
    }
}
