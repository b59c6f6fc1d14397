// Stand-in for Minecraft's Containers: only what Grim Storage calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    /** The stack lands in the level's drop list (the stand-in for item entities). */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        level.dropItem(stack.copy());
        stack.setCount(0);
    }
}
