package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.BalanceConfig;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.compat.Compat;
import com.zaltevio.grimstorage.item.RangeCardItem;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.Experience;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.NetworkEnergyStorage;
import com.zaltevio.grimstorage.storage.NetworkFluidHandler;
import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.PipePort;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The transfer logic of an import or export bus, shared by the bus blocks and each bus part of a
 * cable. An import bus pulls the chosen resources (bit 0 items, bit 1 + ordinal each bulk kind) from
 * the block it faces into the network, an export bus pushes them the other way: a batch every
 * {@link #PERIOD} ticks (longer while idle), sized by {@link BalanceConfig#busSpeed()} × (1 + speed
 * upgrades). Items pass the nine filter ghosts (whitelist or blacklist, by item or with components);
 * bulk kinds follow their toggles. Chemicals and Source go through {@link Compat}'s links. Pipes reach
 * the network through the bus too: into an import bus, out of an export bus.
 */
public class BusLogic implements PipePort {

    /** The block entity (or cable face) the bus works for. */
    public interface Host {
        Level level();
        BlockPos pos();
        /** Toward the block the bus works on. */
        Direction facing();
        @Nullable StorageNetwork network();
        void markChanged();
        boolean removed();
        /** Swaps import and export, keeping every setting, and reopens the player's menu. */
        void switchDirection(ServerPlayer player);
    }

    /** What the last batch found; the screens show the names. */
    public enum Status { IDLE, WORKING, FULL, NO_FILTER, NO_NETWORK, NO_TARGET, NO_RANGE_CARD }

    /** How many resource toggles there are: items, then each bulk kind. */
    public static final int RESOURCES = 1 + BulkKind.values().length;
    /**
     * Idle batches back off from PERIOD by doubling, 10, 20, 40, 40 ticks, so an idle bus polls at
     * most every 40 ticks until something wakes it.
     */
    private static final int PERIOD = 10, MAX_SLEEP = 40;
    /** Per batch at normal speed: items, fluid (and experience) in mB, FE, chemical, Source. */
    private static final long ITEMS = 8, FLUID_MB = 1_000, ENERGY = 20_000, CHEMICAL = 1_000, SOURCE = 500;

