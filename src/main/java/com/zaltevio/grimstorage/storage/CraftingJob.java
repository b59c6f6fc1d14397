package com.zaltevio.grimstorage.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** An in-progress crafting request, advanced a little each network tick. */
public final class CraftingJob {

    /** One crafting step's progress and pattern. */
    public static final class StepState {
        /** Non-null once the pattern has resolved against the live network. */
        @Nullable
        Pattern pattern;
        /** Stored reference awaiting resolution. */
        @Nullable
        CompoundTag ref;
        final long total;
        /**
         * Runs not yet sent or crafted. It counts down from total.
         */
        long remaining;
        /** Items sent to machines but not yet output. */
        long awaiting;

        StepState(Pattern pattern, long times) {
            this.pattern = pattern;
            this.total = times;
            this.remaining = times;
        }

        StepState(CompoundTag ref, long total, long remaining, long awaiting) {
            this.ref = ref;
            this.total = total;
            this.remaining = remaining;
            this.awaiting = awaiting;
        }

        /** The step's pattern, or {@code null} while a restored job is still waiting for resolution. */
        @Nullable
        public Pattern pattern() {
            return pattern;
        }

        public long total() {
            return total;
        }

        public long remaining() {
            return remaining;
        }

        /** Runs sent to machines and not yet output, approximated in runs of this pattern's yield. */
        public long inMachines() {
            long per = pattern == null ? 1 : pattern.primaryAmount();
            // Rounds up, so a partial yield still counts as one run: 5 awaiting items with a yield
            // of 4 give 2 runs. A step without a pattern counts each awaiting item as one run.
            return (awaiting + per - 1) / per;
        }

        /** Runs the job has already settled. */
        public long finished() {
            // The clamp keeps this at 0 or above, because rounding up in inMachines can push the
            // sum past total.
            return Math.max(0, total - remaining - inMachines());
        }

        boolean done() {
            return remaining <= 0 && awaiting <= 0;
        }
    }

    private final UUID id;
    private final ItemKey target;
    private final long amount;
    private final String source;
    final List<StepState> steps = new ArrayList<>();
    Component status = Component.translatable("gui.grimstorage.job.starting");
    private boolean cancelled;
    /** Consecutive ticks spent waiting — drives the one-shot stuck notice. */
    private int waitingTicks;
    private boolean warned;
    /** Scheduling priority and paused flag. */
    private int priority;
    private boolean paused;

    public int priority() {
        return priority;
    }

