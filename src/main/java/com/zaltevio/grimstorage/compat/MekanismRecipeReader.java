/*
 * Translates Mekanism recipe objects into RecipeReader.Read values. read tests each handled recipe
 * type in turn and builds a Read from it. Item slots go through of and items, and chemical and
 * fluid amounts go through chem, fluid and addChem into insertion-ordered maps. Anything it cannot
 * express comes back as null. withItems then takes a Read with bulk inputs and swaps them for
 * items, using a conversion table that conversions builds from the chemical-conversion recipes and
 * caches in static fields. For each chemical or fluid ingredient, only its first representation is
 * kept.
 */
package com.zaltevio.grimstorage.compat;

import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.RecipeReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ChemicalChemicalToChemicalRecipe;
import mekanism.api.recipes.ChemicalCrystallizerRecipe;
import mekanism.api.recipes.ChemicalDissolutionRecipe;
import mekanism.api.recipes.ChemicalToChemicalRecipe;
import mekanism.api.recipes.CombinerRecipe;
import mekanism.api.recipes.ElectrolysisRecipe;
import mekanism.api.recipes.FluidChemicalToChemicalRecipe;
import mekanism.api.recipes.ItemStackChemicalToItemStackRecipe;
import mekanism.api.recipes.ItemStackToChemicalRecipe;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.api.recipes.MekanismRecipeTypes;
import mekanism.api.recipes.PressurizedReactionRecipe;
import mekanism.api.recipes.SawmillRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.FluidStackIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Reads Mekanism's typed {@link MekanismRecipe} family into the storage
 * grid's {@link RecipeReader.Read}. Items become item inputs and outputs; chemicals and fluids
 * become bulk amounts.
 */
public final class MekanismRecipeReader {
    private MekanismRecipeReader() {}

    public static boolean isMekanism(Recipe<?> recipe) {
        return recipe instanceof MekanismRecipe;
    }

    @Nullable
    public static RecipeReader.Read read(Recipe<?> raw) {
        if (raw instanceof ItemStackToItemStackRecipe r) {
            // Only the first output definition is used; of turns the input's representations into
            // a single item input.
            return of(List.of(r.getInput().getRepresentations()), r.getOutputDefinition());
        }
        if (raw instanceof SawmillRecipe r) {
            return of(List.of(r.getInput().getRepresentations()), r.getMainOutputDefinition());
        }
        if (raw instanceof ItemStackChemicalToItemStackRecipe r) {
            RecipeReader.Read base = of(List.of(r.getItemInput().getRepresentations()), r.getOutputDefinition());
            List<ChemicalStack> chems = r.getChemicalInput().getRepresentations();
            // A per-tick chemical is counted over 200 ticks of the recipe, not once.
            if (base == null || chems.isEmpty()) return null;
            long amount = r.getChemicalInput().amount() * (r.perTickUsage() ? 200 : 1);
            return new RecipeReader.Read(base.inputs(), base.output(), base.outCount(),
                    Map.of(BulkKey.chemical(chems.get(0).getTypeRegistryName()), Math.max(1, amount)));
        }
        if (raw instanceof CombinerRecipe r) {
            // Main and extra inputs become two separate item inputs, so the recipe needs one of
            // each. If either slot is unreadable, of rejects the whole recipe.
            return of(List.of(r.getMainInput().getRepresentations(),
                    r.getExtraInput().getRepresentations()), r.getOutputDefinition());
        }
        if (raw instanceof ChemicalDissolutionRecipe r) {
            Map<BulkKey, Long> in = new LinkedHashMap<>();
            // Per-tick chemical usage is counted as 100 times the ingredient amount, in contrast
            // with the 200 used for item-and-chemical-to-item recipes above.
            if (!chem(r.getChemicalInput(), r.perTickUsage() ? 100 : 1, in)) return null;
            return bulkOut(items(r.getItemInput().getRepresentations()), in, chemOut(r.getOutputDefinition()));
        }
        if (raw instanceof FluidChemicalToChemicalRecipe r) {
            // Fluid and chemical in, chemical out.
            Map<BulkKey, Long> in = new LinkedHashMap<>();
            if (!fluid(r.getFluidInput(), in) || !chem(r.getChemicalInput(), 1, in)) return null;
            return bulkOut(List.of(), in, chemOut(r.getOutputDefinition()));
        }
        if (raw instanceof ChemicalCrystallizerRecipe r) {
            // The input is a chemical, the output an item.
            Map<BulkKey, Long> in = new LinkedHashMap<>();
            // An empty output definition is rejected before get(0), so get(0) cannot fail on an
            // empty list.
            if (!chem(r.getInput(), 1, in) || r.getOutputDefinition().isEmpty()) return null;
            ItemStack out = r.getOutputDefinition().get(0);
            ItemKey key = ItemKey.of(out);
            // There is no bulk output here, so the item output alone carries the result.
            return key == null ? null
                    : new RecipeReader.Read(List.of(), key, Math.max(1, out.getCount()), in, Map.of());
        }
        if (raw instanceof ItemStackToChemicalRecipe r) {
            // Item in, chemical out.
            return bulkOut(items(r.getInput().getRepresentations()), Map.of(), chemOut(r.getOutputDefinition()));
        }
        if (raw instanceof ChemicalToChemicalRecipe r) {
            // Chemical in, chemical out.
            Map<BulkKey, Long> in = new LinkedHashMap<>();
            if (!chem(r.getInput(), 1, in)) return null;
            return bulkOut(List.of(), in, chemOut(r.getOutputDefinition()));
        }
        if (raw instanceof ChemicalChemicalToChemicalRecipe r) {
            // Two chemicals in, one out.
            Map<BulkKey, Long> in = new LinkedHashMap<>();
            if (!chem(r.getLeftInput(), 1, in) || !chem(r.getRightInput(), 1, in)) return null;
            return bulkOut(List.of(), in, chemOut(r.getOutputDefinition()));
        }
        if (raw instanceof ElectrolysisRecipe r) {
            // One fluid splits into two chemicals.
            Map<BulkKey, Long> in = new LinkedHashMap<>();
            if (!fluid(r.getInput(), in) || r.getOutputDefinition().isEmpty()) return null;
            // Only the first output definition is read; its left and right chemicals both go into
            // one output map.
            var o = r.getOutputDefinition().get(0);
            Map<BulkKey, Long> out = new LinkedHashMap<>();
            // addChem skips empty sides, so a split with one empty half records one chemical, and
            // bulkOut rejects the recipe if both halves are empty.
            addChem(o.left(), out);
            addChem(o.right(), out);
            return bulkOut(List.of(), in, out);
        }
        if (raw instanceof PressurizedReactionRecipe r) {
            // Item, fluid and chemical in; an item and/or a chemical out.
            Map<BulkKey, Long> in = new LinkedHashMap<>();
            if (!fluid(r.getInputFluid(), in) || !chem(r.getInputChemical(), 1, in)
                    || r.getOutputDefinition().isEmpty()) return null;
            var o = r.getOutputDefinition().get(0);
            Map<BulkKey, Long> out = new LinkedHashMap<>();
            addChem(o.chemical(), out);
            List<RecipeReader.Input> items = items(r.getInputSolid().getRepresentations());
            // An empty item output gives a null key, so the recipe is kept only if it has a
            // chemical output.
            ItemKey key = o.item().isEmpty() ? null : ItemKey.of(o.item());
            if (items == null || (key == null && out.isEmpty())) return null;
            // With no item output the output count is 0; otherwise it is the item's count, raised
            // to at least 1.
            return new RecipeReader.Read(items, key, key == null ? 0 : Math.max(1, o.item().getCount()), in, out);
        }
        return null;
    }

