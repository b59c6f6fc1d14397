// Stand-in for Minecraft's AnimalArmorItem: only what Grim Storage calls.
package net.minecraft.world.item;

public class AnimalArmorItem extends Item {
    public AnimalArmorItem(Item.Properties properties) { super(properties); }
}
