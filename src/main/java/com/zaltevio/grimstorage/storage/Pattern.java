package com.zaltevio.grimstorage.storage;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.item.BulkCellItem;
import com.zaltevio.grimstorage.item.CardData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * One crafting pattern: a set of inputs consumed per cycle and the outputs produced.
 * Crafting patterns keep the source recipe and 3x3 grid; processing patterns record
 * item (and optionally bulk) inputs and outputs handled by a machine.
 *
 * <p>Crafting patterns also record {@code alternatives}: for each grid item, the other
 * items its recipe ingredient accepts.
 */
public final class Pattern {
    public enum Kind {CRAFTING, PROCESSING}

    private final Kind kind;
    private final Map<ItemKey, Long> inputs;
    private final Map<ItemKey, Long> outputs;
    private final List<ItemStack> grid; // crafting only: full 3x3
    @Nullable
    private final RecipeHolder<CraftingRecipe> recipe;
    /** Processors able to run this pattern. */
    private final List<MachineLink> machines = new ArrayList<>();
    private int nextMachine;
    private final boolean learned;
    /** Bulk (fluid/gas/slurry/infusion) ingredients a processing pattern consumes per work. */
    private Map<BulkKey, Long> bulkInputs = Map.of();
    /** Bulk outputs a processing pattern makes per work. */
    private Map<BulkKey, Long> bulkOutputs = Map.of();
    /** Grid item -> interchangeable items (at most {@code MAX_ALTERNATIVES} each). */
    private Map<ItemKey, List<ItemKey>> alternatives = Map.of();
    /** Pattern this variant was derived from, {@code null} for originals. */
    @Nullable
    private Pattern base;
    /** Crafting: ingredient substitutions applied to {@code base} (accumulated across chains). */
    private Map<ItemKey, ItemKey> swaps = Map.of();

    /** Cap on each input's alternative list. */
    private static final int MAX_ALTERNATIVES = 32;
    /** Cap on the patterns derived per recipe. */
    private static final int MAX_VARIANTS = 24;

    private Pattern(Kind kind, Map<ItemKey, Long> inputs, Map<ItemKey, Long> outputs,
                    List<ItemStack> grid, @Nullable RecipeHolder<CraftingRecipe> recipe,
                    @Nullable MachineLink processor, boolean learned) {
        this.kind = kind;
        // These are views over the caller's maps, so every factory hands in a fresh map.
        this.inputs = Collections.unmodifiableMap(inputs);
        this.outputs = Collections.unmodifiableMap(outputs);
        this.grid = grid;
        this.recipe = recipe;
        // Crafting patterns and variants pass no processor and start with an empty list.
        if (processor != null) machines.add(processor);
        this.learned = learned;
    }

    /**
     * Builds a crafting pattern from an encoded Recipe Card, or {@code null} when the grid
     * doesn't form a valid recipe.
     */
    @Nullable
    public static Pattern crafting(Level level, ItemStack card) {
        CardData.Recipe data = card.get(Registration.RECIPE_CARD_DATA.get());
        if (data == null || !data.valid()) return null;

        List<ItemStack> grid = new ArrayList<>(9);
        // Each occupied slot counts once whatever the stored stack size, so three slots of one
        // item give an input count of 3.
        for (ItemStack s : data.grid()) grid.add(s.isEmpty() ? ItemStack.EMPTY : s.copyWithCount(1));

        CraftingInput input = CraftingInput.of(3, 3, grid);
        Optional<RecipeHolder<CraftingRecipe>> found = level.getRecipeManager()
            .getRecipeFor(RecipeType.CRAFTING, input, level);
        if (found.isEmpty()) return null;

        // The recipe decides the output count, e.g. 4 when one input makes four items.
        ItemStack result = found.get().value().assemble(input, level.registryAccess());
        ItemKey out = ItemKey.of(result);
        if (out == null) return null;

        Map<ItemKey, Long> in = new LinkedHashMap<>();
        for (ItemStack s : grid) {
            ItemKey k = ItemKey.of(s);
            if (k != null) in.merge(k, 1L, Long::sum);
        }
        Map<ItemKey, Long> outs = new LinkedHashMap<>();
        outs.put(out, (long) result.getCount());

        Pattern p = new Pattern(Kind.CRAFTING, in, outs, List.copyOf(grid), found.get(), null, false);
        p.alternatives = craftingAlternatives(found.get().value(), in.keySet());
        return p;
    }

