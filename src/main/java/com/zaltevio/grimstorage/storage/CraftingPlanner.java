package com.zaltevio.grimstorage.storage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.Level;

/**
 * Works out how to produce a requested amount of an item with what the network can see and what patterns
 * tell it: a directed acyclic graph from missing item to the patterns that make it, down to the raw
 * materials, and the leftovers those patterns throw off along the way.
 *
 * <p>It does not need the whole chain to be there before it agrees. Ask for gold blocks and it will plan
 * the nuggets to make ingots to make the blocks, if you have gold but no blocks. The steps all go into one
 * list in build order, so by the time it reaches the blocks the ingots exist.</p>
 */
public final class CraftingPlanner {

    private static final int MAX_DEPTH = 32;

    private final StorageNetwork network;

    /**
     * What is still on the table during the plan. Seeded from the current contents and reduced as steps
     * claim from it, so asking for the same thing twice in one plan cannot claim the same ingots twice.
     */
    private final Map<ItemKey, Long> available;

    /** One step in the plan: run this pattern this many times. */
    public record Step(Pattern pattern, long times) {
    }

    public static final class Plan {
        /** In build order: every step only ever needs things that are already on the table. */
        private final List<Step> steps = new ArrayList<>();
        /** Items with no pattern and none in stock. */
        private final Map<ItemKey, Long> missing = new LinkedHashMap<>();
        /** Items the plan takes out of the network. */
        private final Map<ItemKey, Long> used = new LinkedHashMap<>();
        /** Bulk amounts nothing in the network can fill. */
        private final Map<BulkKey, Long> missingBulk = new LinkedHashMap<>();
        private boolean loop;

        /** The steps to run, in order. */
        public List<Step> steps() {
            return steps;
        }

        /** The gaps in items. */
        public Map<ItemKey, Long> missing() {
            return missing;
        }

        public Map<ItemKey, Long> used() {
            return used;
        }

        public Map<BulkKey, Long> missingBulk() {
            return missingBulk;
        }

        /** True if a pattern required one of its ancestors, or the chain ran too deep. */
        public boolean loop() {
            return loop;
        }

        public boolean ok() {
            // A plan with no steps is not ok, even when nothing is missing.
            return missing.isEmpty() && missingBulk.isEmpty() && !loop && !steps.isEmpty();
        }
    }

    /** Top-level plan: gather what is already there, then cascade crafting down the DAG. */
    public static Plan plan(StorageNetwork network, ItemKey key, long amount) {
        CraftingPlanner planner = new CraftingPlanner(network);
        // Goes straight to craft, so stock of the requested item itself is not taken against the
        // amount.
        planner.craft(key, amount);
        // Only keys present at the start are reported, and only when the plan left less than there
        // was.
        network.contents().forEach((k, had) -> {
            long left = planner.available.getOrDefault(k, 0L);
            if (left < had) planner.plan.used.put(k, had - left);
        });
        return planner.plan;
    }

    private final Map<BulkKey, Long> availableBulk = new HashMap<>();

    /** Keys active on the current path: a pattern that needs one of them is an infinite loop. */
    private final Deque<Object> path = new ArrayDeque<>();
    private final Plan plan = new Plan();

    private CraftingPlanner(StorageNetwork network) {
        this.network = network;
        this.available = new HashMap<>(network.contents());
    }

    /** Make sure there is enough of a bulk amount, crafting whatever is missing from patterns. */
    private boolean needBulk(BulkKey key, long amount) {
        // Bulk stock is counted once per key, the first time a plan touches it.
        long have = availableBulk.computeIfAbsent(key, network::countBulk);
        long take = Math.min(have, amount);
        availableBulk.put(key, have - take);
        long rest = amount - take;
        if (rest <= 0) return true;
        if (network.patternsFor(key).isEmpty()) {
            plan.missingBulk.merge(key, rest, Long::sum);
            return false;
        }
        return craft(key, rest);
    }

    /** Make sure there is enough of an item, crafting whatever is missing from patterns. */
    private boolean need(ItemKey key, long amount) {
        long have = available.getOrDefault(key, 0L);
        long take = Math.min(have, amount);
        // No entry is written when nothing is taken, so unknown keys are not added with a count of
        // zero.
        if (take > 0) available.put(key, have - take);
        long rest = amount - take;
        return rest <= 0 || craft(key, rest);
    }

