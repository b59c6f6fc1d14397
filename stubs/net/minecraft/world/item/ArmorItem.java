// Stand-in for Minecraft's ArmorItem: only what Grim Storage calls.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Item.Properties properties) { super(properties); }
}