    // An item that converts into a chemical, and how much of the chemical one item gives.
    // The table is keyed by chemical and rebuilt whenever the recipe manager changes.
    private record Conversion(ItemKey item, long amount) {}

    /**
     * The table is shared by every caller and is replaced as a whole, never edited in place.
     */
    private static Map<BulkKey, List<Conversion>> conversions = Map.of();
    /**
     * The table is tied to this recipe manager instance by identity; convertedFor starts null, so
     * the first lookup builds the table.
     */
    private static RecipeManager convertedFor;

    private static Map<BulkKey, List<Conversion>> conversions(Level level) {
        RecipeManager rm = level.getRecipeManager();
        if (rm != convertedFor) {
            Map<BulkKey, List<Conversion>> map = new HashMap<>();
            for (RecipeHolder<ItemStackToChemicalRecipe> holder :
                    rm.getAllRecipesFor(MekanismRecipeTypes.TYPE_CHEMICAL_CONVERSION.get())) {
                ItemStackToChemicalRecipe r = holder.value();
                List<ChemicalStack> outs = r.getOutputDefinition();
                if (outs.isEmpty() || outs.get(0).isEmpty()) continue;
                BulkKey chem = BulkKey.chemical(outs.get(0).getTypeRegistryName());
                for (ItemStack in : r.getInput().getRepresentations()) {
                    ItemKey k = ItemKey.of(in);
                    // Only representations of a single item are kept, because each Conversion
                    // amount counts as the yield of one item.
                    if (k == null || in.getCount() != 1) continue;
                    // A chemical can have many converting items; every valid representation of
                    // every recipe adds its own entry.
                    map.computeIfAbsent(chem, c -> new ArrayList<>())
                            .add(new Conversion(k, outs.get(0).getAmount()));
                }
            }
            conversions = map;
            convertedFor = rm;
        }
        return conversions;
    }

