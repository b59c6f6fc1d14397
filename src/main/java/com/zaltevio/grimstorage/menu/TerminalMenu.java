/*
 * Server-side menu behind the item terminal: it lets a player browse, pull from and push into a
 * storage network, and use a 3x3 crafting grid whose result slot refills itself from that network.
 * Client clicks arrive as calls to handleClick, handleBulkClick, handleXp and handleCraft; each
 * changes the carried stack, the network or the player, then calls broadcastChanges. On the
 * server, broadcastChanges also pushes throttled snapshots of contents, bulk stats and crafting
 * jobs to the player. The client copy is built with no network supplier, so net() returns null
 * there and every network-backed action returns early. Grid contents go back to the network, or
 * else to the player, when the grid is cleared or the menu closes.
 */
package com.zaltevio.grimstorage.menu;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.ServerConfig;
import com.zaltevio.grimstorage.compat.Compat;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.CraftingJob;
import com.zaltevio.grimstorage.storage.CraftingPlanner;
import com.zaltevio.grimstorage.storage.Experience;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.MissingHints;
import com.zaltevio.grimstorage.storage.NetworkFluidHandler;
import com.zaltevio.grimstorage.storage.Pattern;
import com.zaltevio.grimstorage.storage.StorageNetwork;
import com.zaltevio.grimstorage.util.Fmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidActionResult;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.PlayerMainInvWrapper;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The item terminal: browses the network's contents and offers a 3x3 crafting grid. Clicks are actions handled
 * server-side; the client state mirror arrives via {@link Payloads.TerminalContents}.
 */
public class TerminalMenu extends GrimMenu {
    /**
     * Action codes understood by handleClick; any other value changes nothing apart from the
     * broadcast that follows.
     */
    public static final int EXTRACT_STACK = 0;
    public static final int EXTRACT_HALF = 1;
    public static final int EXTRACT_TO_INVENTORY = 2;
    public static final int INSERT_ALL = 3;
    public static final int INSERT_ONE = 4; // insert carried single item
    public static final int EXTRACT_ONE = 5;

    /**
     * Pixel positions of the grid and result slot; grid slot i sits at column i % 3 and row i / 3,
     * so slot 5 is placed at (232, 48).
     */
    public static final int GRID_X = 196, GRID_Y = 30, RESULT_X = 214, RESULT_Y = 114;

    /**
     * Null on the client instance, which makes net() return null and turns every network action
     * into a no-op.
     */
    @Nullable
    private final Supplier<StorageNetwork> network;
    /**
     * Checked by stillValid; the client factory passes a predicate that accepts every player.
     */
    private final Predicate<Player> valid;
    private final Player player;

    /** One item row shown in the terminal. */
    public record Entry(ItemKey key, long count, boolean craftable, boolean learned, long added) {
        /**
         * Shorthand with added = 0, used by snapshot for craftable items that are not currently
         * stored.
         */
        public Entry(ItemKey key, long count, boolean craftable, boolean learned) {
            this(key, count, craftable, learned, 0);
        }
    }

    /**
     * One bulk resource and its stored amount, gathered per BulkKind in broadcastChanges.
     */
    public record BulkEntry(BulkKey key, long amount) {}

    /**
     * Starting at -2 makes sure the first broadcast counts as a change even when no network
     * exists, because a missing network reports -1. sinceSend counts broadcastChanges calls since
     * the last contents packet.
     */
    private long sentVersion = -2, sentEpoch = -2;
    private int sinceSend;
    /**
     * Client-side mirror of what the server sends; the server instance sends this data in packets
     * instead of filling these fields.
     */
    public List<Entry> clientEntries = List.of();
    public boolean clientOnline;
    public int clientRevision;
    public long clientUsed, clientCapacity;
    public List<BulkEntry> clientBulk = List.of();
    /**
     * Two longs per BulkKind, at ordinal * 2 and ordinal * 2 + 1, the same layout broadcastChanges
     * uses for bulkStats.
     */
    public long[] clientBulkStats = new long[BulkKind.values().length * 2];
    public List<Payloads.JobView> clientJobs = List.of();
    @Nullable
    public Payloads.Preview clientPreview;
    /**
     * sinceJobs throttles job packets to one per 10 broadcasts; sentJobs records whether the last
     * job packet had entries, so exactly one empty packet is sent to clear the client's list.
     */
    private int sinceJobs;
    private boolean sentJobs;
    /**
     * Constructed with this menu so that every grid edit calls back into slotsChanged and
     * recomputes the result.
     */
    private final TransientCraftingContainer craftGrid = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer craftResult = new ResultContainer();
    /**
     * Slot indices fixed by the constructor's order: player inventory, then nine grid slots from
     * gridStart, then the result slot at resultIndex.
     */
    public final int gridStart;
    public final int resultIndex;
    /**
     * Results already moved during the current shift-click on the result slot; reset in clicked
     * and compared with the result's max stack size in quickMoveStack.
     */
    private int shiftCrafted;

