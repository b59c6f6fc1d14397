// Stand-in for Minecraft's TieredItem: only what Grim Storage calls.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Item.Properties properties) { super(properties); }
}
