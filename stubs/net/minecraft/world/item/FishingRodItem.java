// Stand-in for Minecraft's FishingRodItem: only what Grim Storage calls.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) { super(properties); }
}
