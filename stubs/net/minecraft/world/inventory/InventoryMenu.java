// Stand-in for Minecraft's InventoryMenu: only what Grim Storage and the host call.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own menu (id 0), open whenever no other menu is: here just the 36 inventory slots. */
public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        for (int i = 0; i < 36; i++) addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, i < 9 ? 142 : 66 + (i / 9) * 18));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