    private boolean craft(Object key, long amount) {
        List<Pattern> options = key instanceof BulkKey bulk ? network.patternsFor(bulk) : network.patternsFor((ItemKey) key);
        if (options.isEmpty()) {
            missing(key, amount);
            return false;
        }
        // A key already on the path would be needed to make itself. MAX_DEPTH also bounds the
        // recursion.
        if (path.contains(key) || path.size() >= MAX_DEPTH) {
            plan.loop = true;
            missing(key, amount);
            return false;
        }
        Pattern pattern = options.get(0);
        if (options.size() > 1) {
            // more than one way to make this: try them with the most of their ingredients on hand first.
            List<Pattern> ordered = new ArrayList<>(options);
            // Negated so the sort puts the highest fraction on hand first.
            ordered.sort(Comparator.comparingDouble(o -> -inStock(o, key, amount)));
            pattern = ordered.get(0);
            for (Pattern option : ordered) {
                // each option is tried against snapshots of the whole plan and undone if it leaves
                // anything missing.
                Map<ItemKey, Long> savedAvailable = new HashMap<>(available);
                Map<ItemKey, Long> savedMissing = new LinkedHashMap<>(plan.missing);
                Map<BulkKey, Long> savedBulk = new HashMap<>(availableBulk);
                Map<BulkKey, Long> savedMissingBulk = new LinkedHashMap<>(plan.missingBulk);
                int savedSteps = plan.steps.size();
                boolean savedLoop = plan.loop;
                // An option counts only if it added nothing to either missing map and set no loop
                // flag.
                if (tryOption(option, key, amount) && plan.missing.equals(savedMissing) && plan.missingBulk.equals(savedMissingBulk) && !plan.loop) {
                    return true;
                }
                // Put back everything the failed option changed. The path needs no restoring,
                // because run pushes and pops in pairs.
                availableBulk.clear();
                availableBulk.putAll(savedBulk);
                plan.missingBulk.clear();
                plan.missingBulk.putAll(savedMissingBulk);
                available.clear();
                available.putAll(savedAvailable);
                plan.missing.clear();
                plan.missing.putAll(savedMissing);
                while (plan.steps.size() > savedSteps) plan.steps.remove(plan.steps.size() - 1);
                plan.loop = savedLoop;
            }
            // every way needs something the network does not have. Keep going down the first one: the
            // caller still has to know which upstream material is actually missing at the bottom.
        }
        // After the rollback this runs the best-ranked pattern again, so its shortfalls are
        // recorded.
        return tryOption(pattern, key, amount);
    }

    private void missing(Object key, long amount) {
        if (key instanceof BulkKey bulk) plan.missingBulk.merge(bulk, amount, Long::sum);
        else plan.missing.merge((ItemKey) key, amount, Long::sum);
    }

    /** Fraction of the pattern's inputs the network can feed out of what is sitting in it right now. */
    private double inStock(Pattern p, Object key, long amount) {
        long per = Math.max(1, p.amountOf(key));
        // Same rounded-up run count as tryOption, so options are ranked on the amounts they would
        // actually run.
        long times = (amount + per - 1) / per;
        double have = 0;
        double need = 0;
        for (Map.Entry<ItemKey, Long> in : p.inputs().entrySet()) {
            long n = in.getValue() * times;
            need += n;
            long stock = available.getOrDefault(in.getKey(), 0L);
            // Stock of every alternative counts toward the same input.
            for (ItemKey alt : p.alternatives().getOrDefault(in.getKey(), List.of())) {
                stock += available.getOrDefault(alt, 0L);
            }
            have += Math.min(n, stock);
        }
        for (Map.Entry<BulkKey, Long> in : p.bulkInputs().entrySet()) {
            long n = in.getValue() * times;
            need += n;
            have += Math.min(n, availableBulk.computeIfAbsent(in.getKey(), network::countBulk));
        }
        // A pattern with no inputs scores 0 rather than dividing by zero.
        return need <= 0 ? 0 : have / need;
    }

