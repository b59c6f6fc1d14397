// Stand-in for Minecraft's RecipeHolder: only what Grim Storage calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** A recipe with its id. */
public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
    @Override
    public String toString() { return id.toString(); }
}