    private final Host host;
    private boolean export, blacklist, matchComponents;
    /**
     * Starts with only bit 0 set, so a new bus moves items and no bulk kind.
     */
    private int resources = 1;
    private final GhostContainer filters = new GhostContainer(9, false, this::changed);
    /** Slot 0: up to ten speed upgrades; slot 1: one range card (wireless buses). */
    private final ItemStackHandler upgrades = new ItemStackHandler(2) {
        @Override protected void onContentsChanged(int slot) {
            changed();
            // Only the range card slot marks the network manager dirty; speed upgrades change
            // nothing but the batch size.
            if (slot == 1) NetworkManager.markDirty();
        }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return slot == 0 ? stack.is(Registration.SPEED_UPGRADE.get()) : stack.getItem() instanceof RangeCardItem;
        }
        // Ten upgrades give a rate of busSpeed × 11.
        @Override public int getSlotLimit(int slot) { return slot == 0 ? 10 : 1; }
    };
    private Status status = Status.IDLE;
    private int wait, sleep = PERIOD;
    /** Per batch: whether any handler was there, and whether something could not be taken. */
    private boolean found, blocked;
    @Nullable private BlockPos linkTarget;
    @Nullable private Compat.BulkLink chemicalLink, sourceLink;

    private final IItemHandler pipeItems = new PipeItems();
    private final IFluidHandler pipeFluids = new PipeFluids();
    private final IEnergyStorage pipeEnergy = new PipeEnergy();

    public BusLogic(Host host, boolean export) {
        this.host = host;
        this.export = export;
    }

    // ---- settings ----

    public boolean isExport() { return export; }
    public boolean wireless() { return host instanceof WirelessDevice; }
    public GhostContainer filters() { return filters; }
    public boolean blacklist() { return blacklist; }
    public boolean matchComponents() { return matchComponents; }
    public int resources() { return resources; }
    /**
     * Bit 0 is items and each bulk kind sits at 1 + ordinal, which is why RESOURCES is 1 + the
     * number of kinds.
     */
    public boolean moves(int bit) { return (resources & (1 << bit)) != 0; }
    public boolean moves(BulkKind kind) { return moves(1 + kind.ordinal()); }
    public Status status() { return status; }
    public ItemStackHandler upgrades() { return upgrades; }

    @Nullable
    public RangeCardItem.Tier rangeTier() { return RangeCardItem.best(upgrades); }

    public void toggleBlacklist() { blacklist = !blacklist; changed(); }
    public void toggleMatchComponents() { matchComponents = !matchComponents; changed(); }

    public void toggleResource(int bit) {
        // Bits outside 0 to RESOURCES - 1 are ignored, so a toggle never sets a bit that nothing
        // reads.
        if (bit < 0 || bit >= RESOURCES) return;
        resources ^= 1 << bit;
        changed();
    }

    /** Turns import into export and back; the host swaps the block. */
    public void flipDirection() { export = !export; changed(); }

    public void switchDirection(ServerPlayer player) { host.switchDirection(player); }

    /** Empties the upgrade slots and hands their stacks over. */
    public List<ItemStack> takeUpgrades() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < upgrades.getSlots(); i++) {
            ItemStack s = upgrades.getStackInSlot(i);
            if (s.isEmpty()) continue;
            // The copy is handed out before the slot is cleared; clearing fires onContentsChanged,
            // which saves the host and, for the card slot, marks the network manager dirty.
            out.add(s.copy());
            upgrades.setStackInSlot(i, ItemStack.EMPTY);
        }
        return out;
    }

    /** A setting changed: save the host and look again on the next tick. */
    public void changed() {
        host.markChanged();
        wake();
    }

    /**
     * With wait at 0, the pre-decrement in serverTick gives -1, so the very next tick runs a
     * batch.
     */
    public void wake() { wait = 0; sleep = PERIOD; }

    // ---- ticking ----

    public void serverTick() {
        // Pre-decrement: with wait = 10 the bus returns on nine ticks and works on the tenth, so
        // one batch runs every `sleep` ticks.
        if (--wait > 0 || !(host.level() instanceof ServerLevel level) || host.removed()) return;
        status = work(level);
        // Nothing to do: sleep longer, until a neighbour or a setting wakes the bus.
        sleep = status == Status.WORKING ? PERIOD : Math.min(MAX_SLEEP, sleep * 2);
        wait = sleep;
    }

    /**
     * The checks run in order, so a wireless bus without a range card shows NO_RANGE_CARD even
     * when it has no network either.
     */
    private Status work(ServerLevel level) {
        if (wireless() && rangeTier() == null) return Status.NO_RANGE_CARD;
        StorageNetwork net = host.network();
        if (net == null) return Status.NO_NETWORK;
        // Items count as set up only with a blacklist, which passes everything when empty, or with
        // at least one whitelist ghost; an empty whitelist would move nothing.
        boolean items = moves(BusBlockEntity.ITEMS_BIT) && (blacklist || !filters.isEmpty());
        // ~1 drops the item bit; any bulk toggle is enough to work, since bulk kinds ignore the
        // filters.
        if (!items && (resources & ~1) == 0) return Status.NO_FILTER;
        BlockPos target = host.pos().relative(host.facing());
        Direction side = host.facing().getOpposite();
        if (NetworkManager.get(level, target) == net) return Status.NO_TARGET;   // never into itself
        // The rate is at least 1.0, so a low busSpeed never shrinks a batch below base. With
        // busSpeed 1.0 and 3 upgrades it is 4: 32 items, 4,000 mB, 80,000 FE.
        double rate = Math.max(1.0, BalanceConfig.busSpeed() * (1 + upgrades.getStackInSlot(0).getCount()));
        // The handlers below set found and blocked; they are reset per batch so the status
        // reflects only this batch.
        found = blocked = false;
        long moved = 0;
        if (items) {
            IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, target, side);
            if (h != null) moved += export ? exportItems(net, h, (long) (ITEMS * rate)) : importItems(net, h, (long) (ITEMS * rate));
        }
        if (moves(BulkKind.FLUID) || moves(BulkKind.EXPERIENCE)) {
            IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, target, side);
            if (h != null) moved += fluids(net, h, (long) (FLUID_MB * rate));
        }
        if (moves(BulkKind.ENERGY)) {
            IEnergyStorage h = level.getCapability(Capabilities.EnergyStorage.BLOCK, target, side);
            if (h != null) moved += energy(net, h, (long) (ENERGY * rate));
        }
        if (moves(BulkKind.CHEMICAL)) moved += viaLink(net, link(level, target, side, BulkKind.CHEMICAL),
                BulkKind.CHEMICAL, (long) (CHEMICAL * rate));
        if (moves(BulkKind.SOURCE)) moved += viaLink(net, link(level, target, side, BulkKind.SOURCE),
                BulkKind.SOURCE, (long) (SOURCE * rate));
        // Precedence: anything moved means WORKING, else no handler at all means NO_TARGET, else a
        // refusal means FULL, else IDLE.
        return moved > 0 ? Status.WORKING : !found ? Status.NO_TARGET : blocked ? Status.FULL : Status.IDLE;
    }

    /** Whether the filters let this item through. */
    private boolean allowed(ItemStack stack) {
        boolean listed = false;
        for (ItemStack f : filters.items()) {
            if (!f.isEmpty() && (matchComponents ? ItemStack.isSameItemSameComponents(f, stack) : stack.is(f.getItem()))) {
                listed = true;
                break;
            }
        }
        // Empty ghosts never match. A whitelist passes listed items and a blacklist passes
        // unlisted ones.
        return listed != blacklist;
    }

    private long importItems(StorageNetwork net, IItemHandler h, long budget) {
        found = true;
        long moved = 0;
        for (int slot = 0; slot < h.getSlots() && moved < budget; slot++) {
            ItemStack in = h.getStackInSlot(slot);
            if (in.isEmpty() || !allowed(in)) continue;
            // The simulated take is capped by the remaining budget and by the slot's count.
            ItemStack can = h.extractItem(slot, (int) Math.min(budget - moved, in.getCount()), true);
            ItemKey key = ItemKey.of(can);
            // Asks the network how much of the simulated take it would hold, so the real extract
            // takes only that much.
            long fits = key == null ? 0 : net.insert(key, can.getCount(), true);
            if (fits <= 0) {
                // Only a real item the network refused counts as blocked; a stack with no key is
                // skipped silently.
                blocked |= key != null;
                continue;
            }
            ItemStack got = h.extractItem(slot, (int) fits, false);
            if (got.isEmpty()) continue;
            moved += got.getCount();
            // The real extract may differ from the simulation; whatever actually came out goes to
            // insertOrBuffer.
            net.insertOrBuffer(got);
        }
        return moved;
    }

    private long exportItems(StorageNetwork net, IItemHandler h, long budget) {
        found = true;
        long moved = 0;
        // Iterates a copy of the keys, because the loop extracts from and reinserts into the
        // network while walking them.
        for (ItemKey key : List.copyOf(net.contents().keySet())) {
            if (moved >= budget) break;
            if (!allowed(key.stack())) continue;
            // At most one stack of a key per step, and never past the remaining budget.
            long have = net.extract(key, Math.min(budget - moved, key.maxStackSize()), true);
            if (have <= 0) continue;
            // What fits is the simulated amount minus whatever the handler would hand back.
            long fits = have - insert(h, key.toStack((int) have), true).getCount();
            if (fits <= 0) {
                blocked = true;
                continue;
            }
            long got = net.extract(key, fits, false);
            if (got <= 0) continue;
            ItemStack left = insert(h, key.toStack((int) got), false);
            // Items the target refused on the real insert go back to the network. Only what stayed
            // in the target counts as moved.
            if (!left.isEmpty()) net.insertOrBuffer(left);
            moved += got - left.getCount();
        }
        return moved;
    }

    private static ItemStack insert(IItemHandler h, ItemStack stack, boolean simulate) {
        // Offers the stack to each slot in turn, passing the remainder on; the result is what no
        // slot took.
        for (int i = 0; i < h.getSlots() && !stack.isEmpty(); i++) stack = h.insertItem(i, stack, simulate);
        return stack;
    }

    /** Fluids and liquid experience, both counted in mB against the budget. */
    private long fluids(StorageNetwork net, IFluidHandler h, long budget) {
        found = true;
        boolean fluids = moves(BulkKind.FLUID), xp = moves(BulkKind.EXPERIENCE);
        long moved = 0;
        if (!export) {
            for (int t = 0; t < h.getTanks() && moved < budget; t++) {
                FluidStack in = h.getFluidInTank(t);
                boolean isXp = Experience.isXpFluid(in);
                if (in.isEmpty() || !(isXp ? xp : fluids)) continue;
                // The drain is capped by the remaining budget and by the tank's amount, and names
                // the tank's own fluid.
                FluidStack can = h.drain(in.copyWithAmount((int) Math.min(budget - moved, in.getAmount())),
                        IFluidHandler.FluidAction.SIMULATE);
                BulkKey key = isXp ? Experience.KEY : BulkKey.fluid(can);
                // Experience is stored in points, so mB are divided by MB_PER_POINT going in;
                // fluids go 1:1.
                long per = isXp ? Experience.MB_PER_POINT : 1;
                // fits is converted back to mB and is a multiple of per, so any remainder below
                // one point stays in the tank.
                long fits = can.isEmpty() ? 0 : net.insertBulk(key, can.getAmount() / per, true) * per;
                if (fits <= 0) {
                    // Only a drainable fluid the network refused counts as blocked.
                    blocked |= !can.isEmpty();
                    continue;
                }
                FluidStack got = h.drain(in.copyWithAmount((int) fits), IFluidHandler.FluidAction.EXECUTE);
                net.insertBulk(key, got.getAmount() / per, false);
                moved += got.getAmount();
            }
            return moved;
        }
        // Exports fluids first, in key order, then experience with whatever budget is left.
        if (fluids) {
            for (BulkKey k : List.copyOf(net.bulkContents(BulkKind.FLUID).keySet())) {
                if (moved >= budget) break;
                moved += fill(net, h, k, k.fluid(1), 1, budget - moved);
            }
        }
        // Experience is poured out as the first fluid in xpFluids; when there is none, it is not
        // exported.
        List<Fluid> xpFluids = xp && moved < budget ? Experience.xpFluids() : List.of();
        if (!xpFluids.isEmpty()) {
            moved += fill(net, h, Experience.KEY, new FluidStack(xpFluids.get(0), 1), Experience.MB_PER_POINT,
                    budget - moved);
        }
        return moved;
    }

    /** Fills {@code h} with up to {@code max} mB of {@code key}, stored at {@code per} mB a unit. */
    private long fill(StorageNetwork net, IFluidHandler h, BulkKey key, FluidStack like, long per, long max) {
        // FluidStack amounts are ints, so max is capped at Integer.MAX_VALUE before it is turned
        // into units.
        long have = net.extractBulk(key, Math.min(max, Integer.MAX_VALUE) / per, true);
        if (have <= 0) return 0;
        // The handler's answer is cut to whole units, so a partial unit is never taken from the
        // network.
        long units = h.fill(like.copyWithAmount((int) (have * per)), IFluidHandler.FluidAction.SIMULATE) / per;
        if (units <= 0) {
            blocked = true;
            return 0;
        }
        long got = net.extractBulk(key, units, false);
        int took = h.fill(like.copyWithAmount((int) (got * per)), IFluidHandler.FluidAction.EXECUTE);
        // Units the handler did not take on the real fill go back to the network. The return value
        // is in mB.
        if (got - took / per > 0) net.insertBulk(key, got - took / per, false);
        return took;
    }

    private long energy(StorageNetwork net, IEnergyStorage h, long budget) {
        found = true;
        BulkKey fe = BulkKey.flat(BulkKind.ENERGY);
        // IEnergyStorage works in ints, so the budget is capped at Integer.MAX_VALUE.
        int max = (int) Math.min(Integer.MAX_VALUE, budget);
        if (!export) {
            int can = h.extractEnergy(max, true);
            long fits = can <= 0 ? 0 : net.insertBulk(fe, can, true);
            if (fits <= 0) {
                // Blocked only when the block had energy to give and the network took none.
                blocked |= can > 0;
                return 0;
            }
            int got = h.extractEnergy((int) fits, false);
            net.insertBulk(fe, got, false);
            return got;
        }
        long have = net.extractBulk(fe, max, true);
        int fits = have <= 0 ? 0 : h.receiveEnergy((int) have, true);
        if (fits <= 0) {
            blocked |= have > 0;
            return 0;
        }
        long got = net.extractBulk(fe, fits, false);
        int took = h.receiveEnergy((int) got, false);
        // Energy the target refused on the real transfer goes back to the network.
        if (took < got) net.insertBulk(fe, got - took, false);
        return took;
    }

    /** Chemicals and Source through their mod's link; -1 from a link means nothing to link to. */
    private long viaLink(StorageNetwork net, @Nullable Compat.BulkLink link, BulkKind kind, long budget) {
        if (link == null) return 0;
        long moved = export ? link.push(net, budget, List.copyOf(net.bulkContents(kind).keySet()))
                : link.pull(net, budget, k -> k.kind() == kind);
        // A negative result leaves found unset, so a missing link reads as NO_TARGET, not FULL.
        if (moved < 0) return 0;
        found = true;
        // Only an export can report FULL through a link: nothing moved while the network holds
        // that kind.
        blocked |= export && moved == 0 && !net.bulkContents(kind).isEmpty();
        return moved;
    }

    /** The cached link of {@code kind} to the faced block, or null when its mod is absent. */
    @Nullable
    private Compat.BulkLink link(ServerLevel level, BlockPos target, Direction side, BulkKind kind) {
        if (!target.equals(linkTarget)) {   // turned by a wrench: link anew
            linkTarget = target;
            chemicalLink = sourceLink = null;
        }
        if (kind == BulkKind.CHEMICAL) {
            Compat.Chemicals chem = Compat.chemicals();
            if (chem != null && chemicalLink == null)
                chemicalLink = chem.link(level, target, side, () -> !host.removed(), () -> {});
            // Returns null whenever the mod is absent, even though the cached link field may be
            // set.
            return chem == null ? null : chemicalLink;
        }
        Compat.Source src = Compat.source();
        if (src != null && sourceLink == null) sourceLink = src.link(level, target, side, () -> !host.removed(), () -> {});
        return src == null ? null : sourceLink;
    }

    // ---- pipes ----

    @Override @Nullable
    public StorageNetwork network() { return host.network(); }

    /** Pipes may fill an import bus with what it imports. */
    @Override
    public boolean pipeInsert(BulkKey key) { return !export && moves(key.kind()); }

    /** Pipes may drain an export bus of what it exports. */
    @Override
    public boolean pipeExtract(BulkKey key) { return export && moves(key.kind()); }

    @Override
    public void pipeMoved(long amount) {
        // Marks WORKING only; wait and sleep stay as they are, and the next batch overwrites the
        // status.
        if (amount > 0) status = Status.WORKING;
    }

    public IItemHandler pipeItems() { return pipeItems; }
    public IFluidHandler pipeFluids() { return pipeFluids; }
    public IEnergyStorage pipeEnergy() { return pipeEnergy; }

    /** The network's items to a pipe: an export bus shows and hands out what passes its filters; an
     *  import bus takes what passes them into one extra slot. */
    private final class PipeItems implements IItemHandler {
        /**
         * Rebuilt on every call in the network's key order, so a slot index can name another item
         * between calls. It is empty for an import bus or with items off.
         */
        private List<ItemKey> keys() {
            StorageNetwork net = host.network();
            if (net == null || !export || !moves(BusBlockEntity.ITEMS_BIT)) return List.of();
            List<ItemKey> out = new ArrayList<>();
            for (ItemKey k : net.contents().keySet()) if (allowed(k.stack())) out.add(k);
            return out;
        }

        /**
         * The one slot past the keys is always empty; pipes insert into it on an import bus.
         */
        @Override public int getSlots() { return keys().size() + 1; }

        @Override
        public ItemStack getStackInSlot(int slot) {
            List<ItemKey> keys = keys();
            StorageNetwork net = host.network();
            if (net == null || slot < 0 || slot >= keys.size()) return ItemStack.EMPTY;
            // Shows at most one stack of an item, however much the network holds.
            long n = Math.min(net.count(keys.get(slot)), keys.get(slot).maxStackSize());
            return n <= 0 ? ItemStack.EMPTY : keys.get(slot).toStack((int) n);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            StorageNetwork net = host.network();
            // isItemValid refuses on an export bus, so pipes insert only into an import bus, and
            // only filtered items.
            if (net == null || stack.isEmpty() || !isItemValid(slot, stack)) return stack;
            long in = net.insert(stack, simulate);
            if (!simulate) pipeMoved(in);
            return in >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - (int) in);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            List<ItemKey> keys = keys();
            StorageNetwork net = host.network();
            if (net == null || slot < 0 || slot >= keys.size() || amount <= 0) return ItemStack.EMPTY;
            // Extraction is capped at one stack.
            long got = net.extract(keys.get(slot), Math.min(amount, keys.get(slot).maxStackSize()), simulate);
            if (!simulate) pipeMoved(got);
            return got <= 0 ? ItemStack.EMPTY : keys.get(slot).toStack((int) got);
        }

        @Override public int getSlotLimit(int slot) { return 64; }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) { return !export && moves(BusBlockEntity.ITEMS_BIT) && allowed(stack); }
    }

    /** The network's fluids to a pipe, filling only an import bus and draining only an export bus. */
    private final class PipeFluids implements IFluidHandler {
        private final NetworkFluidHandler net = new NetworkFluidHandler(() -> host.network(),
                () -> export && moves(BulkKind.FLUID), null, () -> export && moves(BulkKind.EXPERIENCE));

        @Override public int getTanks() { return net.getTanks(); }
        @Override public FluidStack getFluidInTank(int tank) { return net.getFluidInTank(tank); }
        public int getTankCapacity(int tank) { return net.getTankCapacity(tank); }
        /**
         * Only an import bus accepts fluids from pipes.
         */
        public boolean isFluidValid(int tank, FluidStack stack) { return !export; }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Experience fluids follow the experience toggle, all others the fluid toggle.
            if (export || !moves(Experience.isXpFluid(resource) ? BulkKind.EXPERIENCE : BulkKind.FLUID)) return 0;
            int in = net.fill(resource, action);
            if (!action.simulate()) pipeMoved(in);
            return in;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            FluidStack got = net.drain(resource, action);
            if (!action.simulate()) pipeMoved(got.getAmount());
            return got;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            FluidStack got = net.drain(maxDrain, action);
            if (!action.simulate()) pipeMoved(got.getAmount());
            return got;
        }
    }

    /** The network's energy to a pipe, charging through an import bus and discharging through an export bus. */
    private final class PipeEnergy implements IEnergyStorage {
        private final NetworkEnergyStorage net = new NetworkEnergyStorage(() -> host.network(),
                () -> export && moves(BulkKind.ENERGY));

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Only an import bus with energy on accepts charge.
            int in = canReceive() ? net.receiveEnergy(toReceive, simulate) : 0;
            if (!simulate) pipeMoved(in);
            return in;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            int out = net.extractEnergy(toExtract, simulate);
            if (!simulate) pipeMoved(out);
            return out;
        }

        @Override public int getEnergyStored() { return net.getEnergyStored(); }
        @Override public int getMaxEnergyStored() { return net.getMaxEnergyStored(); }
        @Override public boolean canExtract() { return net.canExtract(); }
        @Override public boolean canReceive() { return !export && moves(BulkKind.ENERGY); }
    }

    // ---- persistence ----

    /** Settings, filters and upgrades; the direction is the host's to keep. */
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("blacklist", blacklist);
        tag.putBoolean("matchComponents", matchComponents);
        tag.putInt("resources", resources);
        NetworkBlockEntity.saveGhosts(tag, "filters", filters.items(), registries);
        tag.put("upgrades", upgrades.serializeNBT(registries));
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        blacklist = tag.getBoolean("blacklist");
        matchComponents = tag.getBoolean("matchComponents");
        // A tag without "resources" falls back to items only, like a new bus.
        resources = tag.contains("resources") ? tag.getInt("resources") : 1;
        NetworkBlockEntity.loadGhosts(tag, "filters", filters.items(), registries);
        upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
        // Wakes so that a loaded bus runs a batch on its first tick.
        wake();
    }
}
