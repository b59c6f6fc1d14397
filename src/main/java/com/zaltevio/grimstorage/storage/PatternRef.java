/*
 * Turns a pattern into an NBT compound and later matches that compound back to a live pattern on a
 * storage network. save writes the root pattern's kind and its item and bulk input and output
 * amounts, then the variant's swaps as from/to stack pairs. find reads those amounts back and
 * looks up candidates by one output key. It takes the first candidate whose kind and all four
 * amount maps are equal and reapplies the swaps to it. The keys that save writes and find reads
 * must stay in step.
 */
package com.zaltevio.grimstorage.storage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * How a pattern is stored: a value-based reference resolved by <em>content</em> (kind,
 * inputs and outputs of the root pattern) against a network's patterns. Variants are saved
 * as their root plus the ingredient swaps in {@code swaps}, and re-derived when resolved.
 */
final class PatternRef {

    private PatternRef() {
    }

    static CompoundTag save(Pattern pattern, HolderLookup.Provider registries) {
        // The root's content is written instead of the variant's, because the network is searched
        // for the root and the variant is rebuilt from its swaps.
        Pattern root = pattern.root();
        CompoundTag tag = new CompoundTag();
        tag.putString("kind", root.kind().name());
        tag.put("in", items(root.inputs(), registries));
        tag.put("out", items(root.outputs(), registries));
        tag.put("bulkIn", bulk(root.bulkInputs(), registries));
        tag.put("bulkOut", bulk(root.bulkOutputs(), registries));
        ListTag swaps = new ListTag();
        // Swaps are listed in the map's iteration order, and find reads them back into an
        // insertion-ordered map in that same order.
        pattern.swaps().forEach((from, to) -> {
            CompoundTag t = new CompoundTag();
            t.put("from", from.stack().save(registries));
            t.put("to", to.stack().save(registries));
            swaps.add(t);
        });
        tag.put("swaps", swaps);
        return tag;
    }

    /**
     * Resolves a reference against the network's patterns by content, re-deriving a variant
     * from its swaps.
     *
     * @return the pattern, or {@code null} when nothing matches, the tag can't be read or
     *         the swaps can't be applied
     */
    @Nullable
    static Pattern find(StorageNetwork network, CompoundTag tag) {
        // Stacks can't be parsed without the server's registries, so nothing resolves.
        if (network.server() == null) return null;
        HolderLookup.Provider registries = network.server().registryAccess();
        Map<ItemKey, Long> in = readItems(tag.getList("in", Tag.TAG_COMPOUND), registries);
        Map<ItemKey, Long> out = readItems(tag.getList("out", Tag.TAG_COMPOUND), registries);
        Map<BulkKey, Long> bulkIn = readBulk(tag.getList("bulkIn", Tag.TAG_COMPOUND), registries);
        Map<BulkKey, Long> bulkOut = readBulk(tag.getList("bulkOut", Tag.TAG_COMPOUND), registries);
        // One unreadable entry in any of the four lists fails the whole lookup, so a pattern is
        // never matched on partial content.
        if (in == null || out == null || bulkIn == null || bulkOut == null) return null;
        List<Pattern> candidates;
        // Only the first output key narrows the search. A bulk output is used only when there are
        // no item outputs, so a tag with no outputs at all never resolves.
        if (!out.isEmpty()) {
            candidates = network.patternsFor(out.keySet().iterator().next());
        } else if (!bulkOut.isEmpty()) {
            candidates = network.patternsFor(bulkOut.keySet().iterator().next());
        } else {
            return null;
        }
        String kind = tag.getString("kind");
        for (Pattern p : candidates) {
            // Map equality compares keys and their amounts, not list order, so the order of saved
            // entries doesn't affect matching.
            if (!p.kind().name().equals(kind)
                || !p.inputs().equals(in) || !p.outputs().equals(out)
                || !p.bulkInputs().equals(bulkIn) || !p.bulkOutputs().equals(bulkOut)) continue;
            Map<ItemKey, ItemKey> swaps = new LinkedHashMap<>();
            for (Tag t : tag.getList("swaps", Tag.TAG_COMPOUND)) {
                CompoundTag c = (CompoundTag) t;
                ItemKey from = key(c.getCompound("from"), registries);
                ItemKey to = key(c.getCompound("to"), registries);
                // A swap that can't be read ends the search with null instead of moving on to the
                // next candidate.
                if (from == null || to == null) return null;
                swaps.put(from, to);
            }
            return swaps.isEmpty() ? p : p.substitute(swaps, network.server().overworld());
        }
        return null;
    }

    private static ListTag items(Map<ItemKey, Long> map, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        map.forEach((k, n) -> {
            CompoundTag t = new CompoundTag();
            t.put("item", k.stack().save(registries));
            t.putLong("n", n);
            list.add(t);
        });
        return list;
    }

    private static ListTag bulk(Map<BulkKey, Long> map, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        map.forEach((k, n) -> {
            // The kind name is stored next to the key's own data because readBulk needs the kind
            // before it can call BulkKey.load.
            CompoundTag t = k.save(registries);
            t.putString("kind", k.kind().name());
            t.putLong("n", n);
            list.add(t);
        });
        return list;
    }

    @Nullable
    private static ItemKey key(CompoundTag tag, HolderLookup.Provider registries) {
        // A stack that fails to parse is passed on as the empty stack, and callers treat a null
        // key as unreadable.
        return ItemKey.of(ItemStack.parse(registries, tag).orElse(ItemStack.EMPTY));
    }

    @Nullable
    private static Map<ItemKey, Long> readItems(ListTag list, HolderLookup.Provider registries) {
        Map<ItemKey, Long> out = new LinkedHashMap<>();
        for (Tag t : list) {
            CompoundTag c = (CompoundTag) t;
            ItemKey k = key(c.getCompound("item"), registries);
            if (k == null) return null;
            // Entries that parse to the same key have their amounts summed. For example, 3 and 4
            // become 7.
            out.merge(k, c.getLong("n"), Long::sum);
        }
        return out;
    }

    @Nullable
    private static Map<BulkKey, Long> readBulk(ListTag list, HolderLookup.Provider registries) {
        Map<BulkKey, Long> out = new LinkedHashMap<>();
        for (Tag t : list) {
            CompoundTag c = (CompoundTag) t;
            BulkKind kind;
            try {
                // valueOf throws on an unknown name, and that is turned into null so the whole
                // read fails.
                kind = BulkKind.valueOf(c.getString("kind"));
            } catch (IllegalArgumentException e) {
                return null;
            }
            BulkKey k = BulkKey.load(kind, c, registries);
            if (k == null) return null;
            out.merge(k, c.getLong("n"), Long::sum);
        }
        return out;
    }
}