    /**
     * Per grid input, the other items accepted by the first recipe ingredient that matches it,
     * keeping the input's own key out of its own list.
     */
    private static Map<ItemKey, List<ItemKey>> craftingAlternatives(CraftingRecipe recipe, Set<ItemKey> inputs) {
        Map<ItemKey, List<ItemKey>> out = new LinkedHashMap<>();
        for (ItemKey k : inputs) {
            for (Ingredient ing : recipe.getIngredients()) {
                // Empty ingredients are blank slots and are skipped. Only the first matching
                // ingredient is used; the break below stops the search even when it yields no
                // alternatives.
                if (ing.isEmpty() || !ing.test(k.stack())) continue;
                List<ItemKey> alts = new ArrayList<>();
                for (ItemStack s : ing.getItems()) {
                    ItemKey a = ItemKey.of(s);
                    if (a == null || a.equals(k) || alts.contains(a)) continue;
                    alts.add(a);
                    if (alts.size() >= MAX_ALTERNATIVES) break;
                }
                if (!alts.isEmpty()) out.put(k, List.copyOf(alts));
                break;
            }
        }
        // Inputs with no alternatives get no entry, and an all-empty result collapses to the
        // shared immutable empty map.
        return out.isEmpty() ? Map.of() : out;
    }

    /**
     * Expands a crafting card into itself plus one variant per other item accepted by its
     * most flexible ingredient. A variant is kept only when the recipe still matches the
     * swapped grid and yields the same item. Exact cards yield the original alone.
     */
    public static List<Pattern> craftingVariants(Level level, ItemStack card) {
        Pattern base = crafting(level, card);
        if (base == null) return List.of();
        List<Pattern> out = new ArrayList<>();
        out.add(base);
        if (Boolean.TRUE.equals(card.get(Registration.RECIPE_EXACT.get()))) {
            // Exact cards offer no substitutes at all.
            base.alternatives = Map.of();
            return out;
        }
        CraftingRecipe recipe = base.recipe.value();
        // Only the input whose ingredient accepts the most items is swapped.
        ItemKey swap = null;
        List<ItemStack> options = List.of();
        for (ItemKey k : base.inputs.keySet()) {
            for (Ingredient ing : recipe.getIngredients()) {
                if (ing.isEmpty() || !ing.test(k.stack())) continue;
                ItemStack[] items = ing.getItems();
                // Strict > means a tie keeps the earlier input in grid order. Each input counts
                // only its first matching ingredient (break below), as in craftingAlternatives.
                if (items.length > options.size()) {
                    swap = k;
                    options = Arrays.asList(items);
                }
                break;
            }
        }
        // No input matched an ingredient, or its ingredient accepts a single item, so there is
        // nothing to swap.
        if (swap == null || options.size() <= 1) return out;

        Set<ItemKey> seen = new HashSet<>();
        // Seeding with the swapped item stops the base being added again as a variant.
        seen.add(swap);
        for (ItemStack opt : options) {
            ItemKey optKey = ItemKey.of(opt);
            if (optKey == null || !seen.add(optKey)) continue;

            List<ItemStack> grid = new ArrayList<>(9);
            for (ItemStack s : base.grid) {
                // Every slot holding the swapped item gets the same replacement.
                grid.add(!s.isEmpty() && swap.equals(ItemKey.of(s)) ? optKey.toStack(1) : s.copy());
            }
            CraftingInput input = CraftingInput.of(3, 3, grid);
            if (!recipe.matches(input, level)) continue;
            ItemStack result = recipe.assemble(input, level.registryAccess());
            // Only the item type is checked. The variant still keys its output on the base's
            // primary so all variants group under it, but the count comes from this assembly.
            if (!result.is(base.primary().item())) continue;

            Map<ItemKey, Long> in = new LinkedHashMap<>();
            for (ItemStack s : grid) {
                ItemKey k = ItemKey.of(s);
                if (k != null) in.merge(k, 1L, Long::sum);
            }
            Map<ItemKey, Long> outs = new LinkedHashMap<>();
            outs.put(base.primary(), (long) result.getCount());
            Pattern v = new Pattern(Kind.CRAFTING, in, outs, List.copyOf(grid), base.recipe, null, false);
            v.alternatives = craftingAlternatives(recipe, in.keySet());
            out.add(v);
            // The base counts toward the cap, so at most MAX_VARIANTS - 1 variants are added.
            if (out.size() >= MAX_VARIANTS) break;
        }
        return out;
    }