    /**
     * The slot order matters because gridStart and resultIndex are read from slots.size() between
     * the additions.
     */
    public TerminalMenu(int id, Inventory inv, @Nullable Supplier<StorageNetwork> network, Predicate<Player> valid) {
        super(Registration.TERMINAL_MENU.get(), id);
        this.network = network;
        this.valid = valid;
        this.player = inv.player;
        addPlayerInventory(inv, 8, 140);
        this.gridStart = slots.size();
        for (int i = 0; i < 9; i++) {
            // Grid slots are laid out row by row; index i maps to column i % 3 and row i / 3.
            addSlot(new Slot(craftGrid, i, GRID_X + (i % 3) * 18, GRID_Y + (i / 3) * 18));
        }
        this.resultIndex = slots.size();
        // taking a result auto-refills the grid from the network
        addSlot(new RefillingResultSlot(inv.player, RESULT_X, RESULT_Y));
    }

    /** Vanilla result slot that refills emptied grid slots from the network after a craft. */
    private final class RefillingResultSlot extends ResultSlot {
        /**
         * Uses slot 0 of craftResult, the same slot slotsChanged writes the computed result into.
         */
        RefillingResultSlot(Player player, int x, int y) {
            super(player, craftGrid, craftResult, 0, x, y);
        }

        /**
         * The grid is copied before super.onTake consumes ingredients, so afterwards emptied slots
         * can be told apart from ones that still hold items. For example, a slot holding one plank
         * is empty after the craft and gets one plank pulled from the network; a slot that held
         * two still holds one and is left alone.
         */
        @Override
        public void onTake(Player p, ItemStack stack) {
            ItemStack[] before = new ItemStack[9];
            for (int i = 0; i < 9; i++) before[i] = craftGrid.getItem(i).copy();
            super.onTake(p, stack);
            // refill slots the craft emptied, one item each from the network
            StorageNetwork net = net();
            if (net == null) return;
            for (int i = 0; i < 9; i++) {
                ItemKey key = ItemKey.of(before[i]);
                if (key == null || !craftGrid.getItem(i).isEmpty()) continue;
                // Passing false performs a real extraction; the slot is filled only if exactly one
                // item came out.
                if (net.extract(key, 1, false) == 1) craftGrid.setItem(i, key.toStack(1));
            }
        }
    }

