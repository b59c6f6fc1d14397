// Stand-in for Minecraft's ProjectileWeaponItem: only what Grim Storage calls.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) { super(properties); }
}