    private static final int MAX_SPLITS = 8;

    private boolean tryOption(Pattern pattern, Object key, long amount) {
        // At least 1, so a pattern that does not list the key as an output cannot divide by zero.
        // Runs round up: 10 wanted at 4 per run is 3 runs.
        long per = Math.max(1, pattern.amountOf(key));
        long times = (amount + per - 1) / per;
        if (pattern.alternatives().isEmpty()) return run(pattern, key, times, amount);
        // some inputs have alternatives: split the work between them by what the network has on hand.
        Level level = network.server() == null ? null : network.server().overworld();
        boolean ok = true;
        long leftTimes = times;
        long leftAmount = amount;
        // each round re-checks what is on hand, since the pushes before it just claimed some
        for (int round = 0; leftTimes > 0; round++) {
            Map<ItemKey, ItemKey> swaps = new LinkedHashMap<>();
            // as many times as the best alternatives on hand allow in this round
            long chunk = leftTimes;
            for (Map.Entry<ItemKey, Long> in : pattern.inputs().entrySet()) {
                List<ItemKey> alts = pattern.alternatives().get(in.getKey());
                if (alts == null) continue; // no alternatives, stays as the recipe wrote it
                ItemKey best = in.getKey();
                long bestHave = available.getOrDefault(best, 0L);
                for (ItemKey a : alts) {
                    long h = available.getOrDefault(a, 0L);
                    if (h > bestHave) {
                        best = a;
                        bestHave = h;
                    }
                }
                if (!best.equals(in.getKey())) swaps.put(in.getKey(), best);
                chunk = Math.min(chunk, bestHave / Math.max(1, in.getValue()));
            }
            // Forcing at least one run per round means every round makes progress. The last
            // allowed round takes everything left, so there are never more than MAX_SPLITS rounds.
            if (chunk <= 0 || round >= MAX_SPLITS - 1) chunk = leftTimes;
            Pattern use = swaps.isEmpty() ? pattern : pattern.substitute(swaps, level);
            // If substitution yields nothing, the recipe runs as written.
            if (use == null) use = pattern;
            // Capped by what is still owed, so any overshoot in the last chunk shows up as a
            // leftover in run.
            long chunkAmount = Math.min(leftAmount, per * chunk);
            ok &= run(use, key, chunk, chunkAmount);
            leftTimes -= chunk;
            leftAmount -= chunkAmount;
        }
        return ok;
    }

    private boolean run(Pattern pattern, Object key, long times, long amount) {
        path.push(key);
        boolean ok = true;
        for (Map.Entry<ItemKey, Long> in : pattern.inputs().entrySet()) {
            ok &= need(in.getKey(), in.getValue() * times);
        }
        for (Map.Entry<BulkKey, Long> in : pattern.bulkInputs().entrySet()) {
            ok &= needBulk(in.getKey(), in.getValue() * times);
        }
        // Popped before outputs are recorded, so the path holds only the keys still being resolved
        // above this call.
        path.pop();
        // The step is added only after all its inputs have been planned, so ingredient steps
        // always come before the step that uses them.
        plan.steps.add(new Step(pattern, times));
        // everything the pattern throws off becomes available for later steps (leftovers)
        for (Map.Entry<ItemKey, Long> out : pattern.outputs().entrySet()) {
            // The part of the requested key that the caller asked for is not a leftover. For
            // example, a pattern making 4 per run asked for 10 runs 3 times, and the 2 extra go
            // back on the table.
            long made = out.getValue() * times - (out.getKey().equals(key) ? amount : 0);
            if (made > 0) available.merge(out.getKey(), made, Long::sum);
        }
        for (Map.Entry<BulkKey, Long> out : pattern.bulkOutputs().entrySet()) {
            long made = out.getValue() * times - (out.getKey().equals(key) ? amount : 0);
            if (made > 0) {
                // Seed the network's own count first: merging into an absent entry would store
                // only the leftover, and a later computeIfAbsent would then skip the stock already
                // in the network.
                availableBulk.computeIfAbsent(out.getKey(), network::countBulk);
                availableBulk.merge(out.getKey(), made, Long::sum);
            }
        }
        return ok;
    }
}
