/*
 * Defines the stack data components of cells and pattern cards, each with a Codec for saving and a
 * StreamCodec for the network. The compact constructors of the stack-holding records normalize
 * their input: stacks are copied, empties become ItemStack.EMPTY, and lists are cut or padded to a
 * fixed size and made unmodifiable. equals and hashCode go through the shared same and hash
 * helpers, which compare item, components and count, so records built from matching stacks are
 * equal and hash alike.
 */
package com.zaltevio.grimstorage.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The data components of cells and cards. Records that hold stacks keep their own copies (empty
 * stacks included) and compare by content, since an {@link ItemStack} has no content equality.
 */
public final class CardData {
    private CardData() {}

    /** A cell's fill, mirrored onto its stack by the drive for the tooltip. */
    public record CellStats(long used, int types) {
        public static final Codec<CellStats> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("used").forGetter(CellStats::used),
                Codec.INT.fieldOf("types").forGetter(CellStats::types)).apply(i, CellStats::new));
        /**
         * Var-length encodings keep small fills short on the wire; a negative value would take the
         * longest form.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CellStats> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, CellStats::used,
                ByteBufCodecs.VAR_INT, CellStats::types,
                CellStats::new);
    }

    /** The one item a singularity cell is locked to (count 1). */
    public record Locked(ItemStack stack) {
        public static final Codec<Locked> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemStack.OPTIONAL_CODEC.fieldOf("stack").forGetter(Locked::stack)).apply(i, Locked::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, Locked> STREAM_CODEC =
                ItemStack.OPTIONAL_STREAM_CODEC.map(Locked::new, Locked::stack);

        public Locked {
            // Every non-empty stack is reduced to a count of 1, so locking with 64 diamonds or
            // with one diamond gives equal records.
            stack = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        }

        @Override public boolean equals(Object o) { return o instanceof Locked l && same(stack, l.stack); }
        @Override public int hashCode() { return hash(stack); }
    }

    /** A recipe card: the 3×3 grid (always nine entries, empties kept) and the crafted result. */
    public record Recipe(List<ItemStack> grid, ItemStack result) {
        public static final Codec<Recipe> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("grid").forGetter(Recipe::grid),
                ItemStack.OPTIONAL_CODEC.fieldOf("result").forGetter(Recipe::result)).apply(i, Recipe::new));
        /**
         * ByteBufCodecs.list(9) rejects longer lists on the wire; the constructor then pads
         * shorter ones back to nine.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Recipe> STREAM_CODEC = StreamCodec.composite(
                ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(9)), Recipe::grid,
                ItemStack.OPTIONAL_STREAM_CODEC, Recipe::result,
                Recipe::new);

        public Recipe {
            // A grid of 4 stacks becomes those 4 copies followed by 5 empties; a grid of 12 keeps
            // only its first 9.
            grid = sized(grid, 9);
            result = copy(result);
        }

        /** Something in the grid and a result to make. */
        public boolean valid() {
            // An all-empty grid with a result, or a filled grid with an empty result, is not
            // valid.
            return !result.isEmpty() && grid.stream().anyMatch(s -> !s.isEmpty());
        }

        @Override public boolean equals(Object o) {
            return o instanceof Recipe r && same(result, r.result) && same(grid, r.grid);
        }
        /**
         * Count is part of each stack's hash, matching equals, which treats 1 and 2 of the same
         * item as different.
         */
        @Override public int hashCode() { return hash(grid) * 31 + hash(result); }
    }

    /** A processing card: nine inputs and three outputs, counts kept, empties kept. */
    public record Processing(List<ItemStack> inputs, List<ItemStack> outputs) {
        public static final Codec<Processing> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("inputs").forGetter(Processing::inputs),
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("outputs").forGetter(Processing::outputs))
                .apply(i, Processing::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, Processing> STREAM_CODEC = StreamCodec.composite(
                ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(9)), Processing::inputs,
                ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(3)), Processing::outputs,
                Processing::new);

        public Processing {
            inputs = sized(inputs, 9);
            // Outputs are fixed at three slots the same way, so any fourth output is dropped.
            outputs = sized(outputs, 3);
        }

        /** At least one input and one output. */
        public boolean valid() {
            return inputs.stream().anyMatch(s -> !s.isEmpty()) && outputs.stream().anyMatch(s -> !s.isEmpty());
        }

        @Override public boolean equals(Object o) {
            return o instanceof Processing p && same(inputs, p.inputs) && same(outputs, p.outputs);
        }
        @Override public int hashCode() { return hash(inputs) * 31 + hash(outputs); }
    }

    private static ItemStack copy(ItemStack s) {
        // Any empty stack is replaced by the shared EMPTY, so no leftover item or components
        // survive on an empty slot.
        return s.isEmpty() ? ItemStack.EMPTY : s.copy();
    }

    /** Copies of the first {@code n} stacks, padded with empties. */
    private static List<ItemStack> sized(List<ItemStack> in, int n) {
        List<ItemStack> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(i < in.size() ? copy(in.get(i)) : ItemStack.EMPTY);
        // The padded list cannot be modified, so the record's contents change only by building a
        // new record.
        return Collections.unmodifiableList(out);
    }

    private static boolean same(ItemStack a, ItemStack b) {
        // Two empty stacks always match, and empty never matches non-empty; otherwise item,
        // components and count must all agree, so 2 iron and 3 iron differ.
        return a.isEmpty() ? b.isEmpty()
                : !b.isEmpty() && a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    private static boolean same(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!same(a.get(i), b.get(i))) return false;
        return true;
    }

    private static int hash(ItemStack s) {
        // All empties hash to 0, which keeps hashCode consistent with same treating every empty
        // stack as equal.
        return s.isEmpty() ? 0 : ItemStack.hashItemAndComponents(s) * 31 + s.getCount();
    }

    private static int hash(List<ItemStack> list) {
        // Combines entries in List.hashCode's way, seeded with 1 and multiplied by 31 per entry,
        // so order matters.
        int h = 1;
        for (ItemStack s : list) h = h * 31 + hash(s);
        return h;
    }
}
