// Stand-in for Minecraft's ShapedRecipe: only what Grim Storage calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A crafting recipe with a pattern. JSON: {@code pattern} (rows of symbols, space = empty), {@code key}
 * (symbol to ingredient), {@code result}. Matches the trimmed grid as is or mirrored.
 */
public class ShapedRecipe implements CraftingRecipe {
    /**
     * Unlike vanilla, this codec reads no category or show_notification field and takes key
     * entries of any length, where vanilla accepts only single-character symbols and rejects a
     * space as a key.
     */
    public static final MapCodec<ShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(ShapedRecipe::key),
            Codec.STRING.listOf(1, 3).fieldOf("pattern").forGetter(ShapedRecipe::pattern),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result)
    ).apply(i, ShapedRecipe::fromPattern));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, r -> r.group, ByteBufCodecs.VAR_INT, ShapedRecipe::getWidth,
            ByteBufCodecs.VAR_INT, ShapedRecipe::getHeight,
            Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()), ShapedRecipe::getIngredients,
            ItemStack.STREAM_CODEC, r -> r.result,
            (g, w, h, ings, result) -> new ShapedRecipe(g, w, h, NonNullList.of(Ingredient.EMPTY, ings.toArray(Ingredient[]::new)), result));

    final String group;
    final int width, height;
    final NonNullList<Ingredient> ingredients;
    final ItemStack result;

    public ShapedRecipe(String group, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        if (ingredients.size() != width * height) throw new IllegalArgumentException("Pattern is not " + width + "x" + height);
        this.group = group;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    private static ShapedRecipe fromPattern(String group, Map<String, Ingredient> key, List<String> pattern, ItemStack result) {
        // Vanilla trims blank border rows and columns and rejects key symbols the pattern never
        // uses; this stub does neither, so blank rows and columns still count toward width and
        // height, and unused key entries are ignored.
        int width = pattern.get(0).length();
        NonNullList<Ingredient> ings = NonNullList.create();
        for (String row : pattern) {
            if (row.length() != width) throw new IllegalArgumentException("Pattern rows differ in width");
            for (char c : row.toCharArray()) {
                Ingredient ing = c == ' ' ? Ingredient.EMPTY : key.get(String.valueOf(c));
                if (ing == null) throw new IllegalArgumentException("Pattern symbol '" + c + "' is not in the key");
                ings.add(ing);
            }
        }
        return new ShapedRecipe(group, width, pattern.size(), ings, result);
    }

    /** A pattern for writing: one symbol per filled slot. */
    private List<String> pattern() {
        // Vanilla writes back the key and pattern it read, while this stub makes up a new symbol
        // for each filled slot, a letter counted from A by slot index.
        List<String> rows = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < width; x++) row.append(ingredients.get(x + y * width).isEmpty() ? ' ' : (char) ('A' + x + y * width));
            rows.add(row.toString());
        }
        return rows;
    }

    private Map<String, Ingredient> key() {
        Map<String, Ingredient> key = new LinkedHashMap<>();
        for (int i = 0; i < ingredients.size(); i++) if (!ingredients.get(i).isEmpty()) key.put(String.valueOf((char) ('A' + i)), ingredients.get(i));
        return key;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    @Override
    public NonNullList<Ingredient> getIngredients() { return ingredients; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height
                || input.ingredientCount() != ingredients.stream().filter(i -> !i.isEmpty()).count()) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!ingredients.get((mirrored ? width - 1 - x : x) + y * width).test(input.getItem(x, y))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }

    @Override
    public boolean canCraftInDimensions(int w, int h) { return w >= width && h >= height; }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }

    @Override
    public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPED_RECIPE; }
}
