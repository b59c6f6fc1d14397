// Stand-in for Minecraft's FlintAndSteelItem: only what Grim Storage calls.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) { super(properties); }
}
