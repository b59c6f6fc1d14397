// Stand-in for Minecraft's ResultSlot: only what Grim Storage and the host call.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** Crafting output: taking the result uses up one of each grid item and hands out the recipe's remainders. */
public class ResultSlot extends Slot {
    private final TransientCraftingContainer craftSlots;

    public ResultSlot(Player player, TransientCraftingContainer craftSlots, Container result, int slot, int x, int y) {
        super(result, slot, x, y);
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        Level level = player.level();
        CraftingInput input = craftSlots.asCraftInput();
        var recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
        for (int i = 0; i < craftSlots.getContainerSize(); i++)
            if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
        // Remainders always go to the inventory; Minecraft first puts each back in its grid slot.
        if (recipe.isPresent())
            for (ItemStack rest : recipe.get().value().getRemainingItems(input))
                if (!rest.isEmpty()) player.getInventory().placeItemBackInInventory(rest.copy());
        setChanged();
    }
}
