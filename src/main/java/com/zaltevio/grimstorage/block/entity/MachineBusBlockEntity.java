package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.GrimStorage;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.BusBlock;
import com.zaltevio.grimstorage.compat.Compat;
import com.zaltevio.grimstorage.compat.MekanismRecipeReader;
import com.zaltevio.grimstorage.compat.MekanismSides;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.item.ProcessingCardItem;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.DebugLog;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.MachineLink;
import com.zaltevio.grimstorage.storage.MachineRecipes;
import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.Pattern;
import com.zaltevio.grimstorage.storage.RecipeReader;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Machine Bus - sits against a machine, learns the recipes of the block it
 * faces and offers them to the network. Each check it pulls the machine's
 * finished outputs into the network, feeds it the bulk sent for recipes, and
 * can power it or refuel a furnace.
 *
 * <li>Up to {@link #SLOTS} <b>processing cards</b> add recipes of their own;
 *     their outputs are pulled from every side of the machine.
 * <li>Learning can be toggled; while on, the machine's own recipes are read
 *     and used alongside the cards.
 * <li>A <b>furnace</b> gets its result slot pulled and its fuel slot topped up
 *     from the network while it has input.
 */
public class MachineBusBlockEntity extends NetworkBlockEntity implements MachineLink, DropsContents {

    public static final int SLOTS = 9;

    /**
     * Slot indexes of the vanilla furnace layout.
     */
    private static final int FURNACE_INPUT = 0, FURNACE_FUEL = 1, FURNACE_RESULT = 2;

    /** Burnables topped up into the furnace's fuel slot. */
    private static final List<Item> FUELS =
            List.of(Items.COAL, Items.CHARCOAL, Items.COAL_BLOCK, Items.BLAZE_ROD, Items.DRIED_KELP_BLOCK);

    private final ItemStackHandler cards = handler(SLOTS, 1, true,
            s -> s.getItem() instanceof ProcessingCardItem);
    private boolean learn = true, fuel = true;
    private List<Pattern> learned = List.of();
    @Nullable
    private Component machineName;

    public MachineBusBlockEntity(BlockPos pos, BlockState state) {
        this(Registration.MACHINE_BUS_ENTITY.get(), pos, state);
    }

    protected MachineBusBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The card slots. */
    public ItemStackHandler cardHandler() { return cards; }

    public boolean learns() { return learn; }

    public boolean fuels() { return fuel; }

    /**
     * Learning changes the recipe set, so the network is marked dirty, as neighborChanged does.
     * The fuel toggle leaves recipes alone and skips that.
     */
    public void toggleLearn() { learn = !learn; setChanged(); NetworkManager.markDirty(); }

    public void toggleFuel() { fuel = !fuel; setChanged(); }

    /** How many recipes this bus currently knows (cards plus what it learns). */
    public int recipeCount() {
        // The learned count is from the last relearn. It is zero while learning is off.
        return cards().size() + (learn ? learned.size() : 0);
    }

    /** The side of the bus that faces the machine. */
    private Direction facing() {
        BlockState st = getBlockState();
        // Falls back to NORTH for a state without FACING.
        return st.hasProperty(BusBlock.FACING) ? st.getValue(BusBlock.FACING) : Direction.NORTH;
    }

    private BlockPos target() {
        return worldPosition.relative(facing());
    }

    @Nullable
    private AbstractFurnaceBlockEntity furnace() {
        return level != null && level.getBlockEntity(target()) instanceof AbstractFurnaceBlockEntity f ? f : null;
    }

    @Override
    public boolean linkRemoved() {
        return isRemoved();
    }

    @Override
    public List<ItemStack> cards() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            if (!cards.getStackInSlot(i).isEmpty()) out.add(cards.getStackInSlot(i));
        }
        return out;
    }

    /**
     * The machine's whole item storage, or {@code null} if the block offers no
     * item handler at all.
     */
    @Nullable
    private IItemHandler machineAll() {
        if (level == null) return null;
        Direction f = facing();
        // Unsided first; the face toward the bus only if there is no unsided view.
        IItemHandler all = level.getCapability(Capabilities.ItemHandler.BLOCK, target(), null);
        // The unsided view usually covers every slot. The sided one may expose only some.
        return all != null ? all : level.getCapability(Capabilities.ItemHandler.BLOCK, target(), f.getOpposite());
    }

    /**
     * Where this machine is fed: a furnace's input slot, otherwise every item
     * side the machine shows, joined into one handler.
     */
    @Override
    @Nullable
    public IItemHandler machineInput() {
        if (level == null) return null;
        // A furnace is fed only through its input slot, so recipe inputs never land in the fuel or
        // result slot.
        if (furnace() != null) {
            IItemHandler all = machineAll();
            return all == null ? null : new OneSlot(all, FURNACE_INPUT);
        }
        List<IItemHandler> sides = sideHandlers();
        if (sides.isEmpty()) return null;
        return sides.size() == 1 ? sides.get(0) : new EitherInput(sides);
    }

    /**
     * Every distinct non-empty item handler of the machine: the face toward
     * the bus first, then the other sides, then the unsided view.
     */
    private List<IItemHandler> sideHandlers() {
        List<IItemHandler> out = new ArrayList<>(7);
        if (level == null) return out;
        Direction f = facing().getOpposite();
        List<Direction> order = new ArrayList<>();
        order.add(f);
        for (Direction d : Direction.values()) if (d != f) order.add(d);
        // null is the unsided view, tried last so sided views take priority.
        order.add(null);
        for (Direction d : order) {
            // Handlers are compared by identity; the same object exposed on several sides is
            // listed once.
            IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, target(), d);
            // Same handler on several sides counts once.
            if (h != null && h.getSlots() > 0 && out.stream().noneMatch(o -> o == h)) out.add(h);
        }
        return out;
    }

    /** Several handlers shown as one, slots laid end to end; insert only. */
    private static final class EitherInput implements IItemHandler {
        private final List<IItemHandler> parts;
        private final int[] starts;
        private final int slots;

        /**
         * Slot counts are read once here, so the layout is fixed for the life of this view.
         */
        EitherInput(List<IItemHandler> parts) {
            this.parts = parts;
            starts = new int[parts.size()];
            int n = 0;
            for (int i = 0; i < parts.size(); i++) {
                starts[i] = n;
                n += parts.get(i).getSlots();
            }
            slots = n;
        }

        @Override public int getSlots() { return slots; }

        /** Index of the handler that holds the given slot. */
        private int part(int slot) {
            // Linear scan over the start offsets. With parts of 3, 2 and 4 slots, starts are {0,
            // 3, 5}, so slot 4 maps to part 1, local slot 1.
            int p = 0;
            while (p + 1 < starts.length && slot >= starts[p + 1]) p++;
            return p;
        }

        private IItemHandler of(int slot) { return parts.get(part(slot)); }

        private int local(int slot) { return slot - starts[part(slot)]; }

        @Override public ItemStack getStackInSlot(int slot) { return of(slot).getStackInSlot(local(slot)); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return of(slot).insertItem(local(slot), stack, simulate); }
        /**
         * Extraction is blocked, so the network can only insert through this view.
         */
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int slot) { return of(slot).getSlotLimit(local(slot)); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return of(slot).isItemValid(local(slot), stack); }
    }

    @Override
    public int learnedCount() {
        return learned.size();
    }

    @Override
    public List<Pattern> learnedPatterns() {
        // Relearns on every call and rebuilds bulkResults and ingredientsOnly from the result.
        // Until this runs, pullOutputs sees empty sets and pulls no learned results.
        learned = learn ? learn() : List.of();
        if (learn && level != null && !level.getBlockState(target()).isAir()) {
            // Log what was learned, so an empty result can be told apart from a failure.
            DebugLog.note("Machine Bus " + worldPosition.toShortString() + " learned " + learned.size()
                    + " recipes from "
                    + BuiltInRegistries.BLOCK.getKey(level.getBlockState(target()).getBlock())
                    + (unreadable > 0 ? " (" + unreadable + " of its recipes need things the network can't give)" : ""));
        }
        // Bulk the machine makes but never consumes gets pulled out; items it
        // only ever consumes are left in its slots.
        Set<BulkKey> outs = new HashSet<>(), ins = new HashSet<>();
        for (Pattern p : learned) {
            outs.addAll(p.bulkOutputs().keySet());
            ins.addAll(p.bulkInputs().keySet());
        }
        // Bulk that any learned recipe also consumes is never pulled. If one recipe makes water
        // and another uses water, water stays in the machine so the second recipe can still run.
        outs.removeAll(ins);
        bulkResults = outs;
        Set<ItemKey> itemIns = new HashSet<>(), itemOuts = new HashSet<>();
        for (Pattern p : learned) {
            itemIns.addAll(p.inputs().keySet());
            p.alternatives().values().forEach(itemIns::addAll);
            itemOuts.addAll(p.outputs().keySet());
        }
        // Items that some learned recipe also produces are not treated as pure ingredients. They
        // stay pullable when they turn up as a finished product.
        itemIns.removeAll(itemOuts);
        ingredientsOnly = itemIns;
        return learned;
    }

    private Set<ItemKey> ingredientsOnly = Set.of();
    private Set<BulkKey> bulkResults = Set.of();
    /** Bulk sent for a recipe, with the game time it was sent. */
    private final Map<BulkKey, Long> feeding = new LinkedHashMap<>();
    /** Ticks after sending during which that bulk keeps being fed to the machine. */
    private static final long FEED_FOR = 1200L;
    /** Most bulk fed to the machine per check. */
    private static final long FEED_PER_CHECK = 4_000L;
    private final Map<Direction, Compat.BulkLink> chemicalLinks = new EnumMap<>(Direction.class);
    /** Source sent for recipes but not yet delivered to the machine. */
    private long sourceOwed;

    @Override
    public void onSent(Pattern pattern) {
        if (level != null) {
            for (Map.Entry<BulkKey, Long> e : pattern.bulkInputs().entrySet()) {
                if (e.getKey().kind() == BulkKind.SOURCE) {
                    sourceOwed += e.getValue();
                } else {
                    // Sending the same bulk again restarts its feeding window. This map is not
                    // saved; only sourceOwed survives a reload.
                    feeding.put(e.getKey(), level.getGameTime());
                }
            }
        }
    }

    /**
     * Feed the machine the bulk sent for its recipes: owed Source first, then
     * fluids and chemicals sent within {@link #FEED_FOR} ticks.
     */
    private void feed(StorageNetwork network) {
        if (!(level instanceof ServerLevel sl)) return;
        if (sourceOwed > 0) {
            BulkKey src = BulkKey.flat(BulkKind.SOURCE);
            for (Direction d : sidesFaceFirst()) {
                Compat.BulkLink link = bulkLink(sl, BulkKind.SOURCE, d);
                long moved = link == null ? 0 : link.offer(network, src, Math.min(sourceOwed, FEED_PER_CHECK), false);
                // Only the first side that takes any Source is used. Whatever is still owed waits
                // for the next check.
                if (moved > 0) { sourceOwed -= moved; break; }
            }
        }
        if (feeding.isEmpty()) return;
        long now = level.getGameTime();
        // Bulk sent more than FEED_FOR ticks ago is dropped before feeding. Something sent at tick
        // 1000 is fed until tick 2200.
        feeding.values().removeIf(t -> now - t > FEED_FOR);
        for (BulkKey k : feeding.keySet()) {
            if (k.kind() == BulkKind.FLUID) {
                feedFluid(network, k);
            } else if (k.kind() == BulkKind.CHEMICAL) {
                for (Direction d : sidesFaceFirst()) {
                    Compat.BulkLink link = bulkLink(sl, k.kind(), d);
                    if (link != null && link.push(network, FEED_PER_CHECK, List.of(k)) > 0) break;
                }
            }
        }
    }

    /** Source links to the machine, one per side. */
    private final Map<Direction, Compat.BulkLink> sourceLinks = new EnumMap<>(Direction.class);
    /** Most chemical pulled from the machine per check. */
    private static final long PULL_PER_CHECK = 64_000L;

    /**
     * A cached chemical or Source link to the machine on one side, or
     * {@code null} if that kind isn't supported here.
     */
    @Nullable
    private Compat.BulkLink bulkLink(ServerLevel sl, BulkKind kind, Direction d) {
        if (kind == BulkKind.CHEMICAL) {
            Compat.Chemicals chem = Compat.chemicals();
            return chem == null ? null
                    : chemicalLinks.computeIfAbsent(d, side -> chem.link(sl, target(), side, () -> !isRemoved(), () -> {}));
        }
        if (kind == BulkKind.SOURCE) {
            Compat.Source src = Compat.source();
            return src == null ? null
                    : sourceLinks.computeIfAbsent(d, side -> src.link(sl, target(), side, () -> !isRemoved(), () -> {}));
        }
        return null;
    }

    @Override
    public long fillBulk(StorageNetwork network, BulkKey key, long amount, boolean simulate) {
        if (!(level instanceof ServerLevel sl) || amount <= 0) return 0;
        long done = 0;
        for (Direction d : sidesFaceFirst()) {
            if (done >= amount) break;
            long want = amount - done;
            if (key.kind() == BulkKind.FLUID) {
                IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, target(), d);
                if (h == null) continue;
                // Fluid amounts are ints, so the request is clamped to Integer.MAX_VALUE.
                int fits = h.fill(key.fluid((int) Math.min(want, Integer.MAX_VALUE)), IFluidHandler.FluidAction.SIMULATE);
                if (fits <= 0) continue;
                // Simulating reports what the tank would take without touching the network.
                if (simulate) { done += fits; continue; } // offer, don't take
                long got = network.extractBulk(key, fits, false);
                int took = h.fill(key.fluid((int) got), IFluidHandler.FluidAction.EXECUTE);
                // Whatever the tank refused goes back to the network.
                if (took < got) network.insertBulk(key, got - took, false);
                done += took;
            } else {
                // Chemicals and Source go through their mod's link.
                Compat.BulkLink link = bulkLink(sl, key.kind(), d);
                long moved = link == null ? 0 : link.offer(network, key, want, simulate);
                if (moved > 0) done += moved;
            }
            // A simulated fill stops at the first side that accepts anything. Its result can be
            // smaller than what a real fill spreads over all sides.
            if (simulate && done > 0) break;
        }
        return done;
    }

    /**
     * Pull the machine's bulk results into the network and report them as
     * processing output.
     */
    private void pullBulk(StorageNetwork network) {
        if (bulkResults.isEmpty() || !(level instanceof ServerLevel sl)) return;
        boolean chemicals = false;
        for (BulkKey k : bulkResults) {
            if (k.kind() == BulkKind.FLUID) pullFluid(network, k);
            else if (k.kind() == BulkKind.CHEMICAL) chemicals = true;
        }
        if (!chemicals) return;
        // Stops at the first side that gives anything.
        for (Direction d : sidesFaceFirst()) {
            Compat.BulkLink link = bulkLink(sl, BulkKind.CHEMICAL, d);
            // A null link means chemicals aren't available at all, so no other side is tried.
            if (link == null) return;
            // Measure only the results this pull brings in, not other changes on the network.
            Set<BulkKey> seen = new LinkedHashSet<>();
            Map<BulkKey, Long> before = new HashMap<>();
            // A key's network count is recorded the first time the filter sees it. The amount
            // reported is that count's rise. If the network held 100 before and 600 after, 500 is
            // reported, even if other things changed meanwhile.
            long moved = link.pull(network, PULL_PER_CHECK, key -> {
                if (!bulkResults.contains(key)) return false;
                if (seen.add(key)) before.put(key, network.countBulk(key));
                return true;
            });
            if (moved > 0) {
                for (BulkKey k : seen) {
                    long got = network.countBulk(k) - before.get(k);
                    if (got > 0) network.onProcessingOutput(k, got);
                }
                return;
            }
        }
    }

    private void pullFluid(StorageNetwork network, BulkKey k) {
        for (Direction d : sidesFaceFirst()) {
            IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, target(), d);
            if (h == null) continue;
            // At most 64,000 is drained from one side per check.
            FluidStack can = h.drain(k.fluid(64_000), IFluidHandler.FluidAction.SIMULATE);
            // The drain is sized to what the network says it can accept.
            long fits = can.isEmpty() ? 0 : network.insertBulk(k, can.getAmount(), true);
            if (fits <= 0) continue;
            FluidStack got = h.drain(k.fluid((int) fits), IFluidHandler.FluidAction.EXECUTE);
            if (!got.isEmpty()) {
                network.insertBulk(k, got.getAmount(), false);
                network.onProcessingOutput(k, got.getAmount());
            }
            // Returns after the first side with room on both ends, even if the real drain came
            // back empty.
            return; // one side per cycle is enough
        }
    }

    /** Top up the machine's tank from the network. */
    private void feedFluid(StorageNetwork network, BulkKey k) {
        for (Direction d : sidesFaceFirst()) {
            IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, target(), d);
            if (h == null) continue;
            long have = network.extractBulk(k, FEED_PER_CHECK, true);
            // If the network has none of this fluid, no other side is tried.
            if (have <= 0) return;
            int fits = h.fill(k.fluid((int) have), IFluidHandler.FluidAction.SIMULATE);
            if (fits <= 0) continue;
            long got = network.extractBulk(k, fits, false);
            int took = h.fill(k.fluid((int) got), IFluidHandler.FluidAction.EXECUTE);
            // Fluid the tank refused goes back to the network.
            if (took < got) network.insertBulk(k, got - took, false);
            return;
        }
    }

    /** The machine's sides, the one facing the bus first. */
    private List<Direction> sidesFaceFirst() {
        Direction f = facing().getOpposite();
        List<Direction> order = new ArrayList<>(6);
        order.add(f);
        for (Direction d : Direction.values()) if (d != f) order.add(d);
        return order;
    }

    /** Mekanism's side config, when it is installed - see {@link #pullOutputs}. */
    private static final boolean MEKANISM = ModList.get() != null
            && ModList.get().isLoaded("mekanism");
    private int sideChecks;

    /** Cap on the patterns learned from one machine. */
    private static final int MAX_LEARNED = 4_000;
    /** How many recipes couldn't be read or used; reported in the log. */
    private int unreadable;

    /** Most FE offered to the machine per check. */
    private static final int MAX_POWER = 200_000;

    /** Last adjacent block, so a change there invalidates the learned recipes. */
    @Nullable
    private Block lastMachine;

    /**
     * The machine's own recipes: a furnace's cooking recipes, or, for any
     * other block, the recipes registered for it.
     */
    private List<Pattern> learn() {
        AbstractFurnaceBlockEntity f = furnace();
        // furnace() already returns null without a level, so calling it first is harmless.
        if (level == null) return List.of();
        unreadable = 0;
        if (f == null) {
            BlockState st = level.getBlockState(target());
            // The name and block are recorded even for air, so a later change can be detected.
            machineName = st.getBlock().getName();
            lastMachine = st.getBlock();
            return st.isAir() ? List.of() : learnFromRecipes(st);
        }
        machineName = f.getBlockState().getBlock().getName();
        lastMachine = f.getBlockState().getBlock();

        RecipeType<? extends AbstractCookingRecipe> type = recipeType(f);
        // If no recipe type could be read, the furnace is learned like any other machine.
        if (type == null) {
            BlockState st = level.getBlockState(target());
            return st.isAir() ? List.of() : learnFromRecipes(st);
        }
        List<Pattern> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        @SuppressWarnings("unchecked")
        List<RecipeHolder<? extends AbstractCookingRecipe>> recipes =
                (List<RecipeHolder<? extends AbstractCookingRecipe>>)
                        (List<?>) level.getRecipeManager().getAllRecipesFor((RecipeType) type);
        for (RecipeHolder<? extends AbstractCookingRecipe> holder : recipes) {
            AbstractCookingRecipe r = holder.value();
            ItemStack result = r.getResultItem(level.registryAccess());
            ItemKey outKey = ItemKey.of(result);
            // Recipes without a result or ingredients are skipped. Only the first ingredient is
            // read, and each item it accepts becomes its own one-in pattern.
            if (outKey == null || r.getIngredients().isEmpty()) continue;
            Ingredient ing = r.getIngredients().get(0);
            for (ItemStack in : ing.getItems()) {
                ItemKey inKey = ItemKey.of(in);
                // Deduplicated by input and output, so several cooking recipes linking the same
                // pair give one pattern.
                if (inKey != null && seen.add(inKey + ">" + outKey)) {
                    out.add(Pattern.learned(inKey, 1, outKey, result.getCount(), this));
                }
            }
        }
        return out;
    }

    /**
     * Learn a non-furnace machine by reading every recipe of the types
     * {@link MachineRecipes} gives for its block.
     */
    private List<Pattern> learnFromRecipes(BlockState st) {
        unreadable = 0;
        List<Pattern> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (RecipeType<?> type : MachineRecipes.INSTANCE.typesFor(st)) {
            List<RecipeHolder<?>> recipes = level.getRecipeManager().getAllRecipesFor((RecipeType) type);
            for (RecipeHolder<?> holder : recipes) {
                RecipeReader.Read first = RecipeReader.read(holder.value(), level.registryAccess());
                // Recipes the reader can't use are only counted, for the log line in
                // learnedPatterns.
                if (first == null || !first.usable()) {
                    unreadable++;
                    continue;
                }
                // With Mekanism, try its item reading first, then the plain one.
                List<RecipeReader.Read> reads = new ArrayList<>(2);
                // The Mekanism read goes in first, so its pattern is added before the plain one.
                // It also counts first toward MAX_LEARNED.
                if (MEKANISM) {
                    RecipeReader.Read items = MekanismRecipeReader.withItems(first, level);
                    if (items != null) reads.add(items);
                }
                reads.add(first);
                for (RecipeReader.Read read : reads) {
                    Map<ItemKey, Long> outs = new LinkedHashMap<>();
                    if (read.output() != null) outs.put(read.output(), read.outCount());
                    if (read.inputs().isEmpty()) {
                        // No item inputs: a bulk-only recipe.
                        if (seen.add(read.bulk() + ">" + outs + read.bulkOut())) {
                            out.add(Pattern.learned(Map.of(), outs, read.bulk(), read.bulkOut(), this));
                        }
                        // The cap is checked even when the pattern was a duplicate, so learning
                        // stops as soon as the limit is reached.
                        if (out.size() >= MAX_LEARNED) return out;
                        continue;
                    }
                    Map<ItemKey, Long> in = new LinkedHashMap<>();
                    Map<ItemKey, List<ItemKey>> alts = new LinkedHashMap<>();
                    boolean usable = true;
                    for (RecipeReader.Input input : read.inputs()) {
                        List<ItemKey> opts = new ArrayList<>(input.options());
                        // An option equal to the output is a recipe eating its own product.
                        if (read.output() != null) opts.remove(read.output());
                        if (opts.isEmpty()) { usable = false; break; }
                        // The first remaining option is used. Two inputs picking the same item add
                        // up, so two inputs of 1 iron each become 2 iron.
                        ItemKey pick = opts.get(0);
                        in.merge(pick, input.count(), Long::sum);
                        if (opts.size() > 1) {
                            // Keep the other options as alternatives.
                            alts.computeIfAbsent(pick, k -> new ArrayList<>())
                                    .addAll(opts.subList(1, opts.size()));
                        }
                    }
                    if (!usable) continue;
                    // The key covers inputs, outputs, bulk outputs and bulk input kinds. Reads
                    // that match in all of these become one pattern.
                    if (seen.add(in + ">" + outs + read.bulkOut() + read.bulk().keySet())) {
                        out.add(Pattern.learned(in, outs, read.bulk(), read.bulkOut(), this).withAlternatives(alts));
                        if (out.size() >= MAX_LEARNED) return out;
                    }
                }
            }
        }
        return out;
    }

    /**
     * The furnace's recipe type, read reflectively from the first
     * {@link RecipeType} field found in its class hierarchy.
     */
    @Nullable
    private static RecipeType<? extends AbstractCookingRecipe> recipeType(AbstractFurnaceBlockEntity f) {
        // The walk stops below BlockEntity. The first field of RecipeType type ends the search
        // with whatever value it holds.
        for (Class<?> c = f.getClass(); c != null && c != BlockEntity.class;
                c = c.getSuperclass()) {
            for (var field : c.getDeclaredFields()) {
                if (RecipeType.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        // The field's value is cast unchecked; nothing here checks its recipe
                        // class.
                        return (RecipeType<? extends AbstractCookingRecipe>) field.get(f);
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        // Log it and try the next field.
                        GrimStorage.LOGGER
                                .debug("Machine Bus could not read the recipe type of {}", f, e);
                        DebugLog.note(
                                "Machine Bus could not read the recipe type of "
                                        + f.getClass().getName() + ": " + e);
                    }
                }
            }
        }
        return null;
    }

    /** The name of the block the bus faces, cached until it changes. */
    @Override
    @Nullable
    public Component machineName() {
        // Filled lazily here. neighborChanged clears it when the block changes.
        if (machineName == null && level != null) {
            machineName = level.getBlockState(target()).getBlock().getName();
        }
        return machineName;
    }

    @Override
    public void pullOutputs(StorageNetwork network) {
        // Every eighth check, open Mekanism's side config toward the bus.
        if (MEKANISM && level != null && (++sideChecks & 7) == 0) {
            MekanismSides.open(level, target(), facing().getOpposite());
        }
        IItemHandler machine = machineAll();
        // With no item handler, only power is given. No bulk is fed or pulled, and no card outputs
        // are taken.
        if (machine == null) {
            // No item storage: it may still take power.
            if (fuel) power(network);
            return;
        }

        // A furnace gets only its result pulled and its fuel topped up. It gets no power, no bulk
        // and no card-output pulls.
        if (furnace() != null) {
            // Furnace: pull the result slot, then refuel.
            pull(network, machine, FURNACE_RESULT, null);
            if (fuel) refuel(network, machine);
            return;
        }

        if (fuel) power(network);
        feed(network);
        if (learn) pullBulk(network);
        if (learn && !learned.isEmpty()) {
            // Take finished items out of the machine's slots.
            for (IItemHandler side : sideHandlers()) {
                pullFinished(network, side, ingredientsOnly);
            }
        }

        // Pull the outputs of the installed cards from every side.
        Set<ItemKey> wanted = new HashSet<>();
        for (ItemStack card : cards()) {
            CardData.Processing data = card.get(Registration.PROCESSING_CARD_DATA.get());
            if (data != null) for (ItemStack out : data.outputs()) {
                ItemKey k = ItemKey.of(out);
                if (k != null) wanted.add(k);
            }
        }
        if (wanted.isEmpty()) return;
        for (IItemHandler side : sideHandlers()) {
            for (int slot = 0; slot < side.getSlots(); slot++) pull(network, side, slot, wanted);
        }
    }

    /**
     * Pull every slot holding something other than a pure ingredient, unless
     * the slot still looks like an input slot.
     */
    private static void pullFinished(StorageNetwork network, IItemHandler machine, Set<ItemKey> ingredientsOnly) {
        for (int slot = 0; slot < machine.getSlots(); slot++) {
            ItemStack in = machine.getStackInSlot(slot);
            if (in.isEmpty() || ingredientsOnly.contains(ItemKey.of(in))) continue;
            // A slot that still accepts its item, or is full and valid for it, is an input.
            boolean full = in.getCount() >= Math.min(machine.getSlotLimit(slot), in.getMaxStackSize());
            // Simulates inserting one more of the same item. If that is accepted, the machine is
            // still filling this slot, so it is left alone.
            boolean takesMore = !full && machine.insertItem(slot, in.copyWithCount(1), true).isEmpty();
            // A full slot that is valid for its item is also treated as an input and not pulled.
            boolean inputSlot = takesMore || (full && machine.isItemValid(slot, in));
            if (!inputSlot) pull(network, machine, slot, null);
        }
    }

    /** Push FE from the network into the machine, up to {@link #MAX_POWER} per check. */
    private void power(StorageNetwork network) {
        if (level == null) return;
        IEnergyStorage energy = null;
        Direction face = facing().getOpposite();
        List<Direction> order = new ArrayList<>();
        order.add(face);
        for (Direction d : Direction.values()) if (d != face) order.add(d);
        order.add(null); // the unsided view, last

        for (Direction d : order) {
            IEnergyStorage e = level.getCapability(Capabilities.EnergyStorage.BLOCK, target(), d);
            // The first side that can receive energy is the only one powered.
            if (e != null && e.canReceive()) { energy = e; break; }
        }
        if (energy == null) return;

        // Simulating first finds how much the machine wants, so no more is taken from the network.
        int want = energy.receiveEnergy(MAX_POWER, true);
        if (want <= 0) return;
        BulkKey fe = BulkKey.flat(BulkKind.ENERGY);
        long got = network.extractBulk(fe, want, false);
        if (got <= 0) return;
        int took = energy.receiveEnergy((int) got, false);
        // FE the machine refused goes back to the network.
        if (took < got) network.insertBulk(fe, got - took, false);
    }

    /**
     * Move a machine slot's stack into the network, as much as fits; with a
     * {@code wanted} set, only items in it.
     */
    private static void pull(StorageNetwork network, IItemHandler machine, int slot, @Nullable Set<ItemKey> wanted) {
        // Guards against slot indexes beyond this handler, such as a furnace view with fewer than
        // three slots.
        if (slot >= machine.getSlots()) return;
        ItemStack in = machine.getStackInSlot(slot);
        ItemKey key = ItemKey.of(in);
        if (key == null || (wanted != null && !wanted.contains(key))) return;
        // Never remove more than the network can take.
        ItemStack can = machine.extractItem(slot, in.getCount(), true);
        // The extraction is capped by what the network accepts, so nothing leaves the machine
        // without room for it.
        long fits = can.isEmpty() ? 0 : network.insert(key, can.getCount(), true);
        if (fits <= 0) return;
        ItemStack got = machine.extractItem(slot, (int) fits, false);
            if (!got.isEmpty()) {
            network.insertOrBuffer(got);
            network.onProcessingOutput(key, got.getCount()); // this item, not everything
        }
    }

    /** Top up the furnace's fuel slot while it has input and no fuel. */
    private void refuel(StorageNetwork network, IItemHandler machine) {
        // Handlers with a single slot have no fuel slot at all.
        if (machine.getSlots() <= 1) return; // no fuel slot: leave it alone
        ItemStack input = machine.getStackInSlot(FURNACE_INPUT);
        if (input.isEmpty() || !machine.getStackInSlot(FURNACE_FUEL).isEmpty()) return;
        if (furnace() == null) return;

        // FUELS order is the preference order. The first fuel the network has and the slot accepts
        // is used.
        for (Item item : FUELS) {
            ItemKey k = ItemKey.of(new ItemStack(item));
            // Asks for one item, so each refuel places a single fuel item.
            long have = network.extract(k, 1, true);
            if (have <= 0) continue;
            ItemStack offer = k.toStack((int) have);
            int took = offer.getCount() - machine.insertItem(FURNACE_FUEL, offer, true).getCount();
            if (took > 0) {
                long got = network.extract(k, took, false);
                ItemStack left = machine.insertItem(FURNACE_FUEL, k.toStack((int) got), false);
                // Anything the slot refused goes back to the network.
                network.insertOrBuffer(left);
                return;
            }
        }
    }

    /** Forget the cached machine when a different block is placed in front of the bus. */
    public void neighborChanged(BlockPos from) {
        // Only the block in front of the bus matters, and only on the server.
        if (level == null || level.isClientSide || !from.equals(target())) return;
        // Only when the block itself changed, not on every neighbour update.
        Block now = level.getBlockState(from).getBlock();
        // lastMachine is also set by learn(), so relearning right after a change doesn't trigger
        // this again.
        if (now != lastMachine) {
            lastMachine = now;
            machineName = null;
            // Have the network relearn the recipes.
            NetworkManager.markDirty();
        }
    }

    @Override
    public void dropContents(Level lvl, BlockPos pos) {
        drop(lvl, pos, cards);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("cards", cards.serializeNBT(registries));
        tag.putBoolean("learn", learn);
        tag.putBoolean("fuel", fuel);
        tag.putLong("sourceOwed", sourceOwed);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        cards.deserializeNBT(registries, tag.getCompound("cards"));
        // learn and fuel are read together, and only when saved. Otherwise both stay true.
        if (tag.contains("learn")) { // absent: keep the defaults
            learn = tag.getBoolean("learn");
            fuel = tag.getBoolean("fuel");
        }
        // An absent key reads as 0, so nothing is owed.
        sourceOwed = tag.getLong("sourceOwed");
    }

    /** Shows one slot of a machine's handler; insert only. */
    private record OneSlot(IItemHandler inner, int slot) implements IItemHandler {
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int s) { return inner.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int s, ItemStack stack, boolean simulate) { return inner.insertItem(slot, stack, simulate); }
        /**
         * As with EitherInput, nothing can be taken out through this view.
         */
        @Override public ItemStack extractItem(int s, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int s) { return inner.getSlotLimit(slot); }
        @Override public boolean isItemValid(int s, ItemStack stack) { return inner.isItemValid(slot, stack); }
    }

}
