// Stand-in for Minecraft's ItemLike: only what Grim Storage calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something with an item form: an item, or a block through its block item. */
public interface ItemLike {
    Item asItem();
}
