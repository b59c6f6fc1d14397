// Stand-in for Minecraft's FoodProperties: the value type of the FOOD item component (no member is called).
package net.minecraft.world.food;

public final class FoodProperties {
}
