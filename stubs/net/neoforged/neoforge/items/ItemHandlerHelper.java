// Stand-in for NeoForge's ItemHandlerHelper: only what Grim Storage and the stand-ins call.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    /** Inserts into slots that already hold the same item first, then into the others; returns what is left. */
    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.isEmpty()) return stack;
        ItemStack rest = stack;
        for (int pass = 0; pass < 2 && !rest.isEmpty(); pass++) {
            for (int i = 0; i < handler.getSlots() && !rest.isEmpty(); i++) {
                ItemStack here = handler.getStackInSlot(i);
                boolean same = !here.isEmpty() && ItemStack.isSameItemSameComponents(here, rest);
                if (pass == 0 ? same : here.isEmpty()) rest = handler.insertItem(i, rest, simulate);
            }
        }
        return rest;
    }
}