    /** Builds a processing pattern from an encoded Processor Card and the bound processor. */
    @Nullable
    public static Pattern processing(ItemStack card, MachineLink processor) {
        CardData.Processing data = card.get(Registration.PROCESSING_CARD_DATA.get());
        if (data == null || !data.valid()) return null;

        Map<ItemKey, Long> in = new LinkedHashMap<>();
        for (ItemStack s : data.inputs()) {
            ItemKey k = ItemKey.of(s);
            // Duplicate stacks merge, so two stacks of 4 of one item give a count of 8.
            if (k != null) in.merge(k, (long) s.getCount(), Long::sum);
        }
        Map<ItemKey, Long> outs = new LinkedHashMap<>();
        for (ItemStack s : data.outputs()) {
            ItemKey k = ItemKey.of(s);
            if (k != null) outs.merge(k, (long) s.getCount(), Long::sum);
        }
        // A card whose stacks all fail to make keys yields no pattern, not an empty one.
        if (in.isEmpty() || outs.isEmpty()) return null;
        return new Pattern(Kind.PROCESSING, in, outs, List.of(), null, processor, false);
    }

    /** Learns a single-input -> single-output pattern from an observed machine conversion. */
    public static Pattern learned(ItemKey input, long inCount, ItemKey output, long outCount,
                                  MachineLink machine) {
        Map<ItemKey, Long> in = new LinkedHashMap<>();
        in.put(input, inCount);
        Map<ItemKey, Long> outs = new LinkedHashMap<>();
        outs.put(output, outCount);
        return new Pattern(Kind.PROCESSING, in, outs, List.of(), null, machine, true);
    }

    /** Learns a multi-input pattern. */
    public static Pattern learned(Map<ItemKey, Long> inputs, ItemKey output, long outCount,
                                  MachineLink machine) {
        return learned(inputs, output, outCount, machine, Map.of());
    }

    /** Learns a pattern whose machine also consumes bulk (fluid/gas/slurry) ingredients per work. */
    public static Pattern learned(Map<ItemKey, Long> inputs, ItemKey output, long outCount,
                                  MachineLink machine, Map<BulkKey, Long> bulk) {
        Map<ItemKey, Long> outs = new LinkedHashMap<>();
        outs.put(output, outCount);
        return learned(inputs, outs, bulk, Map.of(), machine);
    }

