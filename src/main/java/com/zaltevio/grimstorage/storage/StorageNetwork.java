package com.zaltevio.grimstorage.storage;

import com.zaltevio.grimstorage.BalanceConfig;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.ServerConfig;
import com.zaltevio.grimstorage.block.NetworkMember;
import com.zaltevio.grimstorage.block.entity.AssemblerBlockEntity;
import com.zaltevio.grimstorage.block.entity.ChestLinkBlockEntity;
import com.zaltevio.grimstorage.block.entity.ControllerBlockEntity;
import com.zaltevio.grimstorage.block.entity.DriveBlockEntity;
import com.zaltevio.grimstorage.block.entity.QuantumLinkBlockEntity;
import com.zaltevio.grimstorage.block.entity.StockKeeperBlockEntity;
import com.zaltevio.grimstorage.block.entity.VoidFilterBlockEntity;
import com.zaltevio.grimstorage.block.entity.WirelessDevice;
import com.zaltevio.grimstorage.item.BulkCellItem;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.item.CreativeEnergyBatteryItem;
import com.zaltevio.grimstorage.item.StorageCellItem;
import com.zaltevio.grimstorage.net.Payloads;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * One wired network: a controller and everything connected to it. Discovered with a breadth-first
 * walk over adjacency links so only members get scanned, and rebuilt when the global topology
 * epoch moves. More than one controller marks the network invalid, and a walk that hits the
 * member cap is cut short; the controller shows why.
 *
 * <p>The aggregate view of everything connected. Item counts are served out of a cache that is
 * invalidated by a version counter ({@link #contentVersion()}), so the UI can re-ask every tick
 * and only pays for a real scan when something actually moved.
 */
public final class StorageNetwork {

    private final ControllerBlockEntity controller;
    private MinecraftServer server;

    private long builtEpoch = -1L;
    private boolean valid;
    private boolean truncated;
    private Component problem = Component.empty();

    private final Set<GlobalPos> members = new HashSet<>();
    private final List<DriveBlockEntity> drives = new ArrayList<>();
    private final List<ChestLinkBlockEntity> links = new ArrayList<>();
    // revision + snapshot so contentVersion bumps exactly when linked-chest content changes
    private Map<ItemKey, Long> linkSnapshot = Map.of();
    private long linkRevision;
    private long linkEpoch = -1L;
    private final List<AssemblerBlockEntity> assemblers = new ArrayList<>();
    private final List<MachineLink> processors = new ArrayList<>();
    private final List<StockKeeperBlockEntity> keepers = new ArrayList<>();
    private final List<VoidFilterBlockEntity> voids = new ArrayList<>();
    private Map<ItemKey, List<Pattern>> patterns = Map.of();
    private Map<BulkKey, List<Pattern>> bulkPatterns = Map.of();
    private final List<CraftingJob> jobs = new ArrayList<>();
    private final List<ItemStack> overflow = new ArrayList<>();
    private long craftBudget;
    private long tickCount;
    private Map<ItemKey, Long> cache = Map.of();
    private long cacheVersion = -1L;
    private long cacheEpoch = -1L;
    private long statsVersion = -1L;

    /** What the assemblers can make, per second, counting speed upgrades. */
    public double craftsPerSecond() {
        long speed = 0;
        for (AssemblerBlockEntity a : assemblers) {
            if (!a.isRemoved()) {
                speed += a.speed();
            }
        }
        // Each craft costs CRAFT_COST budget and budget accrues speed per tick over 20 ticks. For
        // example, a total speed of 5 gives 5 * 20 / 10 = 10 crafts a second.
        return speed * 20.0 / CRAFT_COST;
    }

    /** Tell the owner their job finished or is stuck. */
    private void alert(CraftingJob job, boolean done) {
        if (!done) {
            DebugLog.note("job stuck a minute: " + job.amount()
                    + "x " + job.target() + " for " + job.source() + ": " + job.status().getString());
        }
        if (server == null) {
            return;
        }
        // The job's source is looked up as a player name, so an offline player gets no alert. The
        // stuck note is still logged.
        var player = server.getPlayerList().getPlayerByName(job.source());
        if (player != null) {
            PacketDistributor.sendToPlayer(player, new Payloads.CraftAlert(
                    job.target().toStack(1), job.amount(), done,
                    done ? Component.empty() : job.status()));
        }
    }

    public boolean allows(Player player) {
        return controller.allows(player);
    }

    public String ownerName() {
        return controller.ownerName();
    }

    public ControllerBlockEntity controller() {
        return controller;
    }

    public StorageNetwork(ControllerBlockEntity controller) {
        this.controller = controller;
    }

    public long builtEpoch() {
        return builtEpoch;
    }

    public boolean isActive() {
        return valid && !controller.isRemoved();
    }

    public Component problem() {
        return problem;
    }

    public int memberCount() {
        return members.size();
    }

    public int driveCount() {
        return drives.size();
    }

    public boolean hasAssemblers() {
        return !assemblers.isEmpty();
    }

    public MinecraftServer server() {
        return server;
    }

    public void dispose() {
        for (GlobalPos p : members) {
            NetworkManager.unindex(p, this);
        }
        members.clear();
        valid = false;
    }

    /** Walk the wire from the controller and re-index membership. Runs on the server thread. */
    public void rebuild(ServerLevel origin) {
        // a position still to visit, in its own level
        record Node(ServerLevel level, BlockPos pos) {
        }

        server = origin.getServer();
        // Unindexes the old members and clears valid, so isActive() is false until the walk has
        // finished and valid is set again.
        dispose();
        drives.clear();
        assemblers.clear();
        processors.clear();
        keepers.clear();
        voids.clear();
        links.clear();
        int controllers = 0;

        Deque<Node> queue = new ArrayDeque<>();
        Set<GlobalPos> seen = new HashSet<>();
        BlockPos start = controller.getBlockPos();
        queue.add(new Node(origin, start));
        // The controller's own position is seen from the start, so the walk never queues it twice.
        // Any other controller it reaches raises the count above one.
        seen.add(GlobalPos.of(origin.dimension(), start));

        // Wireless devices bound to this controller join the network without a cable
        // connection, and the walk continues from them.
        for (BlockEntity device : WirelessDevices.bound(controller.networkId())) {
            if (!(device.getLevel() instanceof ServerLevel deviceLevel) || !(device instanceof WirelessDevice wireless)) {
                continue;
            }
            int reach = wireless.wirelessRange();
            if (reach <= 0) {
                continue;
            }
            boolean sameDimension = deviceLevel.dimension() == controller.getLevel().dimension();
            if (sameDimension) {
                // a finite device only reaches within its range of the controller; infinite ones reach everywhere
                if (!wireless.infiniteReach()
                        && device.getBlockPos().distSqr(start) > (double) reach * reach) {
                    continue;
                }
            } else {
                // only infinite-reach devices cross dimensions, and only when the config allows it
                if (!wireless.infiniteReach() || !BalanceConfig.wirelessCrossDimension()) {
                    continue;
                }
            }
            GlobalPos key = GlobalPos.of(deviceLevel.dimension(), device.getBlockPos());
            if (seen.add(key)) {
                queue.add(new Node(deviceLevel, device.getBlockPos()));
            }
        }

        int limit = ServerConfig.maxBlocks();
        // The walk stops once the member cap is reached, even with positions still queued. Those
        // leftovers are what marks the network as truncated below.
        while (!queue.isEmpty() && members.size() < limit) {
            Node node = queue.poll();
            ServerLevel level = node.level();
            BlockPos pos = node.pos();
            // Positions queued from wireless devices or quantum partners may not hold a member.
            // They are skipped here, and because they are already seen they are never queued
            // again.
            if (!(level.getBlockState(pos).getBlock() instanceof NetworkMember)) {
                continue;
            }
            members.add(GlobalPos.of(level.dimension(), pos));

            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof ControllerBlockEntity) {
                controllers++;
            } else if (be instanceof DriveBlockEntity d) {
                drives.add(d);
            } else if (be instanceof AssemblerBlockEntity a) {
                assemblers.add(a);
            } else if (be instanceof MachineLink p) {
                processors.add(p);
            } else if (be instanceof StockKeeperBlockEntity k) {
                keepers.add(k);
            } else if (be instanceof VoidFilterBlockEntity v) {
                voids.add(v);
            } else if (be instanceof ChestLinkBlockEntity c) {
                links.add(c);
            } else if (be instanceof QuantumLinkBlockEntity q) {
                // a linked pair shares one network, across dimensions too
                GlobalPos partner = q.linkedPartner(server);
                // seen.add keeps a linked pair from queueing each other back and forth forever.
                if (partner != null && seen.add(partner)) {
                    queue.add(new Node(server.getLevel(partner.dimension()), partner.pos()));
                }
            }

            BlockState here = level.getBlockState(pos);
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                GlobalPos key = GlobalPos.of(level.dimension(), next);
                // The walk never reads into unloaded positions. A network split by an unloaded
                // chunk holds only the loaded part until the next rebuild.
                if (seen.contains(key) || !level.isLoaded(next)) {
                    continue;
                }
                if (NetworkMember.linked(here, dir, level.getBlockState(next))) {
                    // Positions are marked seen when queued, not when polled, so a block reachable
                    // from two neighbours is queued only once.
                    seen.add(key);
                    queue.add(new Node(level, next));
                }
            }
        }

        // True only when the cap stopped the walk with work still queued. A walk whose queue runs
        // out exactly at the cap counts as complete.
        truncated = !queue.isEmpty();
        // Exactly one controller is required. Since the walk starts at this controller, zero
        // happens only when its own block is not a NetworkMember.
        valid = controllers == 1;
        if (controllers > 1) {
            problem = Component.translatable("gui.grimstorage.problem.controllers");
        } else if (truncated) {
            problem = Component.translatable("gui.grimstorage.problem.too_big", limit);
        } else {
            problem = Component.empty();
        }
        for (GlobalPos p : members) {
            NetworkManager.index(p, this);
        }
        rebuildPatterns();
        restoreSaved();
        // force the content cache and the drive stats to refresh
        cacheEpoch = -1L;
        statsVersion = -1L;
        // Set last, because cellCacheStale() compares against builtEpoch. Until this line the cell
        // caches are bypassed and scanned fresh.
        builtEpoch = NetworkManager.epoch();
    }

    private void rebuildPatterns() {
        Map<ItemKey, List<Pattern>> map = new HashMap<>();
        for (AssemblerBlockEntity a : assemblers) {
            for (ItemStack card : a.cards()) {
                // one card can yield several crafting variants
                for (Pattern p : Pattern.craftingVariants(a.getLevel(), card)) {
                    // Several variants from one card can share a primary output and end up in the
                    // same list.
                    map.computeIfAbsent(p.primary(), k -> new ArrayList<>()).add(p);
                }
            }
        }
        // machine processing, from the cards in each link and from the recipes it learned;
        // the same recipe on several machines is merged into one pattern
        List<Pattern> machine = new ArrayList<>();
        for (MachineLink proc : processors) {
            for (ItemStack card : proc.cards()) {
                Pattern p = Pattern.processing(card, proc);
                if (p != null) {
                    addMachinePattern(machine, p);
                }
            }
        }
        for (MachineLink proc : processors) {
            for (Pattern p : proc.learnedPatterns()) {
                addMachinePattern(machine, p);
            }
        }
        // explicit: what crafting cards and processing cards teach, learned recipes left out
        Set<ItemKey> explicit = new HashSet<>(map.keySet());
        Map<BulkKey, List<Pattern>> bulk = new HashMap<>();
        for (Pattern p : machine) {
            // A pattern with several outputs is listed under each of them.
            for (ItemKey out : p.outputs().keySet()) {
                map.computeIfAbsent(out, k -> new ArrayList<>()).add(p);
                // Learned patterns can still be craftable without making their output explicit.
                // Card patterns are added first, so a learned copy merged into one keeps the
                // card's flag.
                if (!p.learned()) {
                    explicit.add(out);
                }
            }
            for (BulkKey out : p.bulkOutputs().keySet()) {
                bulk.computeIfAbsent(out, k -> new ArrayList<>()).add(p);
            }
        }
        patterns = map;
        bulkPatterns = bulk;
        explicitCraftables = explicit;
    }

    private Set<ItemKey> explicitCraftables = Set.of();

    /** The same recipe from two machines collapses to one pattern that can use both machines. */
    private static void addMachinePattern(List<Pattern> list, Pattern p) {
        for (Pattern q : list) {
            // The first matching pattern is kept and gains the other's machines, so the list holds
            // each recipe once.
            if (q.sameRecipe(p)) {
                q.addMachines(p);
                return;
            }
        }
        list.add(p);
    }

    /** What crafting and processing cards teach; learned recipes are not here. */
    public Set<ItemKey> explicitCraftables() {
        return explicitCraftables;
    }

    public List<Pattern> patternsFor(ItemKey key) {
        return patterns.getOrDefault(key, List.of());
    }

    public List<Pattern> patternsFor(BulkKey key) {
        return bulkPatterns.getOrDefault(key, List.of());
    }

    /** Fluids and chemicals this network knows how to make. */
    public Set<BulkKey> bulkCraftables() {
        return bulkPatterns.keySet();
    }

    /** What this network knows how to make, to tell crafting from simply being absent. */
    public Set<ItemKey> craftables() {
        return patterns.keySet();
    }

    private List<CellRef> cellCache = List.of();
    private final Map<BulkKind, List<BulkRef>> bulkCache = new EnumMap<>(BulkKind.class);
    private long cellCacheEpoch = -1L;
    private long cellListRevision;

    /** Drop the cell lists when the network's shape changes. Returns true while the network
     *  is out of step with the current epoch, so callers scan fresh instead. */
    private boolean cellCacheStale() {
        long epoch = NetworkManager.epoch();
        // While the topology has moved but the network is not yet rebuilt, every call rescans and
        // the cached lists are left alone.
        if (epoch != builtEpoch) {
            return true; // topology moved under us; scan fresh until rebuilt
        }
        if (cellCacheEpoch != epoch) {
            cellCacheEpoch = epoch;
            cellCache = scanCells();
            bulkCache.clear();
            // The revision feeds contentVersion(), so swapping the cell list changes the version
            // even when every cell's own version is unchanged.
            cellListRevision++;
        }
        return false;
    }

    /** Every storage cell in the network, resolved against live data. */
    private List<CellRef> cells() {
        return cellCacheStale() ? scanCells() : cellCache;
    }

    private List<CellRef> scanCells() {
        List<CellRef> out = new ArrayList<>();
        if (server == null) {
            return out;
        }
        CellStorage storage = CellStorage.get(server);
        for (DriveBlockEntity drive : drives) {
            if (drive.isRemoved()) {
                continue;
            }
            for (ItemStack stack : drive.cellStacks()) {
                if (stack.getItem() instanceof StorageCellItem cell) {
                    UUID id = stack.get(Registration.CELL_ID.get());
                    if (id == null) {
                        continue;
                    }
                    CardData.Locked lock = stack.get(Registration.CELL_LOCK.get());
                    out.add(new CellRef(cell.tier(), storage.contents(id),
                            lock == null ? null : ItemKey.of(lock.stack())));
                }
            }
        }
        return out;
    }

    private record CellRef(CellTier tier, CellContents<ItemKey> contents, @Nullable ItemKey lock) {
    }

    // The tick each key was last inserted, kept for the 4096 most recently used keys.
    private final LinkedHashMap<ItemKey, Long> added =
            new LinkedHashMap<>(256, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<ItemKey, Long> e) {
                    return size() > 4096;
                }
            };
    private static final long MAX_BULK_RUNS = 4000L;

    /** The tick this network last put this kind in, or 0. */
    public long lastAdded(ItemKey key) {
        Long t = added.get(key);
        return t == null ? 0L : t;
    }

    // -- the item interface ------------------------------------------------------------------

    public long insert(@Nullable ItemKey key, long amount, boolean simulate) {
        if (!isActive() || key == null || amount <= 0) {
            return 0;
        }
        long left = amount;

        // Order: singularity cells bound to exactly this item first, then fill-first chest
        // links, then ordinary cells that already hold it, then drives-first links holding it,
        // then any ordinary cell, and the rest of the drives-first links last.
        List<CellRef> cells = cells();
        for (CellRef c : cells) {
            // A singularity cell takes only the key it is locked to. One with no lock never
            // receives anything here, because key.equals(null) is false.
            if (left > 0 && c.tier().singular() && key.equals(c.lock())) {
                left -= c.contents().insert(key, left, c.tier().capacity(), simulate);
            }
        }
        left -= insertLinks(key, left, simulate, true, true); // fill-first links that HOLD this item
        left -= insertLinks(key, left, simulate, true, false); // then the rest of the fill-first links
        for (CellRef c : cells) {
            // First pass: only cells that already hold this key, so each item collects in as few
            // cells as possible.
            if (left > 0 && !c.tier().singular() && c.contents().count(key) > 0) {
                left -= c.contents().insert(key, left, c.tier().capacity(), simulate);
            }
        }
        left -= insertLinks(key, left, simulate, false, true); // drives-first links that HOLD this item
        for (CellRef c : cells) {
            if (left > 0 && !c.tier().singular() && c.contents().count(key) == 0) { // holders had their turn
                left -= c.contents().insert(key, left, c.tier().capacity(), simulate);
            }
        }
        left -= insertLinks(key, left, simulate, false, false); // then the rest of the drives-first links

        if (!simulate && left < amount) {
            // remember when this key was last inserted
            added.put(key, tickCount + 1);
        }
        // Void filter is the last stop: it eats whatever is left of what it claims.
        if (left > 0) {
            for (VoidFilterBlockEntity v : voids) {
                if (!v.isRemoved() && v.voids(key)) {
                    left = 0;
                    break;
                }
            }
        }
        return amount - left;
    }

    /**
     * Fill the chest links whose fill-first flag equals {@code firstOnes}.
     *
     * @param onlyIfPresent {@code true}: only links already holding {@code key}.
     */
    private long insertLinks(ItemKey key, long amount, boolean simulate, boolean firstOnes,
            boolean onlyIfPresent) {
        long done = 0;
        for (ChestLinkBlockEntity l : links) {
            // Also returns 0 at once when called with nothing left, so the later calls in insert()
            // are harmless no-ops.
            if (amount - done <= 0) {
                break;
            }
            // On the second pass over a group, links that already hold the key are skipped because
            // the first pass offered them everything.
            if (l.fillFirst() != firstOnes || (!onlyIfPresent && l.count(key) > 0)) { // holders had their turn
                continue;
            }
            done += l.insert(key, amount - done, simulate, onlyIfPresent);
        }
        if (done > 0 && !simulate) {
            // Refreshing only after a real change keeps simulated inserts from moving
            // contentVersion.
            refreshLinks();
        }
        return done;
    }

    private void refreshLinks() {
        Map<ItemKey, Long> map = new HashMap<>();
        for (ChestLinkBlockEntity l : links) {
            l.snapshot().forEach((k, v) -> map.merge(k, v, Long::sum));
        }
        // The revision moves only when the summed totals really differ, so a refresh with no
        // change keeps the contents cache.
        if (!map.equals(linkSnapshot)) {
            linkSnapshot = map;
            linkRevision++;
        }
    }

    /** How many of this item sit in insert-only chest links. */
    public long lockedInLinks(ItemKey key) {
        long n = 0;
        for (ChestLinkBlockEntity l : links) {
            // Only insert-only links that are still in place count. rawCount is used for these
            // links.
            if (!l.isRemoved() && l.mode() == ChestLinkBlockEntity.INSERT_ONLY) {
                n += l.rawCount(key);
            }
        }
        return n;
    }

    /** Bumps whenever anything in the network could have changed contents. */
    public long contentVersion() {
        // A hash of all revisions, not a counter. Callers must only compare it for inequality. The
        // odd multiplier keeps the cell-list and link revisions from cancelling each other out.
        long v = cellListRevision * 0x9E3779B97F4A7C15L + linkRevision;
        for (CellRef c : cells()) {
            // Folding in order means a change to any cell's version, or to the order of cells,
            // changes the result.
            v = v * 31 + c.contents().version();
        }
        return v;
    }

    /** Everything that bumps when any content (item or bulk) changed, to rebuild the stats. */
    public long allContentVersion() {
        long v = contentVersion();
        for (BulkKind k : BulkKind.values()) {
            for (BulkRef c : bulkCells(k)) {
                v = v * 31 + c.contents().version();
            }
        }
        return v;
    }

    public long insert(ItemStack stack, boolean simulate) {
        return insert(ItemKey.of(stack), stack.getCount(), simulate);
    }

    public long extract(@Nullable ItemKey key, long amount, boolean simulate) {
        if (!isActive() || key == null || amount <= 0) {
            return 0;
        }
        long left = amount;
        // Ordinary cells give up the item first, then the chest links, and singularity cells last.
        List<CellRef> cells = cells();
        for (CellRef c : cells) {
            if (left > 0 && !c.tier().singular()) {
                left -= c.contents().extract(key, left, simulate);
            }
        }
        long fromLinks = 0;
        for (ChestLinkBlockEntity l : links) {
            if (left - fromLinks <= 0) {
                break;
            }
            fromLinks += l.extract(key, left - fromLinks, simulate);
        }
        left -= fromLinks;
        // Simulated extracts leave the link snapshot and contentVersion untouched.
        if (fromLinks > 0 && !simulate) {
            refreshLinks();
        }
        for (CellRef c : cells) {
            if (left > 0 && c.tier().singular()) {
                left -= c.contents().extract(key, left, simulate);
            }
        }
        return amount - left;
    }

    public long count(@Nullable ItemKey key) {
        return key == null ? 0 : contents().getOrDefault(key, 0L);
    }

    /** Every item stored in the network, summed across cells and chest links. Cached on a
     *  version counter so a UI polling this every tick does not rescan the whole network. */
    public Map<ItemKey, Long> contents() {
        long version = contentVersion();
        // The epoch check catches a rebuild even if the hashed version happens to collide with the
        // old one.
        if (version != cacheVersion || builtEpoch != cacheEpoch) {
            Map<ItemKey, Long> map = new HashMap<>();
            if (isActive()) {
                for (CellRef c : cells()) {
                    c.contents().view().forEach((k, v) -> map.merge(k, v, Long::sum));
                }
                // Chest link totals come from the snapshot. A change made straight to a chest
                // shows up at the next 10-tick refresh, not at once.
                linkSnapshot.forEach((k, v) -> map.merge(k, v, Long::sum));
            }
            // Cached as unmodifiable, because the same map is handed out to every caller until the
            // version moves. An inactive network caches an empty map.
            cache = Collections.unmodifiableMap(map);
            cacheVersion = version;
            cacheEpoch = builtEpoch;
        }
        return cache;
    }

    /**
     * Storage totals, {@code [used, capacity, cellCount, singularityTotal]}.
     * Singularity cells stay out of used/capacity and are counted apart instead.
     */
    public long[] stats() {
        long used = 0;
        long cap = 0;
        long count = 0;
        long singular = 0;
        for (CellRef c : cells()) {
            if (c.tier().singular()) {
                singular += c.contents().total();
            } else {
                used += c.contents().total();
                cap += c.tier().capacity();
            }
            // The cell count includes singularity cells, even though their amounts stay out of
            // used and capacity.
            count++;
        }
        for (ChestLinkBlockEntity l : links) {
            long[] u = l.usage();
            used += u[0];
            cap += u[1];
        }
        return new long[]{used, cap, count, singular};
    }

    /** Insert a returning stack, buffering whatever does not fit. */
    public void insertOrBuffer(ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        long in = insert(stack, false);
        if (in < stack.getCount()) {
            // in never exceeds the stack's count, so the int cast only loses the part that did not
            // fit.
            overflow.add(stack.copyWithCount(stack.getCount() - (int) in));
        }
    }

    public boolean hasOverflow() {
        return !overflow.isEmpty();
    }

    // -- bulk cells: fluids and chemicals ----------------------------------------------------

    private record BulkRef(BulkCellItem cell, CellContents<BulkKey> contents) {

        long capacity() {
            return cell.capacity();
        }
    }

    private List<BulkRef> bulkCells(BulkKind kind) {
        // cached per kind while the topology is unchanged
        if (cellCacheStale()) {
            return scanBulkCells(kind);
        }
        return bulkCache.computeIfAbsent(kind, this::scanBulkCells);
    }

    private List<BulkRef> scanBulkCells(BulkKind kind) {
        List<BulkRef> out = new ArrayList<>();
        if (server == null) {
            return out;
        }
        CellStorage storage = CellStorage.get(server);
        for (DriveBlockEntity drive : drives) {
            if (drive.isRemoved()) {
                continue;
            }
            for (ItemStack stack : drive.cellStacks()) {
                if (stack.getItem() instanceof BulkCellItem cell && cell.kind() == kind) {
                    UUID id = stack.get(Registration.CELL_ID.get());
                    if (id != null) {
                        out.add(new BulkRef(cell, storage.bulk(id, kind)));
                    }
                }
            }
        }
        return out;
    }

    /** Creative Energy Battery: power that is always full and never runs out. */
    private boolean creativeEnergy(BulkKind kind) {
        // Only the energy kind is affected. A single creative battery anywhere in the drives makes
        // every insert, extract and count below skip the real cells.
        return kind == BulkKind.ENERGY
                && bulkCells(kind).stream().anyMatch(c -> c.cell() instanceof CreativeEnergyBatteryItem);
    }

    public long insertBulk(@Nullable BulkKey key, long amount, boolean simulate) {
        if (!isActive() || key == null || amount <= 0) {
            return 0;
        }
        if (creativeEnergy(key.kind())) {
            // Energy is accepted in full and stored nowhere.
            return amount;
        }
        long left = amount;
        // existing pile first, then empty cells: same consolidation policy as items
        List<BulkRef> cells = bulkCells(key.kind());
        for (BulkRef c : cells) {
            // Same two passes as items: cells already holding the key first, then cells without
            // it.
            if (left > 0 && c.contents().count(key) > 0) {
                left -= c.contents().insert(key, left, c.capacity(), simulate);
            }
        }
        for (BulkRef c : cells) {
            if (left > 0 && c.contents().count(key) == 0) { // holders had their turn
                left -= c.contents().insert(key, left, c.capacity(), simulate);
            }
        }
        return amount - left;
    }

    public long extractBulk(@Nullable BulkKey key, long amount, boolean simulate) {
        if (!isActive() || key == null || amount <= 0) {
            return 0;
        }
        if (creativeEnergy(key.kind())) {
            return amount; // the battery keeps the charge
        }
        long left = amount;
        for (BulkRef c : bulkCells(key.kind())) {
            if (left > 0) {
                left -= c.contents().extract(key, left, simulate);
            }
        }
        return amount - left;
    }

    public long countBulk(@Nullable BulkKey key) {
        if (key == null || !isActive()) {
            return 0;
        }
        if (creativeEnergy(key.kind())) {
            // Reports the battery's fixed capacity rather than summing the cells.
            return CreativeEnergyBatteryItem.CAPACITY;
        }
        long n = 0;
        for (BulkRef c : bulkCells(key.kind())) {
            n += c.contents().count(key);
        }
        return n;
    }

    /** Stored bulk of one kind, key to amount. */
    public Map<BulkKey, Long> bulkContents(BulkKind kind) {
        Map<BulkKey, Long> map = new LinkedHashMap<>();
        if (isActive()) {
            for (BulkRef c : bulkCells(kind)) {
                c.contents().view().forEach((k, v) -> map.merge(k, v, Long::sum));
            }
        }
        return map;
    }

    /**
     * One kind, {@code [used, capacity]}.
     */
    public long[] bulkStats(BulkKind kind) {
        long used = 0;
        long cap = 0;
        if (isActive()) {
            for (BulkRef c : bulkCells(kind)) {
                used += c.contents().total();
                cap += c.capacity();
            }
        }
        return new long[]{used, cap};
    }

    // -- auto-crafting -----------------------------------------------------------------------

    /** Crafting budget one crafting operation costs. */
    private static final int CRAFT_COST = 10;

    public List<CraftingJob> jobs() {
        return Collections.unmodifiableList(jobs);
    }

    /** How many of this item the jobs are already making. */
    public long craftingAmount(ItemKey key) {
        long n = 0;
        for (CraftingJob j : jobs) {
            if (j.target().equals(key)) {
                n += j.amount();
            }
        }
        return n;
    }

    /** Resolve a request without starting anything. */
    public CraftingPlanner.Plan plan(ItemKey key, long amount) {
        return CraftingPlanner.plan(this, key, amount);
    }

    /** Plan, and if it works out, start the job. The plan is returned either way so the caller
     * can show the problems. */
    public CraftingPlanner.Plan request(ItemKey key, long amount, String source) {
        CraftingPlanner.Plan plan = plan(key, amount);
        // The plan is always computed, but a job starts only if it works out and neither the
        // network nor the player's limit is reached.
        if (plan.ok() && canStartJob(source)) {
            jobs.add(new CraftingJob(key, amount, source, plan));
            sortJobs();
        }
        return plan;
    }

    /** Whether the network will take another job at all. */
    public boolean canStartJob() {
        return jobs.size() < ServerConfig.maxJobs();
    }

    /** Whether a job can start for this player: neither the network's limit nor the
     * player's own limit is reached. */
    public boolean canStartJob(String player) {
        return canStartJob() && jobsOf(player) < ServerConfig.maxJobsPerPlayer();
    }

    /** How many jobs this player holds. */
    public int jobsOf(String player) {
        int n = 0;
        for (CraftingJob j : jobs) {
            if (j.source().equals(player)) {
                n++;
            }
        }
        return n;
    }

    public void cancel(UUID id) {
        jobs.removeIf(j -> {
            // removeIf calls cancel() on the job before dropping it, so its cleanup runs exactly
            // once.
            if (j.id().equals(id)) {
                j.cancel();
                return true;
            }
            return false;
        });
    }

    // The changes a client can make to one job.
    public enum JobAction {CANCEL, PAUSE, UP, DOWN, TOP}

    /** Apply a client's change to one job, found by id, then re-sort the jobs. */
    public void jobAction(UUID id, JobAction action) {
        int i = -1;
        for (int n = 0; n < jobs.size(); n++) {
            if (jobs.get(n).id().equals(id)) {
                i = n;
                break;
            }
        }
        if (i < 0) {
            return; // the job is gone; nothing to touch
        }
        CraftingJob job = jobs.get(i);
        switch (action) {
            // cancel() also runs the job's own cancel() before removing it. The job found above is
            // not touched again.
            case CANCEL -> cancel(id);
            case PAUSE -> job.setPaused(!job.paused());
            // raise/lower against the neighbours in the current order
            case UP -> {
                if (i > 0) {
                    // Lifting to one above the job before it makes the stable descending sort move
                    // it up at least one place. For example, priorities [5, 5, 3] with the middle
                    // job raised becomes 6 and sorts first.
                    job.setPriority(Math.max(job.priority(), jobs.get(i - 1).priority() + 1));
                }
            }
            case DOWN -> {
                if (i + 1 < jobs.size()) {
                    // Mirrors UP: one below the job after it, never raising its priority.
                    job.setPriority(Math.min(job.priority(), jobs.get(i + 1).priority() - 1));
                }
            }
            // one above the current top
            case TOP -> job.setPriority(jobs.get(0).priority() + (i == 0 ? 0 : 1));
        }
        sortJobs();
    }

    private void sortJobs() {
        // highest priority first; equal priority keeps its place (stable sort)
        jobs.sort(Comparator.comparingInt(CraftingJob::priority).reversed());
    }

    boolean spendCraft() {
        // Spends only a whole craft's cost, so the budget never goes negative.
        if (craftBudget >= CRAFT_COST) {
            craftBudget -= CRAFT_COST;
            return true;
        }
        return false;
    }

    void refundCraft() {
        craftBudget += CRAFT_COST;
    }

    /** Try to make one recipe now; returns why it could not, or null on success. */
    @Nullable
    Component tryCraft(Pattern pattern) {
        // materials present?
        for (Map.Entry<ItemKey, Long> in : pattern.inputs().entrySet()) {
            // Every input is checked by simulation before any is taken, so a missing material
            // consumes nothing.
            if (extract(in.getKey(), in.getValue(), true) < in.getValue()) {
                return Component.translatable("gui.grimstorage.job.waiting", in.getKey().stack().getHoverName());
            }
        }
        // will the result fit? While anything waits in overflow, the job waits too.
        long made = pattern.outputCount(pattern.primary());
        // The job also waits whenever anything sits in overflow, so crafted results do not pile up
        // behind earlier leftovers.
        if (!overflow.isEmpty() || insert(pattern.primary(), made, true) < made) {
            return Component.translatable("gui.grimstorage.job.full");
        }
        // go: consume, assemble, store, route the remainders
        for (Map.Entry<ItemKey, Long> in : pattern.inputs().entrySet()) {
            extract(in.getKey(), in.getValue(), false);
        }
        var recipe = pattern.recipe();
        CraftingInput input = pattern.craftingInput();
        ItemStack result = recipe.value().assemble(input, server.registryAccess());
        if (result.isEmpty()) {
            // the recipe gave nothing: fall back to the pattern's own output
            result = pattern.primary().toStack((int) pattern.outputCount(pattern.primary()));
        }
        insertOrBuffer(result);
        for (ItemStack remainder : recipe.value().getRemainingItems(input)) {
            insertOrBuffer(remainder);
        }
        return null;
    }

    /** One machine dispatch: how many crafts went out, and why the rest did not. */
    record Sent(long runs, @Nullable Component problem) {}

    /** Try to send this to a machine now. Patterns with only bulk inputs go out in batches,
     *  everything else one run at a time. */
    Sent trySendProcessing(Pattern pattern, long want) {
        if (pattern.bulkOnlyInputs()) {
            return sendBulk(pattern, want);
        }
        Component problem = trySendProcessing(pattern);
        return problem == null ? new Sent(1, null) : new Sent(0, problem);
    }

    private Sent sendBulk(Pattern pattern, long want) {
        // Bulk runs are capped first by MAX_BULK_RUNS, then by stock. For example, want 10000 with
        // 250 per run and 9000 stored gives min(4000, 36) = 36 runs.
        long runs = Math.min(want, MAX_BULK_RUNS);
        // how many runs the storage can feed (a 1-count input is one unit per go)
        for (Map.Entry<BulkKey, Long> in : pattern.bulkInputs().entrySet()) {
            // A zero-amount input is treated as one unit a run, so the division never hits zero
            // and the input still counts.
            long per = Math.max(1, in.getValue());
            runs = Math.min(runs, countBulk(in.getKey()) / per);
            if (runs <= 0) {
                return new Sent(0, Component.translatable(
                        "gui.grimstorage.job.waiting", in.getKey().name()));
            }
        }
        boolean any = false;
        for (MachineLink link : pattern.machinesInTurn()) {
            if (link.linkRemoved()) {
                continue;
            }
            any = true;
            // how many runs this machine can take of every input
            long fit = runs;
            for (Map.Entry<BulkKey, Long> in : pattern.bulkInputs().entrySet()) {
                long per = Math.max(1, in.getValue());
                // Each input can only shrink the batch. For example, a machine that accepts 5000
                // of the 9000 offered at 250 a run takes 20 runs.
                fit = Math.min(fit, link.fillBulk(this, in.getKey(), per * fit, true) / per);
                if (fit <= 0) {
                    break;
                }
            }
            // The whole batch goes to the first machine that fits at least one run. Later machines
            // are not tried in the same call.
            if (fit > 0) {
                for (Map.Entry<BulkKey, Long> in : pattern.bulkInputs().entrySet()) {
                    link.fillBulk(this, in.getKey(), Math.max(1, in.getValue()) * fit, false);
                }
                pattern.usedMachine(link);
                return new Sent(fit, null);
            }
        }
        // "busy" when some live machine exists but none fits, "no machine" when every machine is
        // removed.
        return new Sent(0, Component.translatable(any ? "gui.grimstorage.job.machine_busy" : "gui.grimstorage.job.no_machine"));
    }

    @Nullable
    Component trySendProcessing(Pattern pattern) {
        // materials present?
        for (Map.Entry<ItemKey, Long> in : pattern.inputs().entrySet()) {
            if (extract(in.getKey(), in.getValue(), true) < in.getValue()) {
                return Component.translatable("gui.grimstorage.job.waiting",
                        in.getKey().stack().getHoverName());
            }
        }
        // bulk inputs must be in storage too
        for (Map.Entry<BulkKey, Long> in : pattern.bulkInputs().entrySet()) {
            // Bulk inputs only need to be present at all. The chosen link's onSent() deals with
            // how much it takes.
            if (countBulk(in.getKey()) <= 0) {
                return Component.translatable("gui.grimstorage.job.waiting", in.getKey().name());
            }
        }
        MachineLink chosen = null;
        IItemHandler machine = null;
        boolean any = false;
        for (MachineLink link : pattern.machinesInTurn()) {
            if (link.linkRemoved()) {
                continue;
            }
            IItemHandler h = link.machineInput();
            if (h == null) {
                continue;
            }
            any = true;
            boolean fits = true;
            for (Map.Entry<ItemKey, Long> in : pattern.inputs().entrySet()) {
                // Clamped because an ItemStack count is an int, while pattern amounts are long.
                ItemStack test = in.getKey().toStack((int) Math.min(Integer.MAX_VALUE, in.getValue()));
                // Each input is simulated against the handler on its own. The first machine that
                // fits every input is chosen.
                if (!ItemHandlerHelper.insertItemStacked(h, test, true).isEmpty()) {
                    fits = false;
                    break;
                }
            }
            if (fits) {
                machine = h;
                chosen = link;
                pattern.usedMachine(link);
                break;
            }
        }
        if (machine == null) {
            return Component.translatable(any ? "gui.grimstorage.job.machine_busy" : "gui.grimstorage.job.no_machine");
        }
        // push the materials in
        for (Map.Entry<ItemKey, Long> in : pattern.inputs().entrySet()) {
            long got = extract(in.getKey(), in.getValue(), false);
            ItemStack rest = ItemHandlerHelper.insertItemStacked(machine, in.getKey().toStack((int) got), false);
            insertOrBuffer(rest); // cannot happen after simulation, but never eat items
        }
        // the chosen link handles the bulk inputs
        if (!pattern.bulkInputs().isEmpty()) {
            // chosen is always set whenever machine is, since both are assigned together above.
            chosen.onSent(pattern);
        }
        return null;
    }

    /** Machine output is offered to the running jobs in priority order. */
    public void onProcessingOutput(BulkKey key, long amount) {
        long left = amount;
        for (CraftingJob job : jobs) {
            if (left <= 0) {
                break;
            }
            left -= job.claim(key, left);
        }
    }

    public void onProcessingOutput(ItemKey key, long amount) {
        long left = amount;
        for (CraftingJob job : jobs) {
            if (left <= 0) {
                break;
            }
            left -= job.claim(key, left);
        }
    }

    /** Everything about one network, written out for chat: where it is, what it holds, what it
     * can make and what its jobs are doing. */
    public List<String> debugReport() {
        List<String> out = new ArrayList<>();
        BlockPos c = controller.getBlockPos();
        out.add("Controller: " + controller.getLevel().dimension().location()
                + " " + c.getX() + " " + c.getY() + " " + c.getZ());
        out.add("Working: " + isActive()
                + (problem.getString().isEmpty() ? "" : "  problem: " + problem.getString()));
        out.add("Owner: " + (controller.owner() == null ? "nobody (open)" : controller.ownerName())
                + "  open to all: " + controller.isOpen() + "  trusted: " + controller.trusted().values());

        Map<String, Integer> blocks = new TreeMap<>();
        for (GlobalPos p : members) {
            // Members in a missing or unloaded level are tallied as "(not loaded)" instead of
            // being read.
            ServerLevel l = server == null ? null : server.getLevel(p.dimension());
            String id = l != null && l.isLoaded(p.pos())
                    ? BuiltInRegistries.BLOCK.getKey(l.getBlockState(p.pos()).getBlock()).toString()
                    : "(not loaded)";
            blocks.merge(id, 1, Integer::sum);
        }
        out.add("Blocks: " + members.size() + "  " + blocks);

        long[] st = stats();
        out.add("Items: " + st[0] + " / " + st[1] + " in " + st[2]
                + " cells (+" + st[3] + " in singularity cells), " + contents().size() + " types");
        for (BulkKind k : BulkKind.values()) {
            long[] b = bulkStats(k);
            if (b[1] > 0) {
                out.add("  " + k.id() + ": " + b[0] + " / " + b[1] + "  "
                        + bulkContents(k).size() + " types");
            }
        }
        out.add("Waiting for room (overflow): " + overflow.stream().mapToInt(ItemStack::getCount).sum() + " items");
        out.add("Soul Assemblers: " + assemblers.size()
                + "  (" + String.format(Locale.ROOT, "%.1f", craftsPerSecond()) + " crafts a second)");
        out.add("Chest Links: " + links.size());
        for (ChestLinkBlockEntity l : links) {
            out.add("  " + l.getBlockPos().toShortString() + "  mode " + l.mode()
                    + (l.fillFirst() ? "  fills first" : ""));
        }
        out.add("Machine links: " + processors.size());
        for (MachineLink m : processors) {
            String where = m instanceof BlockEntity be ? be.getBlockPos().toShortString() : "?";
            Component name = m.machineName();
            out.add("  " + where + "  " + m.getClass().getSimpleName()
                    + " -> " + (name == null ? "nothing" : name.getString())
                    + "  cards " + m.cards().size()
                    + "  learned " + m.learnedCount());
            // each machine's learned recipes, at most 120 of them
            int shown = 0;
            for (Pattern p : m.learnedPatterns()) {
                // At most 120 recipes are listed per machine. The "..." appears only when there
                // are more.
                if (shown++ >= 120) {
                    out.add("    ...");
                    break;
                }
                out.add("    " + p.inputs().keySet().stream()
                        .map(k -> k.stack().getHoverName().getString()).toList()
                        + " -> " + p.outputs().keySet().stream()
                                .map(k -> k.stack().getHoverName().getString()).toList()
                        + (p.bulkOutputs().isEmpty() ? "" : " " + p.bulkOutputs().keySet()));
            }
        }

        // the dust and grit recipes the world knows, straight from the recipe manager: it
        // settles "is the recipe missing or is its name different".
        out.add("Dust and grit recipes in this world (by recipe type, up to 4 samples each):");
        // A failure anywhere in the scan ends only this section of the report, and the error is
        // printed in its place.
        try {
            Map<String, List<String>> byType = new TreeMap<>();
            Map<String, Integer> counts = new TreeMap<>();
            for (var h : controller.getLevel().getRecipeManager().getRecipes()) {
                ItemStack r = h.value().getResultItem(controller.getLevel().registryAccess());
                String name = r.getHoverName().getString();
                if (r.isEmpty() || !(name.toLowerCase(Locale.ROOT).contains("dust")
                        || name.toLowerCase(Locale.ROOT).contains("grit"))) {
                    continue;
                }
                // String concatenation turns a null registry key into "null" instead of throwing.
                String type = "" + BuiltInRegistries.RECIPE_TYPE.getKey(h.value().getType());
                counts.merge(type, 1, Integer::sum);
                List<String> samples = byType.computeIfAbsent(type, k -> new ArrayList<>());
                if (samples.size() < 4) {
                    samples.add(h.id() + " -> " + name);
                }
            }
            for (var e : counts.entrySet()) {
                out.add("  " + e.getKey() + ": " + e.getValue() + " recipes, e.g. " + byType.get(e.getKey()));
            }
        } catch (RuntimeException e) {
            out.add("  (could not read: " + e + ")");
        }
        int itemPatterns = 0;
        for (List<Pattern> l : patterns.values()) {
            itemPatterns += l.size();
        }
        out.add("Craftable: " + patterns.size() + " items (" + itemPatterns + " ways), "
                + bulkPatterns.size() + " fluids/chemicals");
        out.add("Jobs: " + jobs.size() + " (limit " + ServerConfig.maxJobs() + ", "
                + ServerConfig.maxJobsPerPlayer() + " a player)");
        for (CraftingJob j : jobs) {
            out.add("  " + j.amount() + "x " + j.target() + "  for " + j.source()
                    + "  priority " + j.priority()
                    + (j.paused() ? "  PAUSED" : "")
                    + "  " + Math.round(j.progress() * 100) + "%  status: " + j.status().getString());
            for (CraftingJob.StepState s : j.steps()) {
                Pattern p = s.pattern();
                String what = p == null ? "(recipe not found since the restart)"
                    : ((p.kind() == Pattern.Kind.CRAFTING ? "craft " : "machine ")
                        + p.inputs() + (p.bulkInputs().isEmpty() ? "" : " + " + bulkNames(p.bulkInputs()))
                        + " -> " + (p.primaryKey() instanceof BulkKey b ? b.name().getString() : p.primaryKey().toString())
                        + (p.swaps().isEmpty() ? "" : "  using " + p.swaps()));
                out.add("    " + s.finished() + "/" + s.total() + " done, " + s.inMachines()
                        + " in machines: " + what);
            }
        }
        return out;
    }

    private static String bulkNames(Map<BulkKey, Long> m) {
        StringBuilder sb = new StringBuilder("{");
        m.forEach((k, v) -> sb.append(sb.length() > 1 ? ", " : "").append(k.name().getString()).append('=').append(v));
        return sb.append('}').toString();
    }

    private int lastSavedJobs = -1;

    // -- save ----------------------------------------------------------------------------------

    /** What survives a restart or an unloaded chunk: the job list (cancelled jobs left out)
     * and what is waiting in overflow. */
    public CompoundTag saveState(HolderLookup.Provider reg) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (CraftingJob j : jobs) {
            // Cancelled jobs are not written, so they do not come back after a restart.
            if (!j.cancelled()) {
                list.add(j.save(reg));
            }
        }
        tag.put("jobs", list);
        ListTag buffered = new ListTag();
        for (ItemStack s : overflow) {
            if (!s.isEmpty()) {
                buffered.add(s.save(reg));
            }
        }
        tag.put("overflow", buffered);
        return tag;
    }

    private boolean restored;

    /** Pick the saved jobs and overflow back up, once, on the first rebuild that has a server.
     * Jobs that fail to load are dropped. */
    private void restoreSaved() {
        if (restored || server == null) {
            return;
        }
        // Set before reading, so saved state is picked up at most once per network object, even if
        // loading goes badly.
        restored = true;
        CompoundTag saved = controller.takeSavedState();
        if (saved == null) {
            return;
        }
        for (Tag t : saved.getList("jobs", Tag.TAG_COMPOUND)) {
            CraftingJob job = CraftingJob.load((CompoundTag) t, server.registryAccess());
            if (job != null) {
                jobs.add(job);
            }
        }
        for (Tag t : saved.getList("overflow", Tag.TAG_COMPOUND)) {
            ItemStack.parse(server.registryAccess(), t).ifPresent(overflow::add);
        }
        // Sorting after loading restores priority order before the jobs resolve against this
        // network.
        sortJobs();
        resolveJobs();
    }

    /** Resolve every job that is still unresolved against this network. */
    private void resolveJobs() {
        for (CraftingJob j : jobs) {
            if (j.unresolved()) {
                j.resolve(this);
            }
        }
    }

    public void tick(ServerLevel level) {
        if (!isActive()) {
            return;
        }
        tickCount++;
        // refresh the chest link snapshot every 10 ticks, and right after a rebuild
        if ((!links.isEmpty() || !linkSnapshot.isEmpty()) && (tickCount % 10L == 0L || builtEpoch != linkEpoch)) {
            linkEpoch = builtEpoch;
            refreshLinks();
        }

        // buffered returns go in as soon as storage has room again
        if (!overflow.isEmpty()) {
            Iterator<ItemStack> it = overflow.iterator();
            List<ItemStack> keep = new ArrayList<>();
            while (it.hasNext()) {
                ItemStack s = it.next();
                long in = insert(s, false);
                if (in < s.getCount()) {
                    keep.add(s.copyWithCount(s.getCount() - (int) in));
                }
            }
            // Leftovers are rebuilt into a fresh list, so a stack partly stored this tick shrinks
            // to what is still waiting.
            overflow.clear();
            overflow.addAll(keep);
        }

        // Crafting budget: assembler speed accrues every tick and is spent on jobs that are
        // ready. Capped at one second's worth so idle time cannot store up a burst.
        long speed = 0;
        for (AssemblerBlockEntity a : assemblers) {
            if (!a.isRemoved()) {
                speed += a.speed();
            }
        }
        // Budget accrues by assembler speed and is capped at one second's worth, with a floor of
        // one craft. For example, speed 5 caps at 100, which is 10 crafts a second. With speed 0
        // the budget is clipped down to CRAFT_COST.
        craftBudget = Math.min(craftBudget + speed, Math.max(CRAFT_COST, speed * 20));

        if (tickCount % 20L == 0) {
            resolveJobs(); // retry unresolved jobs once a second, not per pass
        }
        // mark the controller for saving every 40 ticks while there is work, or when the job count changed
        if ((!jobs.isEmpty() || !overflow.isEmpty() || lastSavedJobs != jobs.size()) && tickCount % 40L == 0L) {
            lastSavedJobs = jobs.size();
            controller.setChanged();
        }

        // Advance jobs in priority order (highest first; equal priority keeps stable order).
        Iterator<CraftingJob> it = jobs.iterator();
        while (it.hasNext()) {
            CraftingJob job = it.next();
            if (job.paused()) {
                continue;
            }
            job.tick(this);
            if (job.finished()) {
                it.remove();
                // Cancelled jobs leave quietly. Only completed ones notify the owner.
                if (!job.cancelled()) {
                    alert(job, true);
                }
            } else if (job.shouldWarnStuck()) {
                alert(job, false);
            }
        }

        // Machine outputs come back into storage a few times a second.
        if (tickCount % 5L == 0) {
            for (MachineLink p : processors) {
                if (!p.linkRemoved()) {
                    p.pullOutputs(this);
                }
            }
        }

        if (tickCount % 20L == 0) {
            for (StockKeeperBlockEntity k : keepers) {
                if (!k.isRemoved()) {
                    k.check(this, level.getGameTime());
                }
            }
            // Drive stats are refreshed only when the combined item and bulk version has changed,
            // checked once a second.
            long version = allContentVersion();
            if (version != statsVersion) {
                statsVersion = version;
                CellStorage storage = CellStorage.get(server);
                for (DriveBlockEntity d : drives) {
                    if (!d.isRemoved()) {
                        d.refreshStats(storage);
                    }
                }
            }
        }
    }
}