    void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean paused() {
        return paused;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) status = Component.translatable("gui.grimstorage.job.paused");
        // Pausing and resuming both restart the stuck count, so time spent paused never triggers
        // the notice.
        waitingTicks = 0;
    }

    public boolean cancelled() {
        return cancelled;
    }

    /** Waiting ticks before a stuck job is reported. */
    static final int STUCK_AFTER = 1200;

    /** True at most once per job, after {@link #STUCK_AFTER} consecutive waiting ticks. */
    boolean shouldWarnStuck() {
        // The warned latch makes this return true once per job, even if the job keeps waiting.
        if (warned || waitingTicks < STUCK_AFTER) return false;
        warned = true;
        return true;
    }

    /** Builds a job from a plan; the steps keep the plan's order. */
    CraftingJob(ItemKey target, long amount, String source, CraftingPlanner.Plan plan) {
        this.id = UUID.randomUUID();
        this.target = target;
        this.amount = amount;
        this.source = source;
        for (CraftingPlanner.Step step : plan.steps()) {
            steps.add(new StepState(step.pattern(), step.times()));
        }
    }

    public UUID id() {
        return id;
    }

    public ItemKey target() {
        return target;
    }

    public long amount() {
        return amount;
    }

    public String source() {
        return source;
    }

    public Component status() {
        return status;
    }

    public List<StepState> steps() {
        return Collections.unmodifiableList(steps);
    }

    /** 0..1, machine work counting half until it lands. */
    public float progress() {
        double done = 0;
        double all = 0;
        for (StepState s : steps) {
            all += s.total;
            done += s.finished() + s.inMachines() * 0.5;
        }
        // A job with no steps, or with zero total runs, reports as complete. For example, 10 runs
        // with 6 finished and 2 in machines give 0.7.
        return all <= 0 ? 1f : (float) Math.min(1.0, done / all);
    }

    public boolean finished() {
        if (cancelled) return true;
        for (StepState s : steps) {
            if (!s.done()) return false;
        }
        return true;
    }

    void cancel() {
        cancelled = true;
    }

    /**
     * Consumes up to {@code amount} of the awaiting output for {@code key} from processing steps;
     * returns how much was claimed.
     */
    long claim(Object key, long amount) {
        long claimed = 0;
        for (StepState s : steps) {
            if (s.awaiting <= 0 || s.pattern == null || s.pattern.kind() != Pattern.Kind.PROCESSING
                    || !s.pattern.primaryKey().equals(key)) continue;
            // Never takes more than is still unclaimed, and earlier steps are drained first.
            long take = Math.min(s.awaiting, amount - claimed);
            s.awaiting -= take;
            claimed += take;
            if (claimed >= amount) break;
        }
        return claimed;
    }

    void tick(StorageNetwork network) {
        Component waiting = null;
        for (StepState step : steps) {
            if (step.remaining <= 0) continue;
            Pattern p = step.pattern;
            if (p == null) {
                // Restored job still waiting for resolution — everything past it waits too.
                if (waiting == null) waiting = Component.translatable("gui.grimstorage.job.recipe_missing");
                // Later steps are not attempted while an earlier step is unresolved, so steps run
                // strictly in plan order past that point.
                break;
            }
            if (p.kind() == Pattern.Kind.CRAFTING) {
                // Craft while the network has craft budget left; a failed attempt gives its budget back.
                while (step.remaining > 0 && network.spendCraft()) {
                    Component problem = network.tryCraft(p);
                    if (problem == null) step.remaining -= 1;
                    else {
                        // Gives back the budget taken by the failed attempt, so it stays available
                        // to later steps this tick.
                        network.refundCraft();
                        if (waiting == null) waiting = problem;
                        break;
                    }
                }
                // The missing-assembler notice is used only when no earlier problem was reported
                // this tick.
                if (step.remaining > 0 && waiting == null && !network.hasAssemblers()) {
                    waiting = Component.translatable("gui.grimstorage.job.no_assembler");
                }
            }
            else {
                // Fill a bounded burst and let the remaining steps proceed in the same tick.
                for (int sends = 0; step.remaining > 0 && sends < 4; sends++) {
                    StorageNetwork.Sent sent = network.trySendProcessing(p, step.remaining);
                    if (sent.runs() <= 0) {
                        if (waiting == null) waiting = sent.problem();
                        break;
                    }
                    step.remaining -= sent.runs();
                    // awaiting counts items, not runs: 3 runs of a pattern yielding 4 add 12.
                    step.awaiting += p.primaryAmount() * sent.runs();
                }
            }
        }
        // The first problem found this tick becomes the status, and the waiting counter grows once
        // per such tick.
        if (waiting != null) {
            status = waiting;
            waitingTicks++;
        }
        else {
            // Any tick without a problem restarts the stuck count, so only consecutive waiting
            // ticks reach STUCK_AFTER.
            waitingTicks = 0;
            boolean machines = steps.stream().anyMatch(s -> s.remaining <= 0 && s.awaiting > 0);
            // The loop above skips steps with nothing left to send, so a fully sent but unresolved
            // step with output still awaiting is caught only here.
            boolean unresolved = steps.stream().anyMatch(s -> s.pattern == null && !s.done());
            if (unresolved) {
                status = Component.translatable("gui.grimstorage.job.recipe_missing");
                return;
            }
            status = Component.translatable(machines ? "gui.grimstorage.job.processing" : "gui.grimstorage.job.crafting");
        }
    }

    /** Serialises target, settings and steps. */
    CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.put("target", target.stack().save(registries));
        tag.putLong("amount", amount);
        tag.putString("source", source);
        tag.putInt("priority", priority);
        tag.putBoolean("paused", paused);
        ListTag list = new ListTag();
        for (StepState st : steps) {
            CompoundTag t = new CompoundTag();
            // A resolved step saves its pattern's reference, an unresolved one keeps its stored reference.
            t.put("recipe", st.pattern != null ? PatternRef.save(st.pattern, registries) : st.ref);
            t.putLong("total", st.total);
            t.putLong("remaining", st.remaining);
            t.putLong("awaiting", st.awaiting);
            list.add(t);
        }
        tag.put("steps", list);
        return tag;
    }

    private CraftingJob(UUID id, ItemKey target, long amount, String source) {
        this.id = id;
        this.target = target;
        this.amount = amount;
        this.source = source;
    }

    /** Rebuilds a job from its saved tag with steps unresolved, or {@code null} if the target or id is missing. */
    @Nullable
    static CraftingJob load(CompoundTag tag, HolderLookup.Provider registries) {
        // A target rejected by ItemKey.of, or a missing id, drops the whole job.
        ItemKey target = ItemKey.of(ItemStack.parse(registries, tag.getCompound("target")).orElse(ItemStack.EMPTY));
        if (target == null || !tag.hasUUID("id")) return null;
        CraftingJob job = new CraftingJob(tag.getUUID("id"), target, tag.getLong("amount"), tag.getString("source"));
        // Missing keys read back as 0 or false, so older tags load with default priority and
        // unpaused.
        job.priority = tag.getInt("priority");
        job.paused = tag.getBoolean("paused");
        for (Tag t : tag.getList("steps", Tag.TAG_COMPOUND)) {
            // The cast holds because getList was asked for compound entries only.
            CompoundTag c = (CompoundTag) t;
            job.steps.add(new StepState(c.getCompound("recipe"), c.getLong("total"),
                    c.getLong("remaining"), c.getLong("awaiting")));
        }
        job.status = Component.translatable(job.paused ? "gui.grimstorage.job.paused" : "gui.grimstorage.job.resuming");
        return job;
    }

    boolean unresolved() {
        for (StepState s : steps) {
            if (s.pattern == null) return true;
        }
        return false;
    }

    /** Re-links steps whose pattern can be found on the network again. */
    void resolve(StorageNetwork network) {
        for (StepState s : steps) {
            if (s.pattern != null || s.ref == null) continue;
            Pattern p = PatternRef.find(network, s.ref);
            if (p == null) continue;
            s.pattern = p;
            // Clearing the reference makes later saves take the reference from the resolved
            // pattern.
            s.ref = null;
            // Re-register outstanding sends of mixed item and bulk patterns with their linked machines.
            if (s.awaiting > 0 && !p.bulkInputs().isEmpty() && !p.bulkOnlyInputs()) {
                for (MachineLink m : p.machines()) {
                    if (!m.linkRemoved()) m.onSent(p);
                }
            }
        }
    }
}
