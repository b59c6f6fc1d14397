// Stand-in for Minecraft's TransientCraftingContainer: only what Grim Storage and the host call.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/** A crafting grid that tells its menu (slotsChanged) whenever its contents change. */
public class TransientCraftingContainer extends SimpleContainer {
    private final int width, height;
    private final AbstractContainerMenu menu;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        super(width * height);
        this.menu = menu;
        this.width = width;
        this.height = height;
    }

    @Override
    public void setChanged() {
        // Clearing the grid also reaches slotsChanged here; Minecraft's clearContent notifies no
        // one.
        menu.slotsChanged(this);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public CraftingInput asCraftInput() {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) items.add(getItem(i));
        return CraftingInput.of(width, height, items);
    }
}
