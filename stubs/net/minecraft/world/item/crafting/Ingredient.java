// Stand-in for Minecraft's Ingredient: only what Grim Storage calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * What a recipe slot accepts: any of some items and item tags, matched by item. JSON: {@code {"item": id}},
 * {@code {"tag": id}} or a list of those. The empty ingredient matches only an empty slot.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    public static final Codec<Ingredient> CODEC = codec(true);
    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);
    /** The matching stacks, read back as an ingredient of those items. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()).map(
                    stacks -> of(stacks.stream().map(ItemStack::getItem).toArray(ItemLike[]::new)),
                    ing -> Arrays.asList(ing.getItems()));

    /** Each value is an Item or a TagKey of items. */
    private final List<Object> values;
    @Nullable
    private ItemStack[] items;

    private Ingredient(List<Object> values) { this.values = values; }

    public static Ingredient of(ItemLike... items) {
        // Air is kept as a value in this stub, so of(Items.AIR) is a non-empty ingredient, unlike
        // Minecraft, which turns each item into a stack and drops the empty ones, giving EMPTY.
        return items.length == 0 ? EMPTY : new Ingredient(Arrays.stream(items).map(i -> (Object) i.asItem()).toList());
    }

    public static Ingredient of(ItemStack... stacks) {
        // Only each stack's item is kept in this stub, so getItems later gives fresh one-item
        // stacks without the given counts or components, unlike Minecraft, which keeps the given
        // stacks themselves.
        return of(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::getItem).toArray(ItemLike[]::new));
    }

    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(List.of(tag)); }

    @SuppressWarnings("unchecked")
    public ItemStack[] getItems() {
        if (items == null) {
            List<ItemStack> out = new ArrayList<>();
            for (Object v : values) {
                if (v instanceof Item i) out.add(new ItemStack(i));
                else for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty((TagKey<Item>) v)) out.add(new ItemStack(h.value()));
            }
            items = out.toArray(ItemStack[]::new);
        }
        return items;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack s : getItems()) if (s.is(stack.getItem())) return true;
        return false;
    }

    public boolean isEmpty() { return values.isEmpty(); }

    @Override
    public String toString() { return "Ingredient" + values; }

    @SuppressWarnings("unchecked")
    private static Codec<Ingredient> codec(boolean allowEmpty) {
        return Codec.of(ing -> {
            if (ing.isEmpty() && !allowEmpty) return DataResult.error(() -> "Empty ingredient not allowed");
            List<Object> out = new ArrayList<>();
            for (Object v : ing.values) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (v instanceof Item i) m.put("item", BuiltInRegistries.ITEM.getKey(i).toString());
                else m.put("tag", ((TagKey<Item>) v).location().toString());
                out.add(m);
            }
            return DataResult.success(out.size() == 1 ? out.get(0) : out);
        }, d -> {
            List<Object> values = new ArrayList<>();
            for (Object o : d instanceof List<?> l ? l : List.of(d)) {
                if (!(o instanceof Map<?, ?> m)) return DataResult.error(() -> "Not an ingredient: " + o);
                // This stub reads an object with both "tag" and "item" keys as a tag, unlike
                // Minecraft, whose codec rejects it because both forms parse.
                ResourceLocation id = ResourceLocation.tryParse(String.valueOf(m.get(m.containsKey("tag") ? "tag" : "item")));
                if (id == null) return DataResult.error(() -> "Not an ingredient: " + o);
                if (m.containsKey("tag")) {
                    values.add(TagKey.create(Registries.ITEM, id));
                } else {
                    Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(Items.AIR);
                    if (item == Items.AIR) return DataResult.error(() -> "Unknown item: " + id);
                    values.add(item);
                }
            }
            if (values.isEmpty() && !allowEmpty) return DataResult.error(() -> "Empty ingredient not allowed");
            return DataResult.success(values.isEmpty() ? EMPTY : new Ingredient(List.copyOf(values)));
        });
    }
}
