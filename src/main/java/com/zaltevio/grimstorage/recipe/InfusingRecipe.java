/*
 * Defines a Soul Infuser recipe as a record and decides whether infuser slot contents satisfy it.
 * Matching goes through assign: the number of filled slots must equal the ingredient count, and
 * then a backtracking search binds each ingredient to its own slot. matches only checks that such
 * a binding exists, and assemble hands back a copy of the result. The nested Serializer supplies
 * the data-file codec, which enforces the ingredient count and time range, and the network stream
 * codec.
 */
package com.zaltevio.grimstorage.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zaltevio.grimstorage.Registration;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A Soul Infuser recipe: up to three ingredients, one result, an infusion
 * time. It matches when the filled slots hold exactly its ingredients, in
 * any order.
 */
public record InfusingRecipe(List<Ingredient> ingredients, ItemStack result, int time)
        implements Recipe<InfusingRecipe.Input> {

    /**
     * Caps the ingredient list length in the data codec; the Input itself is not limited to this
     * size.
     */
    public static final int SLOTS = 3;

    /** Slot contents; empty slots hold empty stacks. */
    public record Input(List<ItemStack> items) implements RecipeInput {
        @Override public ItemStack getItem(int index) { return items.get(index); }
        @Override public int size() { return items.size(); }
    }

    /**
     * Assign every ingredient to a distinct non-empty slot (perfect
     * matching), or return null if none exists. Empty slots simply never
     * bind; recipe size is at most {@link #SLOTS} so this stays tiny.
     */
    @Nullable
    public int[] assign(Input input) {
        // Extra items block the recipe: with 3 filled slots and 2 ingredients this returns null
        // even if both ingredients are present.
        int filled = 0;
        for (ItemStack s : input.items()) if (!s.isEmpty()) filled++;
        if (filled != ingredients.size()) return null;

        // slots[i] ends up holding the input slot index bound to ingredient i.
        int[] slots = new int[ingredients.size()];
        return assign(input, 0, slots, new boolean[input.size()]) ? slots : null;
    }

    /**
     * A depth-first search over ingredients in list order; used marks slots already bound on the
     * current path.
     */
    private boolean assign(Input input, int idx, int[] slots, boolean[] used) {
        if (idx == ingredients.size()) return true;
        for (int s = 0; s < input.size(); s++) {
            if (!used[s] && ingredients.get(idx).test(input.getItem(s))) {
                used[s] = true;
                slots[idx] = s;
                if (assign(input, idx + 1, slots, used)) return true;
                // Undoing the binding lets a later slot be tried. Example: ingredient 0 accepts X
                // or Y, ingredient 1 accepts only X, and the slots hold [X, Y]. Ingredient 0 first
                // takes slot 0, ingredient 1 then finds no free X, so slot 0 is released,
                // ingredient 0 takes slot 1, ingredient 1 takes slot 0, and the result is {1, 0}.
                used[s] = false;
            }
        }
        return false;
    }

    @Override
    public boolean matches(Input input, Level level) {
        // The level is ignored; matching depends only on slot contents.
        return assign(input) != null;
    }

    @Override
    public ItemStack assemble(Input input, HolderLookup.Provider registries) {
        // A copy is returned so the caller may change or insert the stack without touching the
        // recipe's stored result.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Returns the stored stack itself, not a copy, so changes made to it by a caller would
        // alter the recipe.
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // A new list is built on each call, so editing it leaves the record's ingredients
        // unchanged.
        NonNullList<Ingredient> list = NonNullList.create();
        list.addAll(ingredients);
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Registration.INFUSING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return Registration.INFUSING_TYPE.get();
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    public static final class Serializer implements RecipeSerializer<InfusingRecipe> {
        /**
         * Requires 1 to SLOTS non-empty ingredients and a time of 1 to 72000 ticks, defaulting to
         * 100 when the field is absent; data outside these bounds fails to decode.
         */
        private static final MapCodec<InfusingRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC_NONEMPTY.listOf(1, SLOTS).fieldOf("ingredients").forGetter(InfusingRecipe::ingredients),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(InfusingRecipe::result),
                Codec.intRange(1, 72000).optionalFieldOf("time", 100).forGetter(InfusingRecipe::time)
        ).apply(i, InfusingRecipe::new));

        /**
         * Written and read in the order ingredients, result, time. Unlike the data codec, it
         * applies no list-length or time-range limits.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, InfusingRecipe> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()), InfusingRecipe::ingredients,
                ItemStack.STREAM_CODEC, InfusingRecipe::result,
                ByteBufCodecs.VAR_INT, InfusingRecipe::time,
                InfusingRecipe::new);

        @Override public MapCodec<InfusingRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, InfusingRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
