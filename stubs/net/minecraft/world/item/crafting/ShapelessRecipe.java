// Stand-in for Minecraft's ShapelessRecipe: only what Grim Storage calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A crafting recipe whose ingredients may lie anywhere in the grid. JSON: {@code ingredients}, {@code result}. */
public class ShapelessRecipe implements CraftingRecipe {
    /**
     * Unlike Minecraft's, this codec and the stream codec below have no crafting book category: a
     * category field in the JSON is skipped rather than read (Minecraft defaults it to misc), and
     * the constructor takes no category argument.
     */
    public static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
            Ingredient.CODEC_NONEMPTY.listOf(1, 9).fieldOf("ingredients").forGetter(r -> r.ingredients),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result)
    ).apply(i, (g, ings, result) -> new ShapelessRecipe(g, result, NonNullList.of(Ingredient.EMPTY, ings.toArray(Ingredient[]::new)))));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, r -> r.group,
            Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()), r -> r.ingredients,
            ItemStack.STREAM_CODEC, r -> r.result,
            (g, ings, result) -> new ShapelessRecipe(g, result, NonNullList.of(Ingredient.EMPTY, ings.toArray(Ingredient[]::new))));

    final String group;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() { return ingredients; }

    /** Every ingredient takes a different non-empty stack, and no stack is left over. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack s : input.items()) if (!s.isEmpty()) stacks.add(s);
        return assign(0, stacks, new boolean[stacks.size()]);
    }

    private boolean assign(int i, List<ItemStack> stacks, boolean[] used) {
        if (i == ingredients.size()) return true;
        for (int s = 0; s < stacks.size(); s++) {
            if (used[s] || !ingredients.get(i).test(stacks.get(s))) continue;
            used[s] = true;
            if (assign(i + 1, stacks, used)) return true;
            used[s] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }

    @Override
    public boolean canCraftInDimensions(int w, int h) { return w * h >= ingredients.size(); }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }

    @Override
    public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPELESS_RECIPE; }
}