    /**
     * Swap the recipe's bulk inputs for items that convert into them, picking the conversion that
     * wastes least (then the smaller amount per item). Bulk inputs that would need more than 64
     * items, or have no conversion, stay bulk. Null when nothing could be swapped.
     */
    @Nullable
    public static RecipeReader.Read withItems(RecipeReader.Read read, Level level) {
        // A Read with no bulk inputs has nothing to swap.
        if (read.bulk().isEmpty()) return null;
        Map<BulkKey, List<Conversion>> table = conversions(level);
        // Copied into a new list so items can be added without touching the list of the Read that
        // was passed in.
        List<RecipeReader.Input> inputs = new ArrayList<>(read.inputs());
        Map<BulkKey, Long> left = new LinkedHashMap<>();
        boolean any = false;
        for (var e : read.bulk().entrySet()) {
            Conversion best = null;
            long bestCount = 0;
            for (Conversion c : table.getOrDefault(e.getKey(), List.of())) {
                // Rounds up to whole items. For example, needing 250 with 100 per item gives a
                // count of 3 and waste 50; an item giving 50 needs 5 with waste 0, and wins.
                long count = (e.getValue() + c.amount() - 1) / c.amount();
                long waste = count * c.amount() - e.getValue();
                // Recomputes the current best's waste from its stored count; with no best yet, any
                // candidate wins.
                long bestWaste = best == null ? Long.MAX_VALUE : bestCount * best.amount() - e.getValue();
                if (best == null || waste < bestWaste
                        || (waste == bestWaste && c.amount() < best.amount())) {
                    best = c;
                    bestCount = count;
                }
            }
            // At most one stack of 64.
            if (best == null || bestCount > 64) {
                // Bulk amounts that cannot be swapped are kept unchanged in the leftover map, in
                // their original order.
                left.put(e.getKey(), e.getValue());
                continue;
            }
            // The chosen item becomes a new input whose count is the rounded-up number of items.
            inputs.add(new RecipeReader.Input(List.of(best.item()), bestCount));
            any = true;
        }
        // The Read keeps the original output and bulk outputs, with the leftover bulk inputs in
        // place of the full set.
        return any ? new RecipeReader.Read(inputs, read.output(), read.outCount(), left, read.bulkOut()) : null;
    }

    // Needs some bulk output and at least one input of either kind.
    @Nullable
    private static RecipeReader.Read bulkOut(@Nullable List<RecipeReader.Input> items,
            Map<BulkKey, Long> in, Map<BulkKey, Long> out) {
        // && binds tighter than ||, so the result is null for unreadable items, for no bulk
        // output, or when there are neither item nor bulk inputs.
        return items == null || out.isEmpty() || items.isEmpty() && in.isEmpty() ? null
                : new RecipeReader.Read(items, null, 0, in, out);
    }

    @Nullable
    private static List<RecipeReader.Input> items(List<ItemStack> options) {
        // A null from RecipeReader.input marks the item slot as unreadable, and this null passes
        // on to callers.
        RecipeReader.Input i = RecipeReader.input(options);
        return i == null ? null : List.of(i);
    }

    // Adds the first representation's amount, multiplied by times, and at least 1.
    private static boolean chem(ChemicalStackIngredient ing, long times, Map<BulkKey, Long> out) {
        List<ChemicalStack> all = ing.getRepresentations();
        if (all.isEmpty()) return false;
        // merge sums amounts, so two ingredients of the same chemical become one entry; for
        // example, 5 of a chemical on the left and 3 on the right record 8.
        out.merge(BulkKey.chemical(all.get(0).getTypeRegistryName()), Math.max(1, ing.amount() * times), Long::sum);
        return true;
    }

    // Adds the first representation's amount, at least 1.
    private static boolean fluid(FluidStackIngredient ing, Map<BulkKey, Long> out) {
        List<FluidStack> all = ing.getRepresentations();
        if (all.isEmpty() || all.get(0).isEmpty()) return false;
        // The fluid amount is an int, widened to long to match the map.
        out.merge(BulkKey.fluid(all.get(0)), (long) Math.max(1, all.get(0).getAmount()), Long::sum);
        return true;
    }

    private static Map<BulkKey, Long> chemOut(List<ChemicalStack> outs) {
        Map<BulkKey, Long> out = new LinkedHashMap<>();
        // Only the first chemical output is recorded, and an empty list gives an empty map.
        if (!outs.isEmpty()) addChem(outs.get(0), out);
        return out;
    }

    private static void addChem(ChemicalStack stack, Map<BulkKey, Long> out) {
        // Null or empty stacks add nothing, so callers can pass both halves of a pair without
        // checking them first.
        if (stack == null || stack.isEmpty()) return;
        out.merge(BulkKey.chemical(stack.getTypeRegistryName()), Math.max(1, stack.getAmount()), Long::sum);
    }

    @Nullable
    private static RecipeReader.Read of(List<List<ItemStack>> ins, List<ItemStack> outs) {
        if (outs.isEmpty()) return null;
        ItemStack out = outs.get(0);
        ItemKey key = ItemKey.of(out);
        if (key == null) return null;
        List<RecipeReader.Input> inputs = new ArrayList<>();
        for (List<ItemStack> in : ins) {
            RecipeReader.Input i = RecipeReader.input(in);
            // One unreadable slot rejects the whole recipe, not just that input.
            if (i == null) return null;
            inputs.add(i);
        }
        // Builds a Read with item inputs and an item output only; the output count is raised to at
        // least 1.
        return new RecipeReader.Read(inputs, key, Math.max(1, out.getCount()));
    }
}
