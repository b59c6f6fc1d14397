// Stand-in for Minecraft's RecipeSerializer: only what Grim Storage calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** Reads and writes one kind of recipe; the RecipeManager picks it by a recipe JSON's "type". */
public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", ShapedRecipe.CODEC, ShapedRecipe.STREAM_CODEC);
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE =
            register("crafting_shapeless", ShapelessRecipe.CODEC, ShapelessRecipe.STREAM_CODEC);
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting", SmeltingRecipe.CODEC, SmeltingRecipe.STREAM_CODEC);

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String id, MapCodec<T> codec,
                                                                      StreamCodec<RegistryFriendlyByteBuf, T> stream) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.withDefaultNamespace(id),
                new RecipeSerializer<T>() {
                    @Override public MapCodec<T> codec() { return codec; }
                    @Override public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() { return stream; }
                });
    }
}
