/*
 * Turns an arbitrary recipe into a Read: item inputs as option lists with counts, an item or fluid
 * output, and bulk amounts such as fluids and source. read is the only entry point; it defers to
 * the Mekanism reader when that mod is loaded, rejects pedestal recipes, gathers fluid inputs and
 * source into one bulk map, resolves item inputs, then resolves the output and falls back to fluid
 * outputs. Most lookups go through call, which tries each name as a public no-argument instance
 * method, then as a public instance field. An unkeyable item input or an unreadable fluid-like
 * input makes read return null rather than a partial result.
 */
package com.zaltevio.grimstorage.storage;

import com.zaltevio.grimstorage.compat.MekanismRecipeReader;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.FluidIngredient;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * Extracts ingredients and output from any recipe. Addon recipes are read through reflection, matching getters and
 * fields by name rather than by class. Recipes with inputs that cannot be read are not read at all.
 */
public final class RecipeReader {

    /**
     * Caps the options kept per input; keys past the first 512 are dropped, not rejected, so a
     * very large tag ingredient still yields an input.
     */
    private static final int MAX_OPTIONS = 512;

    /**
     * One ingredient slot: any one of options satisfies it, and count is how many are needed; both
     * builders in this class produce a non-empty options list and a count of at least 1.
     */
    public record Input(List<ItemKey> options, long count) {}

    /** {@code output} is null when the result sits in {@link #bulkOut}. */
    public record Read(List<Input> inputs, @Nullable ItemKey output, long outCount,
            Map<BulkKey, Long> bulk, Map<BulkKey, Long> bulkOut) {
        /**
         * Item-only read with no bulk inputs or bulk outputs.
         */
        public Read(List<Input> inputs, ItemKey output, long outCount) {
            this(inputs, output, outCount, Map.of(), Map.of());
        }

        /**
         * Item output with bulk inputs and no bulk outputs; read uses this for its item-output
         * path.
         */
        public Read(List<Input> inputs, ItemKey output, long outCount, Map<BulkKey, Long> bulk) {
            this(inputs, output, outCount, bulk, Map.of());
        }

        /** A read with nothing to draw from or no result is not usable. */
        public boolean usable() {
            // Example: one Input with output null and one fluid in bulkOut is usable; items with
            // neither an output nor bulkOut are not.
            return (output != null || !bulkOut.isEmpty()) && (!inputs.isEmpty() || !bulk.isEmpty());
        }
    }

    /**
     * Evaluated once when the class loads; a null ModList counts as not loaded, so the Mekanism
     * reader is only called when that mod is present.
     */
    private static final boolean MEKANISM = ModList.get() != null
            && ModList.get().isLoaded("mekanism");

    private RecipeReader() {
    }

    /**
     * Returns null when the recipe cannot be read in full, so callers get either a complete Read
     * or nothing.
     */
    @Nullable
    public static Read read(Recipe<?> recipe, HolderLookup.Provider registries) {
        try {
            // Mekanism recipes go through their own reader.
            if (MEKANISM) {
                Read mek = MekanismRecipeReader.read(recipe);
                // A null from a recipe the Mekanism reader recognises is final, so such recipes
                // never fall through to the generic reflective path.
                if (mek != null || MekanismRecipeReader.isMekanism(recipe)) return mek;
            }

            // Pedestal inputs are not covered by the generic read.
            if (hasPedestalItems(recipe)) return null;

            Map<BulkKey, Long> bulk = new LinkedHashMap<>();
            // Fluid inputs are read before items so an unreadable fluid aborts early; source then
            // adds to the same bulk map.
            if (!fluidInputs(recipe, bulk)) return null;
            source(recipe, bulk);
            List<Input> inputs = inputs(recipe);
            // A recipe with bulk inputs but no item inputs is rejected here, although Read.usable
            // would accept bulk alone.
            if (inputs.isEmpty()) return null;

            ItemStack out = output(recipe, registries);
            ItemKey key = ItemKey.of(out);
            // The count is floored at 1, so a stack reporting 0 still counts as one produced.
            if (key != null) return new Read(inputs, key, Math.max(1, out.getCount()), bulk);

            // No item output: fall back to fluid outputs.
            Map<BulkKey, Long> fluidOut = new LinkedHashMap<>();
            fluidOutputs(recipe, fluidOut);
            // Fluid-output reads carry a null output and outCount 0; the result lives only in
            // bulkOut.
            return fluidOut.isEmpty() ? null : new Read(inputs, null, 0, bulk, fluidOut);
        } catch (RuntimeException | LinkageError e) {
            // Reflection errors and linkage errors from addon classes become an unreadable recipe
            // instead of propagating.
            return null;
        }
    }

