// Stand-in for NeoForge's SizedIngredient: only what Grim Storage calls.
package net.neoforged.neoforge.common.crafting;

import net.minecraft.world.item.crafting.Ingredient;

/** An ingredient with a count. */
public record SizedIngredient(Ingredient ingredient, int count) {}
