// Stand-in for Minecraft's SmeltingRecipe: only what Grim Storage calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** A furnace recipe. JSON: {@code ingredient}, {@code result}, {@code experience}, {@code cookingtime} (200). */
public class SmeltingRecipe extends AbstractCookingRecipe {
    /**
     * Unlike Minecraft's, this codec has no category field (Minecraft reads one, defaulting to
     * misc), so a category in the JSON is ignored, and the constructor takes no
     * CookingBookCategory.
     */
    public static final MapCodec<SmeltingRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
            Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(r -> r.ingredient),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result),
            Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(r -> r.experience),
            Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(r -> r.cookingTime)
    ).apply(i, SmeltingRecipe::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, r -> r.group, Ingredient.CONTENTS_STREAM_CODEC, r -> r.ingredient,
            ItemStack.STREAM_CODEC, r -> r.result, StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat), r -> r.experience,
            ByteBufCodecs.VAR_INT, r -> r.cookingTime, SmeltingRecipe::new);

    public SmeltingRecipe(String group, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(RecipeType.SMELTING, group, ingredient, result, experience, cookingTime);
    }

    @Override
    public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SMELTING_RECIPE; }
}