    /**
     * The main ingredient when the recipe exposes one, otherwise every declared ingredient grouped by options,
     * otherwise the recipe's list of inputs.
     */
    private static List<Input> inputs(Recipe<?> recipe) {
        // The first of these names that resolves decides; if its value is neither kind of
        // ingredient, the grouped path below runs instead.
        Object main = call(recipe, "getInput", "input", "getIngredient", "ingredient");
        if (main instanceof Ingredient ing) {
            Input in = input(ing, 1);
            return in == null ? List.of() : List.of(in);
        }
        if (main instanceof SizedIngredient sized) {
            Input in = input(sized.ingredient(), sized.count());
            return in == null ? List.of() : List.of(in);
        }
        Map<String, Input> grouped = new LinkedHashMap<>();
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) continue;
            Input in = input(ingredient, 1);
            // One unkeyable slot discards every input, so read returns null.
            if (in == null) return List.of();
            // Slots with the same option list merge on its string form; example: four planks slots
            // and one stick slot give two inputs, planks with count 4 and stick with count 1.
            grouped.merge(in.options().toString(), in,
                    (a, b) -> new Input(a.options(), a.count() + b.count()));
        }
        if (!grouped.isEmpty()) return new ArrayList<>(grouped.values());
        // Only reached when getIngredients has no non-empty slot; these names cover recipes that
        // keep sized inputs elsewhere.
        Object list = call(recipe, "getInputs", "inputs", "getIngredientsWithCount", "getSizedIngredients");
        List<Input> out = new ArrayList<>();
        if (list instanceof Collection<?> c) {
            for (Object item : c) {
                // An element of any other type yields null and empties the whole list, the same as
                // an unkeyable ingredient.
                Input in = item instanceof SizedIngredient s ? input(s.ingredient(), s.count())
                        : item instanceof Ingredient i ? input(i, 1) : null;
                if (in == null) return List.of();
                out.add(in);
            }
        }
        return out;
    }

    /**
     * An ingredient reduced to keys, or null when it has no keyable options. Null makes the whole recipe unreadable.
     */
    @Nullable
    private static Input input(Ingredient ing, long count) {
        // The linked set drops duplicate keys and keeps ingredient order, which keeps the string
        // used for grouping in inputs stable.
        Set<ItemKey> options = new LinkedHashSet<>();
        for (ItemStack s : ing.getItems()) {
            ItemKey k = ItemKey.of(s);
            if (k != null && options.size() < MAX_OPTIONS) options.add(k);
        }
        // The count is floored at 1, so a sized ingredient reporting 0 still needs one item.
        return options.isEmpty() ? null : new Input(List.copyOf(options), Math.max(1, count));
    }

    /** An input given as raw stacks, for sources the generic read cannot reach. */
    public static Input input(List<ItemStack> stacks) {
        Set<ItemKey> options = new LinkedHashSet<>();
        long count = 1;
        for (ItemStack s : stacks) {
            ItemKey k = ItemKey.of(s);
            if (k != null && options.size() < MAX_OPTIONS) {
                options.add(k);
                // The count is the largest count among kept stacks, not their sum; example: stacks
                // of 2 and 5 give count 5.
                count = Math.max(count, s.getCount());
            }
        }
        return options.isEmpty() ? null : new Input(List.copyOf(options), count);
    }

    private static ItemStack output(Recipe<?> recipe, HolderLookup.Provider registries) {
        ItemStack out = recipe.getResultItem(registries);
        // Only an empty vanilla result triggers the reflective search, whose names cover single
        // results, lists and rollable results.
        if (!out.isEmpty()) return out;
        Object o = call(recipe, "getOutput", "output", "getResult", "result",
                "getResults", "results", "getOutputs", "outputs", "getRollableResults", "getMainOutput", "mainOutput");
        return stackOf(o);
    }

    /** First stack of a result that may be a stack, a list of stacks, or a roll holder wrapping one. */
    private static ItemStack stackOf(@Nullable Object o) {
        if (o instanceof ItemStack s) return s;
        // Only the first element of a collection counts, resolved recursively.
        if (o instanceof Collection<?> c && !c.isEmpty()) return stackOf(c.iterator().next());
        if (o != null) {
            // Any other object is unwrapped once by name; an unknown type gives EMPTY.
            Object inner = call(o, "getStack", "stack", "getItemStack");
            if (inner instanceof ItemStack stack) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** Collects fluid inputs into {@code out}; false when a fluid, chemical or gas input cannot be read. */
    private static boolean fluidInputs(Recipe<?> recipe, Map<BulkKey, Long> out) {
        // Scans every public method rather than fixed names; since amounts are summed, the totals
        // do not depend on the order getMethods returns.
        for (Method m : recipe.getClass().getMethods()) {
            if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers())) continue;
            String name = m.getName().toLowerCase(Locale.ROOT);
            if (!name.contains("input") && !name.contains("ingredient")) continue;
            String type = m.getReturnType().getSimpleName().toLowerCase(Locale.ROOT);
            boolean collection = Collection.class.isAssignableFrom(m.getReturnType());
            // Collection getters pass this filter whatever their element type, so item lists are
            // invoked too and filtered per element below.
            if (!type.contains("fluid") && !type.contains("chemical") && !type.contains("gas") && !collection) continue;
            Object v;
            try {
                v = m.invoke(recipe);
            } catch (ReflectiveOperationException | RuntimeException e) {
                continue;
            }
            // A value whose isEmpty() returns true is skipped, so an empty fluid stack is not an
            // input.
            if (v == null || isEmptyStack(v)) continue;
            for (Object o : v instanceof Collection<?> c ? c : List.of(v)) {
                // Item-kind elements belong to inputs and are skipped here.
                if (o == null || o instanceof Ingredient || o instanceof SizedIngredient || o instanceof ItemStack) continue;
                if (!fluid(o, out)) {
                    String cls = o.getClass().getSimpleName().toLowerCase(Locale.ROOT);
                    // Only unreadable elements whose class name mentions fluid, chemical or gas
                    // abort the read; other unknown types are ignored.
                    if (cls.contains("fluid") || cls.contains("chemical") || cls.contains("gas")) return false;
                }
            }
        }
        return true;
    }

    private static boolean fluid(Object o, Map<BulkKey, Long> out) {
        FluidStack stack = null;
        // The default applies to a plain FluidIngredient, which carries no amount of its own.
        long amount = 1000;
        if (o instanceof SizedFluidIngredient sized) {
            var all = sized.getFluids();
            // An ingredient matching several fluids is keyed by its first only.
            stack = all.length == 0 ? null : all[0];
            amount = sized.amount();
        } else if (o instanceof FluidIngredient ing) {
            var all = ing.getStacks();
            stack = all.length == 0 ? null : all[0];
        } else if (o instanceof FluidStack fs) {
            stack = fs;
            amount = fs.getAmount();
        } else return false;
        if (stack == null || stack.isEmpty()) return false;
        // Amounts add up across getters and elements, floored at 1; example: two water inputs of
        // 250 give one water entry of 500.
        out.merge(BulkKey.fluid(stack), Math.max(1, amount), Long::sum);
        return true;
    }

    /** Ars Nouveau source cost, as a flat bulk input. */
    private static void source(Recipe<?> recipe, Map<BulkKey, Long> out) {
        // Matching on the class name needs no import of that mod's types; a non-numeric or
        // non-positive cost adds nothing.
        if (recipe.getClass().getName().contains("arsnouveau")) {
            Object cost = call(recipe, "getSource", "source");
            if (cost instanceof Number n && n.longValue() > 0) out.put(BulkKey.flat(BulkKind.SOURCE), n.longValue());
        }
    }

    // Recipes that take extra items from pedestals.
    private static boolean hasPedestalItems(Recipe<?> recipe) {
        Object pedestals = call(recipe, "getPedestalItems", "pedestalItems");
        // A null or non-collection result does not count as pedestal items.
        return pedestals instanceof Collection<?> c && !c.isEmpty();
    }

    private static void fluidOutputs(Recipe<?> recipe, Map<BulkKey, Long> out) {
        // Fluid-specific names come first and generic result names last; the loop stops after the
        // first name that adds anything.
        for (String n : new String[]{"getFluidResult", "getResultFluid", "getFluidOutput", "getOutputFluid",
                "fluidResult", "fluidOutput", "getFluidResults", "getFluidOutputs",
                "getResult", "result", "getOutput", "output", "getResults", "getOutputs"}) {
            Object o = call(recipe, n);
            Collection<?> values = o instanceof Collection<?> c ? c : (o == null ? List.of() : List.of(o));
            for (Object v : values) {
                if (v instanceof FluidStack fs && !fs.isEmpty()) {
                    // Within one list, amounts are floored at 1 and summed per fluid.
                    out.merge(BulkKey.fluid(fs), (long) Math.max(1, fs.getAmount()), Long::sum);
                }
            }
            if (!out.isEmpty()) return;
        }
    }

    private static boolean isEmptyStack(Object v) {
        // True only when the object has a public no-argument isEmpty returning true; objects
        // without one count as non-empty.
        Object empty = call(v, "isEmpty");
        return empty instanceof Boolean b && b;
    }

    @Nullable
    private static Object call(Object target, String... names) {
        Class<?> c = target.getClass();
        for (String n : names) {
            try {
                // Inherited public methods are found too; a method is tried before a field of the
                // same name, and a static match moves on to the next name.
                var m = c.getMethod(n);
                if (Modifier.isStatic(m.getModifiers())) continue;
                return m.invoke(target);
            } catch (NoSuchMethodException ignored) {
                // A field is looked up only when no method of that name exists.
                try {
                    var f = c.getField(n);
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    return f.get(target);
                } catch (ReflectiveOperationException | RuntimeException ignored2) {
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Try the next name.
            }
        }
        // No name resolved, or every match threw; callers treat this as absent.
        return null;
    }
}