    /**
     * Learns a pattern that may consume and <em>produce</em> bulk per work. All given maps
     * are copied.
     */
    public static Pattern learned(Map<ItemKey, Long> inputs, Map<ItemKey, Long> outputs,
                                  Map<BulkKey, Long> bulkIn, Map<BulkKey, Long> bulkOut,
                                  MachineLink machine) {
        // The maps are copied so later changes by the caller don't reach the pattern.
        Pattern p = new Pattern(Kind.PROCESSING, new LinkedHashMap<>(inputs),
            new LinkedHashMap<>(outputs), List.of(), null, machine, true);
        p.bulkInputs = bulkIn.isEmpty() ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(bulkIn));
        p.bulkOutputs = bulkOut.isEmpty() ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(bulkOut));
        return p;
    }

    /** The bulk ingredients consumed per work cycle (empty when none). */
    public Map<BulkKey, Long> bulkInputs() {
        return bulkInputs;
    }

    /**
     * Replaces the alternatives with a cleaned copy of {@code alts}: no nulls, no self
     * entries, no outputs of this pattern, no duplicates, at most {@code MAX_ALTERNATIVES}.
     */
    public Pattern withAlternatives(Map<ItemKey, List<ItemKey>> alts) {
        Map<ItemKey, List<ItemKey>> clean = new LinkedHashMap<>();
        alts.forEach((k, list) -> {
            List<ItemKey> l = new ArrayList<>();
            for (ItemKey a : list) {
                // Outputs are excluded so a pattern is never offered its own product as a
                // substitute input. Items past the cap are dropped silently.
                if (a != null && !a.equals(k) && !outputs.containsKey(a) && !l.contains(a)
                    && l.size() < MAX_ALTERNATIVES) {
                    l.add(a);
                }
            }
            if (!l.isEmpty()) clean.put(k, List.copyOf(l));
        });
        alternatives = clean.isEmpty() ? Map.of() : clean;
        return this;
    }

    public Map<ItemKey, List<ItemKey>> alternatives() {
        return alternatives;
    }

    /** The bulk outputs made per work cycle (empty when none). */
    public Map<BulkKey, Long> bulkOutputs() {
        return bulkOutputs;
    }

    /** Whether bulk (fluid/gas/slurry) is everything the pattern consumes — no item inputs. */
    public boolean bulkOnlyInputs() {
        return inputs.isEmpty() && !bulkInputs.isEmpty();
    }

    /** The display key: the first item output, otherwise the first bulk output's {@link BulkKey}. */
    public Object primaryKey() {
        // When both output maps are empty, iterator().next() throws NoSuchElementException.
        return outputs.isEmpty() ? bulkOutputs.keySet().iterator().next() : outputs.keySet().iterator().next();
    }

    /** Output amount per work for {@link #primaryKey()}, at least 1. */
    public long primaryAmount() {
        // The floor keeps callers from dividing by or multiplying with zero when the output amount
        // is 0.
        return Math.max(1L, amountOf(primaryKey()));
    }

    /** Output amount per work for one of this pattern's displayed keys. */
    public long amountOf(Object key) {
        // Keys of any other type, or keys not among the outputs, give 0.
        return key instanceof BulkKey b ? bulkOutputs.getOrDefault(b, 0L)
            : key instanceof ItemKey k ? outputs.getOrDefault(k, 0L) : 0L;
    }

    public ItemStack icon() {
        return iconOf(primaryKey());
    }

    /** A stack representing a {@link #primaryKey()}: the product itself, or a matching container. */
    public static ItemStack iconOf(Object key) {
        if (key instanceof ItemKey k) return k.toStack(1);
        // Any key that is not an ItemKey must be a BulkKey, or this cast throws
        // ClassCastException.
        BulkKey b = (BulkKey) key;
        if (b.kind() == BulkKind.FLUID) {
            // 1000 is one bucket's worth. A fluid with no filled bucket falls back to an empty
            // bucket icon.
            ItemStack bucket = FluidUtil.getFilledBucket(b.fluid(1000));
            return bucket.isEmpty() ? new ItemStack(Items.BUCKET) : bucket;
        }
        Map<CellTier, DeferredItem<BulkCellItem>> cells = Registration.BULK_CELLS.get(b.kind());
        // Bulk kinds with no registered cells show a glass bottle. Otherwise the copper-tier cell
        // is shown.
        return cells == null ? new ItemStack(Items.GLASS_BOTTLE)
            : new ItemStack(cells.get(CellTier.COPPER).get());
    }

    /** The display name of a {@link #primaryKey()}. */
    public static Component nameOf(Object key) {
        return key instanceof ItemKey k ? k.stack().getHoverName() : ((BulkKey) key).name();
    }

    /** Whether this was recorded from machine behavior rather than an encoded pattern. */
    public boolean learned() {
        return learned;
    }

    /**
     * Whether two patterns describe the same conversion: same kind, item and bulk inputs
     * and outputs. Crafting grids are not compared.
     */
    public boolean sameRecipe(Pattern o) {
        // Map.equals ignores insertion order, so the same entries declared in a different order
        // still match.
        return kind == o.kind && inputs.equals(o.inputs) && outputs.equals(o.outputs)
            && bulkInputs.equals(o.bulkInputs) && bulkOutputs.equals(o.bulkOutputs);
    }

    /** Merges another pattern's known machines into this one. */
    public void addMachines(Pattern o) {
        for (MachineLink m : o.machines) {
            // New machines are appended, so indices already used by the rotation stay valid.
            if (!machines.contains(m)) machines.add(m);
        }
    }

    /** The machines able to run this pattern; for variants, the base's current set. */
    public List<MachineLink> machines() {
        return base != null ? base.machines() : machines;
    }

    /**
     * Machines in round-robin order, so successive crafts spread across identical machines.
     * Variants use their base's rotation.
     */
    public List<MachineLink> machinesInTurn() {
        if (base != null) return base.machinesInTurn();
        // A list of zero or one machine is returned as the live list, not a copy.
        if (machines.size() <= 1) return machines;
        List<MachineLink> out = new ArrayList<>(machines.size());
        for (int i = 0; i < machines.size(); i++) {
            // Example: three machines with nextMachine 1 give the order 1, 2, 0.
            out.add(machines.get((nextMachine + i) % machines.size()));
        }
        return out;
    }

    /** Advances round-robin past {@code m} after using it (on whichever pattern holds the set). */
    public void usedMachine(MachineLink m) {
        if (base != null) {
            base.usedMachine(m);
            return;
        }
        int i = machines.indexOf(m);
        // A machine not in the list leaves the rotation unchanged. The next craft starts at the
        // machine after the one used, wrapping to 0.
        if (i >= 0) nextMachine = (i + 1) % machines.size();
    }

    public Kind kind() {
        return kind;
    }

    public Map<ItemKey, Long> inputs() {
        return inputs;
    }

    public Map<ItemKey, Long> outputs() {
        return outputs;
    }

    /** The first declared output, used for display and plan keying. */
    public ItemKey primary() {
        // Null for a pattern with no item outputs, such as one that only makes bulk.
        return outputs.isEmpty() ? null : outputs.keySet().iterator().next();
    }

    public long outputCount(ItemKey key) {
        return outputs.getOrDefault(key, 0L);
    }

    @Nullable
    public RecipeHolder<CraftingRecipe> recipe() {
        return recipe;
    }

    /** The first machine able to run this pattern, or {@code null} when there is none. */
    @Nullable
    public MachineLink processor() {
        List<MachineLink> ms = machines();
        // This is the first machine in stored order, not in round-robin order.
        return ms.isEmpty() ? null : ms.get(0);
    }

    /** A fresh 3x3 crafting input built from the pattern grid. */
    public CraftingInput craftingInput() {
        List<ItemStack> copy = new ArrayList<>(9);
        // Copies keep callers that change the input from altering the stored grid.
        for (ItemStack s : grid) copy.add(s.copy());
        return CraftingInput.of(3, 3, copy);
    }

    /**
     * This variant's ingredient substitutions as {@code from -> to} keys, relative to
     * {@link #root()}. Empty for an original.
     */
    public Map<ItemKey, ItemKey> swaps() {
        return swaps;
    }

    /** The pattern this variant was derived from, or this pattern itself. */
    public Pattern root() {
        return base == null ? this : base;
    }

    /**
     * A variant of this pattern with some ingredients swapped for others, on top of the swaps
     * already applied. For crafting patterns the recipe is re-matched against the swapped grid.
     *
     * @return the variant, or {@code null} when a crafting pattern has no recipe or level,
     *         or the recipe rejects the swapped grid
     */
    @Nullable
    public Pattern substitute(Map<ItemKey, ItemKey> swap, @Nullable Level level) {
        Pattern root = root();
        Map<ItemKey, ItemKey> all = new LinkedHashMap<>(swaps);
        // an earlier swap's item may be swapped again: root ingredients map straight to the newest
        all.replaceAll((from, to) -> swap.getOrDefault(to, to));
        // A new entry keyed on an item already mapped from the root is dropped. Existing {A->B}
        // with swap {B->C, A->D} gives {A->C, B->C}.
        swap.forEach(all::putIfAbsent);

        Map<ItemKey, Long> in = new LinkedHashMap<>();
        // Inputs swapped onto the same key add up. Root {A:2, B:1} with A->C and B->C gives {C:3}.
        root.inputs.forEach((k, c) -> in.merge(all.getOrDefault(k, k), c, Long::sum));

        List<ItemStack> grid = root.grid;
        // Processing patterns skip re-matching, keep the root grid and never return null here.
        if (kind == Kind.CRAFTING) {
            if (root.recipe == null || level == null) return null;
            List<ItemStack> g = new ArrayList<>(9);
            for (ItemStack s : root.grid) {
                ItemKey k = ItemKey.of(s);
                // Swaps are applied to the root grid, not this variant's grid, because all maps
                // root items to their newest replacements.
                g.add(k != null && all.containsKey(k) ? all.get(k).toStack(1) : s.copy());
            }
            CraftingInput input = CraftingInput.of(3, 3, g);
            if (!root.recipe.value().matches(input, level)) return null;
            grid = List.copyOf(g);
        }

        // The bulk maps are shared with the root; they are never mutated.
        Pattern p = new Pattern(kind, in, new LinkedHashMap<>(root.outputs), grid,
            root.recipe, null, root.learned);
        p.bulkInputs = root.bulkInputs;
        p.bulkOutputs = root.bulkOutputs;
        // With base set, machines(), machinesInTurn() and usedMachine() all go to the root. The
        // variant's own machine list stays empty and unused.
        p.base = root;
        p.swaps = Collections.unmodifiableMap(all);
        return p;
    }
}