    /**
     * On the server, each grid change looks up a crafting recipe and shows its output, but only if
     * the recipe is accepted for this player and the item is enabled in the level; otherwise the
     * result becomes empty.
     */
    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == craftGrid && player instanceof ServerPlayer sp) {
            CraftingInput input = craftGrid.asCraftInput();
            ItemStack out = ItemStack.EMPTY;
            var level = sp.level();
            var recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
            if (recipe.isPresent() && craftResult.setRecipeUsed(level, sp, recipe.get())) {
                ItemStack made = recipe.get().value().assemble(input, level.registryAccess());
                if (made.isItemEnabled(level.enabledFeatures())) out = made;
            }
            craftResult.setItem(0, out);
            // Recording the remote slot together with sending the packet directly updates the
            // client at once and stops the next broadcastChanges from sending the same slot again.
            setRemoteSlot(resultIndex, out);
            sp.connection.send(new ClientboundContainerSetSlotPacket(containerId, incrementStateId(), resultIndex, out));
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Vanilla's quick-move handling can call quickMoveStack several times within one click, so
        // the counter is reset here at the start of each shift-click on the result.
        if (slotId == resultIndex && clickType == ClickType.QUICK_MOVE) shiftCrafted = 0;
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // never gather items from the crafting result
        return slot.container != craftResult && super.canTakeItemForPickAll(stack, slot);
    }

    /** Empty the crafting grid back into the network (or inventory), and the virtual result with it. */
    public void clearGrid(ServerPlayer sp) {
        StorageNetwork net = net();
        for (int i = 0; i < 9; i++) {
            ItemStack stack = craftGrid.removeItemNoUpdate(i);
            if (stack.isEmpty()) continue;
            // insert returns how many were accepted, at most the stack's size, so the int cast
            // cannot overflow and the stack keeps only the refused part.
            if (net != null) stack.shrink((int) net.insert(stack, false));
            if (!stack.isEmpty()) sp.getInventory().placeItemBackInInventory(stack);
        }
        // Recomputes the now-empty result and syncs the cleared slots.
        slotsChanged(craftGrid);
        broadcastChanges();
    }

    /** Fill the grid from per-slot candidate lists: per slot, the first candidate present in the network, else player inventory. */
    public void fillGrid(ServerPlayer sp, List<List<ItemStack>> options) {
        // The grid is emptied first, so its old contents are not lost. For each slot the
        // candidates are tried in order, each first in the network and then in the player's main
        // inventory; the first hit puts one item in that slot. Lists beyond the ninth are ignored,
        // and slots with no list or no hit stay empty.
        clearGrid(sp);
        StorageNetwork net = net();
        for (int i = 0; i < Math.min(9, options.size()); i++) {
            for (ItemStack candidate : options.get(i)) {
                ItemKey key = ItemKey.of(candidate);
                if (key == null) continue;
                if (net != null && net.extract(key, 1, false) == 1) {
                    craftGrid.setItem(i, key.toStack(1));
                    break;
                }
                int slot = findInInventory(sp, candidate);
                if (slot >= 0) {
                    craftGrid.setItem(i, sp.getInventory().removeItem(slot, 1));
                    break;
                }
            }
        }
        slotsChanged(craftGrid);
        broadcastChanges();
    }

    /**
     * Searches only the main item list, not armour or offhand, and needs an exact
     * item-and-components match; it returns the first matching index or -1.
     */
    private static int findInInventory(ServerPlayer sp, ItemStack want) {
        var inv = sp.getInventory();
        for (int i = 0; i < inv.items.size(); i++) {
            if (ItemStack.isSameItemSameComponents(inv.items.get(i), want)) return i;
        }
        return -1;
    }

    /** Write the current crafting grid onto a recipe card in the player's inventory. */
    public boolean writeCard(ServerPlayer sp) {
        var level = sp.level();
        List<ItemStack> grid = new ArrayList<>(9);
        boolean any = false;
        for (int i = 0; i < 9; i++) {
            ItemStack stack = craftGrid.getItem(i);
            grid.add(stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
            any |= !stack.isEmpty();
        }
        if (!any) return false;
        CraftingInput input = CraftingInput.of(3, 3, grid);
        var recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
        if (recipe.isEmpty()) {
            sp.displayClientMessage(Component.translatable("gui.grimstorage.write_card.no_recipe").withStyle(ChatFormatting.RED), true);
            return false;
        }
        ItemStack result = recipe.get().value().assemble(input, level.registryAccess());
        var inv = sp.getInventory();
        int target = -1;
        // prefer a blank card; only overwrite an already-programmed one if no blank is found
        for (int pass = 0; pass < 2 && target < 0; pass++) {
            for (int i = 0; i < inv.items.size(); i++) {
                ItemStack stack = inv.items.get(i);
                // Pass 0 accepts only cards without recipe data; pass 1 accepts any recipe card.
                // The outer loop ends as soon as a target is found.
                if (stack.is(Registration.RECIPE_CARD.get()) && (pass == 1 || !stack.has(Registration.RECIPE_CARD_DATA.get()))) {
                    target = i;
                    break;
                }
            }
        }
        if (target < 0) {
            sp.displayClientMessage(Component.translatable("gui.grimstorage.write_card.no_card").withStyle(ChatFormatting.RED), true);
            return false;
        }
        ItemStack card = inv.items.get(target);
        // From a stack of several blank cards one is split off and programmed, and it goes into
        // the inventory or is dropped at the player's feet if there is no room. A single card is
        // programmed in place.
        if (card.getCount() > 1) {
            card.shrink(1);
            ItemStack one = new ItemStack(Registration.RECIPE_CARD.get());
            one.set(Registration.RECIPE_CARD_DATA.get(), new CardData.Recipe(grid, result));
            if (!inv.add(one)) sp.drop(one, false);
        } else {
            card.set(Registration.RECIPE_CARD_DATA.get(), new CardData.Recipe(grid, result));
        }
        sp.displayClientMessage(Component.translatable("gui.grimstorage.write_card.done", result.getHoverName()).withStyle(ChatFormatting.AQUA), true);
        level.playSound(null, sp.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8f, 1.2f);
        return true;
    }

    @Override
    public void removed(Player player) {
        // Same return path as clearGrid, without recomputing the result or broadcasting, since the
        // menu is closing.
        super.removed(player);
        if (player instanceof ServerPlayer sp) {
            // dead or disconnected players get leftovers dropped instead of placed back
            boolean lost = !sp.isAlive() || sp.hasDisconnected();
            StorageNetwork net = net();
            for (int i = 0; i < 9; i++) {
                ItemStack stack = craftGrid.removeItemNoUpdate(i);
                if (stack.isEmpty()) continue;
                if (net != null) stack.shrink((int) net.insert(stack, false));
                if (!stack.isEmpty()) {
                    if (lost) sp.drop(stack, false);
                    else sp.getInventory().placeItemBackInInventory(stack);
                }
            }
        }
    }

    /**
     * Client-side factory: no network and a validity check that always passes, so this instance
     * only shows mirrored state.
     */
    public static TerminalMenu client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        return new TerminalMenu(id, inv, null, p -> true);
    }

    @Nullable
    private StorageNetwork net() {
        return network == null ? null : network.get();
    }

    /**
     * Public access to the same nullable network as net().
     */
    @Nullable
    public StorageNetwork network() {
        return net();
    }

    /** Plan a craft without starting it and summarise steps, used and missing materials for the preview screen. */
    @Nullable
    public Payloads.Preview preview(ItemKey key, int amount) {
        StorageNetwork net = net();
        if (net == null) return null;
        CraftingPlanner.Plan plan = net.plan(key, amount);
        List<Payloads.PreviewLine> steps = new ArrayList<>();
        long crafts = 0, machineRuns = 0;
        for (var st : plan.steps()) {
            var pattern = st.pattern();
            Component source;
            if (pattern.kind() == Pattern.Kind.CRAFTING) {
                source = Registration.ASSEMBLER.get().getName();
                crafts += st.times();
            } else {
                // name the first still-linked machine and count the linked ones
                Component first = null;
                int count = 0;
                for (var link : pattern.machines()) {
                    if (link.linkRemoved()) continue;
                    count++;
                    if (first == null) first = link.machineName();
                }
                // A label such as "Furnace x3" when several machines are linked, the plain machine
                // name for one, and a generic label for none.
                source = first == null ? Component.translatable("gui.grimstorage.jobs.machine")
                    : count > 1 ? first.copy().append(" x" + count) : first;
                machineRuns += (st.times() + Math.max(1, count) - 1L) / Math.max(1, count);
            }
            if (pattern.primaryKey() instanceof BulkKey bulk) {
                // Bulk outputs get a prefix with their name and unit, Source or mB, ahead of the
                // producing block.
                source = bulk.name().copy().append(" (" + (bulk.kind() == BulkKind.SOURCE ? "Source" : "mB") + ") · ").append(source);
            }
            // The shown amount is runs times the pattern's output per run.
            steps.add(new Payloads.PreviewLine(pattern.icon(), st.times() * pattern.primaryAmount(), source));
        }
        Collections.reverse(steps);
        List<Payloads.PreviewLine> used = new ArrayList<>();
        plan.used().forEach((k, c) -> used.add(new Payloads.PreviewLine(k.toStack(1), c, Component.empty())));
        // Used materials are listed largest amount first.
        used.sort((a, b) -> Long.compare(b.amount(), a.amount()));
        List<Payloads.PreviewLine> missing = new ArrayList<>();
        plan.missing().forEach((k, c) -> {
            missing.add(new Payloads.PreviewLine(k.toStack(1), c, Component.empty()));
            for (var hint : MissingHints.explain(net, k, player)) {
                // Hint lines carry no icon and an amount of -1, which sets them apart from the
                // missing-material rows they follow.
                missing.add(new Payloads.PreviewLine(ItemStack.EMPTY, -1, hint));
            }
        });
        plan.missingBulk().forEach((k, c) -> missing.add(new Payloads.PreviewLine(ItemStack.EMPTY,
            c, k.name().copy().append(k.kind() == BulkKind.SOURCE ? "" : " (mB)"))));
        double cps = net.craftsPerSecond();
        long seconds = (long) Math.ceil((cps > 0 ? crafts / cps : 0) + machineRuns * 10.0);
        // Each list is capped at 40 lines and the seconds are clamped to the int range before
        // packing.
        return new Payloads.Preview(containerId, amount, plan.ok(),
            limit(steps, 40), limit(used, 40), limit(missing, 40),
            (int) Math.min(Integer.MAX_VALUE, seconds));
    }

    /**
     * Returns the list itself when it fits, otherwise a copy of its first max elements.
     */
    private static <T> List<T> limit(List<T> list, int max) {
        return list.size() <= max ? list : new ArrayList<>(list.subList(0, max));
    }

    /**
     * Moves the player inventory slots to a new top y: rows 0 to 2 are 18 pixels apart and the
     * hotbar row sits at y + 58, so y = 140 places rows at 140, 158 and 176 and the hotbar at 198.
     * Because a slot's position cannot be changed in place, each moved slot is replaced by a plain
     * Slot with the same container, index and x.
     */
    public void movePlayerInventory(int y) {
        for (int i = playerStart; i < playerEnd; i++) {
            Slot old = slots.get(i);
            int row = (i - playerStart) / 9;
            int ny = row < 3 ? y + row * 18 : y + 58;
            if (old.y == ny) continue;
            Slot moved = new Slot(old.container, old.getContainerSlot(), old.x, ny);
            moved.index = old.index;
            slots.set(i, moved);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return valid.test(player);
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (network == null || !(player instanceof ServerPlayer sp)) return;
        sinceSend++;
        StorageNetwork net = net();
        long v = net == null ? -1 : net.allContentVersion();
        long e = net == null ? -1 : net.builtEpoch();
        // resend on change (at most every 4 ticks) or as a periodic keepalive
        boolean changed = v != sentVersion || e != sentEpoch;
        if ((changed && sinceSend >= 4) || sinceSend >= 100) {
            sentVersion = v;
            sentEpoch = e;
            sinceSend = 0;
            // Zeros stand in for the first two stats values when there is no network, and those
            // two go into the packet.
            long[] stats = net == null ? new long[]{0, 0} : net.stats();
            // bulk contents and per-kind stats
            List<BulkEntry> bulk = new ArrayList<>();
            long[] bulkStats = new long[BulkKind.values().length * 2];
            if (net != null) {
                for (var kind : BulkKind.values()) {
                    net.bulkContents(kind).forEach((k, amt) -> bulk.add(new BulkEntry(k, amt)));
                    long[] st = net.bulkStats(kind);
                    // Each kind's two stats values fill its pair of slots in bulkStats.
                    bulkStats[kind.ordinal() * 2] = st[0];
                    bulkStats[kind.ordinal() * 2 + 1] = st[1];
                }
            }
            PacketDistributor.sendToPlayer(sp, new Payloads.TerminalContents(containerId, net != null,
                stats[0], stats[1], snapshot(net), bulk, bulkStats));
        }
        if (++sinceJobs >= 10) {
            sinceJobs = 0;
            List<Payloads.JobView> jobs = jobViews(net);
            // Non-empty job lists are sent every 10 calls; after the list becomes empty, one empty
            // packet clears the client and then nothing more is sent until jobs appear.
            if (!jobs.isEmpty() || sentJobs) {
                sentJobs = !jobs.isEmpty();
                PacketDistributor.sendToPlayer(sp, new Payloads.TerminalJobs(containerId, jobs));
            }
        }
    }

    /** Builds the views of the network's crafting jobs. */
    public static List<Payloads.JobView> jobViews(@Nullable StorageNetwork net) {
        List<Payloads.JobView> jobs = new ArrayList<>();
        if (net == null) return jobs;
        for (CraftingJob job : net.jobs()) {
            List<Payloads.StepView> steps = new ArrayList<>();
            for (var st : job.steps()) {
                var pattern = st.pattern();
                if (pattern == null) {
                    steps.add(new Payloads.StepView(job.target().toStack(1), false,
                        st.total(), st.finished(), st.inMachines(),
                        Component.translatable("gui.grimstorage.job.recipe_missing")));
                    continue;
                }
                boolean machine = pattern.kind() == Pattern.Kind.PROCESSING;
                Component source;
                if (!machine) source = Registration.ASSEMBLER.get().getName();
                else {
                    Component first = null;
                    int count = 0;
                    for (var link : pattern.machines()) {
                        if (link.linkRemoved()) continue;
                        count++;
                        if (first == null) first = link.machineName();
                    }
                    source = first == null ? Component.translatable("gui.grimstorage.jobs.machine")
                        : count > 1 ? first.copy().append(" x" + count) : first;
                }
                if (pattern.primaryKey() instanceof BulkKey bulk) {
                    source = bulk.name().copy().append(" · ").append(source);
                }
                steps.add(new Payloads.StepView(pattern.icon(), machine,
                    st.total(), st.finished(), st.inMachines(), source));
            }
            jobs.add(new Payloads.JobView(new Payloads.JobInfo(job.id(), job.target().toStack(1), job.amount(),
                job.status(), job.progress(), job.source(), job.priority(), job.paused()), steps));
        }
        return jobs;
    }

    /**
     * Stored items come first, flagged craftable if they are also in the craftable set; each match
     * is removed from the set, so what remains is craftable but not stored and is added with count
     * 0. learned is true only for craftable keys absent from explicitCraftables.
     */
    private static List<Entry> snapshot(@Nullable StorageNetwork net) {
        List<Entry> out = new ArrayList<>();
        if (net == null) return out;
        Set<ItemKey> craftable = new HashSet<>(net.craftables());
        Set<ItemKey> explicit = net.explicitCraftables();
        for (var e : net.contents().entrySet()) {
            boolean c = craftable.remove(e.getKey());
            out.add(new Entry(e.getKey(), e.getValue(), c, c && !explicit.contains(e.getKey()), net.lastAdded(e.getKey())));
        }
        for (ItemKey k : craftable) out.add(new Entry(k, 0, true, !explicit.contains(k)));
        return out;
    }

    /**
     * Extract actions need a key and, apart from the to-inventory action, an empty or compatible
     * cursor; insert actions use whatever is carried.
     */
    public void handleClick(ServerPlayer sp, @Nullable ItemKey key, int action) {
        StorageNetwork net = net();
        if (net == null) return;
        ItemStack carried = getCarried();
        switch (action) {
            case EXTRACT_STACK, EXTRACT_HALF -> {
                if (key == null || !carried.isEmpty()) return;
                // Capped at one max stack and at what the network holds; HALF rounds up, so 64
                // becomes 32 and 5 becomes 3.
                long want = Math.min(key.maxStackSize(), net.count(key));
                if (action == EXTRACT_HALF) want = (want + 1) / 2;
                long got = net.extract(key, want, false);
                if (got > 0) setCarried(key.toStack((int) got));
            }
            case INSERT_ALL -> {
                if (!carried.isEmpty()) {
                    carried.shrink((int) net.insert(carried, false));
                    setCarried(carried);
                }
            }
            case INSERT_ONE -> {
                // Inserts one unit by key and takes it off the cursor only if the network accepted
                // it.
                if (!carried.isEmpty() && net.insert(ItemKey.of(carried), 1, false) == 1) {
                    carried.shrink(1);
                    setCarried(carried);
                }
            }
            case EXTRACT_ONE -> {
                // Allowed only with an empty cursor or one holding the same item below its max
                // stack size.
                if (key == null || !(carried.isEmpty() || (key.matches(carried) && carried.getCount() < carried.getMaxStackSize())))
                    return;
                if (net.extract(key, 1, false) == 1) {
                    setCarried(carried.isEmpty() ? key.toStack(1) : carried.copyWithCount(carried.getCount() + 1));
                }
            }
            case EXTRACT_TO_INVENTORY -> {
                if (key == null) return;
                long got = net.extract(key, Math.min(key.maxStackSize(), net.count(key)), false);
                if (got > 0) {
                    ItemStack stack = key.toStack((int) got);
                    // Inventory.add shrinks the stack by what fit; any rest is handed back to the
                    // network.
                    sp.getInventory().add(stack);
                    if (!stack.isEmpty()) net.insertOrBuffer(stack);
                }
            }
        }
        broadcastChanges();
    }

    /** Bulk interaction with the carried item: fluid containers are emptied into or filled from the network; chemicals go through the compat handler. */
    public void handleBulkClick(ServerPlayer sp, BulkKind kind, @Nullable BulkKey key) {
        StorageNetwork net = net();
        ItemStack carried = getCarried();
        if (net == null || carried.isEmpty()) return;
        if (kind == BulkKind.FLUID) {
            IItemHandler playerInv = new PlayerMainInvWrapper(sp.getInventory());
            FluidActionResult result;
            if (FluidUtil.getFluidContained(carried).isPresent()) {
                // a filled container is emptied into the network
                result = FluidUtil.tryEmptyContainerAndStow(carried,
                    new NetworkFluidHandler(() -> net, () -> true, null),
                    playerInv, Integer.MAX_VALUE, sp, true);
            } else if (key != null && key.kind() == BulkKind.FLUID) {
                // an empty container is filled with the selected fluid from the network
                result = FluidUtil.tryFillContainerAndStow(carried,
                    new NetworkFluidHandler(() -> net, () -> true, key),
                    playerInv, Integer.MAX_VALUE, sp, true);
            } else return;
            if (result.isSuccess()) setCarried(result.getResult());
        } else if (kind == BulkKind.CHEMICAL && Compat.chemicals() != null) {
            setCarried(Compat.chemicals().click(sp, net, carried, key).copy());
        }
        broadcastChanges();
    }

    /** Experience: 0/1 = withdraw 1/10 levels' worth of points, 2 = deposit all points. */
    public void handleXp(ServerPlayer sp, int action) {
        StorageNetwork net = network();
        if (net == null) return;
        if (action == 2) {
            long have = Experience.points(sp);
            long added = net.insertBulk(Experience.KEY, have, false);
            if (added > 0) {
                Experience.setPoints(sp, have - added);
                sp.level().playSound(null, sp.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.4f, 0.8f);
            }
        } else if (action == 0 || action == 1) {
            long want = Experience.pointsToGain(sp, action == 0 ? 1 : 10);
            long got = net.extractBulk(Experience.KEY, Math.max(0, want), false);
            if (got > 0) {
                Experience.setPoints(sp, Experience.points(sp) + got);
                sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.2f);
            }
        }
        broadcastChanges();
    }

    /**
     * A job needs both a free network-wide slot and a free slot under the player's own cap, keyed
     * by profile name. Amounts are clamped to 1,000,000. On failure the chat message lists at most
     * six missing entries, item and bulk together, because both loops share the shown counter,
     * with hints under missing items.
     */
    public void handleCraft(ServerPlayer sp, ItemKey key, int amount) {
        StorageNetwork net = net();
        if (net == null || amount <= 0) return;
        if (!net.canStartJob()) {
            sp.displayClientMessage(Component.translatable("message.grimstorage.craft.busy")
                .withStyle(ChatFormatting.RED), false);
            return;
        }
        // per-player job cap
        if (!net.canStartJob(sp.getGameProfile().getName())) {
            sp.displayClientMessage(Component.translatable(
                "message.grimstorage.craft.your_limit", ServerConfig.maxJobsPerPlayer()
            ).withStyle(ChatFormatting.RED), false);
            return;
        }
        amount = Math.min(amount, 1_000_000);
        CraftingPlanner.Plan plan = net.request(key, amount, sp.getGameProfile().getName());
        if (plan.ok()) {
            sp.displayClientMessage(Component.translatable("message.grimstorage.craft.started",
                Fmt.big(amount), key.stack().getHoverName()).withStyle(ChatFormatting.AQUA), true);
        } else {
            var msg = Component.translatable(
                    plan.loop() ? "message.grimstorage.craft.loop" : "message.grimstorage.craft.missing",
                    key.stack().getHoverName())
                .withStyle(ChatFormatting.RED);
            int shown = 0;
            for (var m : plan.missing().entrySet()) {
                if (shown++ >= 6) break;
                msg.append(Component.literal("\n  " + Fmt.big(m.getValue()) + "x ").withStyle(ChatFormatting.GRAY))
                    .append(m.getKey().stack().getHoverName().copy().withStyle(ChatFormatting.GRAY));
                for (var hint : MissingHints.explain(net, m.getKey(), sp)) {
                    msg.append(Component.literal("\n      ").append(hint).withStyle(ChatFormatting.DARK_GRAY));
                }
            }
            for (var m : plan.missingBulk().entrySet()) {
                if (shown++ >= 6) break;
                msg.append(Component.literal("\n  " + Fmt.big(m.getValue()) + " " + (m.getKey().kind() == BulkKind.SOURCE ? "" : "mB ")).withStyle(ChatFormatting.GRAY))
                    .append(m.getKey().name().copy().withStyle(ChatFormatting.GRAY));
            }
            sp.displayClientMessage(msg, false);
        }
    }

    /** Shift-click crafting in one go: pulls ingredients for up to about a stack of results straight from the network. */
    private boolean craftAllAtOnce(Player p) {
        StorageNetwork net = net();
        var level = p.level();
        if (net == null || !(player instanceof ServerPlayer)) return false;
        CraftingInput input = craftGrid.asCraftInput();
        var recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
        ItemStack one = craftResult.getItem(0);
        if (recipe.isEmpty() || one.isEmpty()) return false;
        for (ItemStack r : recipe.get().value().getRemainingItems(input))
            if (!r.isEmpty()) return false; // recipes with remainder items stay on the stepwise path
        int perCraft = one.getCount(), maxStack = one.getMaxStackSize();
        long room = 0;
        for (int i = playerStart; i < playerEnd; i++) {
            ItemStack s = slots.get(i).getItem();
            // Empty player slots count a full stack of room; matching stacks count what is left
            // below the max stack size.
            if (s.isEmpty()) room += maxStack;
            else if (ItemStack.isSameItemSameComponents(s, one)) room += Math.max(0, maxStack - s.getCount());
        }
        long crafts = Math.min(room / perCraft, Math.max(1, maxStack / perCraft)); // at most about one stack per click
        Map<ItemKey, Integer> need = new LinkedHashMap<>();
        for (int i = 0; i < 9; i++) {
            ItemStack in = craftGrid.getItem(i);
            ItemKey key = in.isEmpty() ? null : ItemKey.of(in);
            // Counts how many grid slots use each ingredient key; that count is the per-craft
            // need.
            if (!in.isEmpty() && key != null) need.merge(key, 1, Integer::sum);
        }
        if (need.isEmpty()) return false;
        for (var n : need.entrySet()) crafts = Math.min(crafts, net.extract(n.getKey(), crafts * n.getValue(), true) / n.getValue());
        if (crafts <= 0) return false;
        // The real extraction must return the full amount for every ingredient, otherwise crafting
        // stops with false.
        for (var n : need.entrySet())
            if (net.extract(n.getKey(), crafts * n.getValue(), false) != crafts * n.getValue()) return false;
        ItemStack made = one.copyWithCount((int) (crafts * perCraft));
        one.getItem().onCraftedBy(made, level, p);
        ItemStack rest = made.copy();
        // Results fill the player slots from the end first; anything left is placed back into the
        // inventory.
        moveItemStackTo(rest, playerStart, playerEnd, true);
        if (!rest.isEmpty()) p.getInventory().placeItemBackInInventory(rest);
        slotsChanged(craftGrid); // refresh the result slot
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        if (index == resultIndex && craftAllAtOnce(p)) return ItemStack.EMPTY;
        if (index == resultIndex) { // vanilla-style shift-click crafting, capped at one stack per click
            ItemStack stack = slot.getItem();
            ItemStack copy = stack.copy();
            if (shiftCrafted >= copy.getMaxStackSize()) return ItemStack.EMPTY;
            stack.getItem().onCraftedBy(stack, p.level(), p);
            if (!moveItemStackTo(stack, playerStart, playerEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, copy);
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
            // When nothing moved, the inventory is full, so stopping here avoids a craft with no
            // output.
            if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
            slot.onTake(p, stack);
            shiftCrafted += copy.getCount();
            return copy;
        }
        StorageNetwork net = net();
        if (index >= gridStart && index < resultIndex) {
            // grid -> network, remainder to inventory
            ItemStack stack = slot.getItem();
            if (net != null) stack.shrink((int) net.insert(stack, false));
            if (!stack.isEmpty()) moveItemStackTo(stack, playerStart, playerEnd, false);
            slot.setChanged();
            return ItemStack.EMPTY;
        }
        if (net == null) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // Without a network the stack is left in place; otherwise only what the network accepted
        // is removed.
        long moved = net.insert(stack, false);
        if (moved > 0) {
            stack.shrink((int) moved);
            slot.setChanged();
        }
        return ItemStack.EMPTY;
    }
}
