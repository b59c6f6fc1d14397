/*
 * Connects the storage network's chemical contents to Mekanism's chemical handler, for blocks and
 * for items. A port face gets a Handler whose tanks are the network chemicals that the port lists,
 * rebuilt on each call. link wraps a neighbour's handler in a capability cache and returns a
 * BulkLink, and click empties or fills the item the player is holding. The helpers stack and key
 * convert between network keys and ChemicalStacks, mapping zero amounts, missing ids and unknown
 * or empty chemical types to EMPTY or null. Transfers simulate on both sides, commit the agreed
 * amount, and return to the network whatever the receiver leaves over.
 */
package com.zaltevio.grimstorage.compat;

import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.PipePort;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import mekanism.api.Action;
import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * {@link Compat.Chemicals} over Mekanism's chemical handler. The block face answers one
 * virtual tank per chemical in the network; chemical-holding items can be emptied into or
 * filled from the network.
 */
final class MekanismCompat implements Compat.Chemicals {
    /**
     * Ports register their Handler under this sided capability, and link caches it on the
     * neighbour's side.
     */
    static final BlockCapability<IChemicalHandler, Direction> CHEMICAL_BLOCK =
            BlockCapability.createSided(
                    ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"),
                    IChemicalHandler.class);

    /**
     * An item capability with no context, read from the stack in click and chemicalIn.
     */
    static final ItemCapability<IChemicalHandler, Void> CHEMICAL_ITEM =
            ItemCapability.createVoid(
                    ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"),
                    IChemicalHandler.class);

    /**
     * Returns EMPTY for a non-positive amount, a key without an id, or an id the registry does not
     * resolve to a real chemical, so callers only need to test isEmpty.
     */
    static ChemicalStack stack(BulkKey key, long amount) {
        if (amount <= 0 || key.id() == null) return ChemicalStack.EMPTY;
        Chemical c = MekanismAPI.CHEMICAL_REGISTRY.get(key.id());
        return c == null || c.isEmptyType() ? ChemicalStack.EMPTY : new ChemicalStack(c, amount);
    }

    /**
     * The inverse of stack: an empty stack gives null, and anything else gives a chemical key
     * named by its type's registry name.
     */
    @Nullable static BulkKey key(ChemicalStack stack) {
        return stack.isEmpty() ? null : BulkKey.chemical(stack.getTypeRegistryName());
    }

    @Override
    public <T extends BlockEntity> void registerCapabilities(
            RegisterCapabilitiesEvent event, BlockEntityType<T> type,
            BiFunction<T, Direction, PipePort> port) {
        // A null port leaves that face without a chemical handler.
        event.registerBlockEntity(CHEMICAL_BLOCK, type, (blockEntity, side) -> {
            PipePort p = port.apply(blockEntity, side);
            return p == null ? null : new Handler(p);
        });
    }

    @Override
    @Nullable public BulkKey chemicalIn(ItemStack stack) {
        IChemicalHandler tank = stack.isEmpty() ? null : stack.getCapability(CHEMICAL_ITEM);
        if (tank == null) return null;
        // Tanks are scanned in index order and the first non-empty one wins, so an item holding
        // several chemicals reports only that one.
        for (int i = 0; i < tank.getChemicalTanks(); i++) {
            BulkKey k = key(tank.getChemicalInTank(i));
            if (k != null) return k;
        }
        return null;
    }

    @Override
    public Compat.BulkLink link(ServerLevel level, BlockPos pos, Direction side,
            BooleanSupplier valid, Runnable invalidated) {
        BlockCapabilityCache<IChemicalHandler, Direction> cache = BlockCapabilityCache.create(
                CHEMICAL_BLOCK, level, pos, side, valid, invalidated);
        return new Compat.BulkLink() {
            @Override
            public long pull(StorageNetwork net, long max, Predicate<BulkKey> ok) {
                IChemicalHandler h = cache.getCapability();
                // -1 signals an absent neighbour, as opposed to 0 for nothing moved.
                if (h == null) return -1;
                long moved = 0;
                // Walks the neighbour's tanks until max is reached, skipping tanks that are empty
                // or whose key ok rejects.
                for (int t = 0; t < h.getChemicalTanks(); t++) {
                    if (moved >= max) break;
                    ChemicalStack inside = h.getChemicalInTank(t);
                    BulkKey k = key(inside);
                    if (k == null || !ok.test(k)) continue;
                    // Example: with max 1000, moved 400 and a tank holding 900, the simulation
                    // asks for min(600, 900) = 600.
                    ChemicalStack can = h.extractChemical(t, Math.min(
                            max - moved, inside.getAmount()), Action.SIMULATE);
                    // The network reports how much of what the tank can give will fit, and only
                    // that amount is extracted for real.
                    long fits = can.isEmpty() ? 0 : net.insertBulk(k, can.getAmount(), true);
                    if (fits <= 0) continue;
                    ChemicalStack got = h.extractChemical(t, fits, Action.EXECUTE);
                    if (!got.isEmpty()) {
                        // moved counts what the handler actually gave, which may be less than
                        // fits.
                        net.insertBulk(k, got.getAmount(), false);
                        moved += got.getAmount();
                    }
                }
                return moved;
            }

            @Override
            public long offer(StorageNetwork net, BulkKey k, long amount, boolean simulate) {
                IChemicalHandler h = cache.getCapability();
                if (h == null) return -1;
                ChemicalStack want = stack(k, amount);
                if (want.isEmpty()) return 0;
                // accepted is the amount minus the simulated remainder; for example, offering 500
                // with 120 left over means 380 accepted.
                long accepted = amount - h.insertChemical(want, Action.SIMULATE).getAmount();
                if (simulate || accepted <= 0) return Math.max(0, accepted);
                long got = net.extractBulk(k, accepted, false);
                // The real insert uses what the network actually released, and any remainder is
                // put back, so the return value is what ended up in the neighbour.
                ChemicalStack left = h.insertChemical(stack(k, got), Action.EXECUTE);
                if (!left.isEmpty()) net.insertBulk(k, left.getAmount(), false);
                return got - left.getAmount();
            }

            @Override
            public long push(StorageNetwork net, long max, Iterable<BulkKey> candidates) {
                IChemicalHandler h = cache.getCapability();
                if (h == null) return -1;
                long moved = 0;
                // Candidates are tried in their given order, each limited by what is still left of
                // max.
                for (BulkKey k : candidates) {
                    if (moved >= max) break;
                    // The simulated network extraction caps the offer at what the network holds
                    // for this key.
                    long have = net.extractBulk(k, max - moved, true);
                    ChemicalStack offer = stack(k, have);
                    if (offer.isEmpty()) continue;
                    long accepted = have - h.insertChemical(offer, Action.SIMULATE).getAmount();
                    if (accepted <= 0) continue;
                    long got = net.extractBulk(k, accepted, false);
                    ChemicalStack left = h.insertChemical(stack(k, got), Action.EXECUTE);
                    // Putting the leftover back leaves the network short only by what the
                    // neighbour took.
                    if (!left.isEmpty()) net.insertBulk(k, left.getAmount(), false);
                    moved += got - left.getAmount();
                }
                return moved;
            }
        };
    }

    @Override
    public ItemStack click(ServerPlayer player, StorageNetwork net, ItemStack carried,
                @Nullable BulkKey key) {
        // Items without the chemical capability come back untouched.
        IChemicalHandler tank = carried.getCapability(CHEMICAL_ITEM);
        if (tank == null) return carried;
        // The first simulated extraction picks the mode: an item with any chemical inside is
        // emptied, and only an empty item is filled, and then only when a key is given.
        if (!tank.extractChemical(Long.MAX_VALUE, Action.SIMULATE).isEmpty()) {
            // The loop is bounded at 1000 rounds; each round drains one simulated stack as far as
            // the network will take it.
            for (int i = 0; i < 1_000; i++) {
                ChemicalStack inside = tank.extractChemical(Long.MAX_VALUE, Action.SIMULATE);
                if (inside.isEmpty()) break;
                BulkKey k = key(inside);
                long fits = net.insertBulk(k, inside.getAmount(), true);
                // Stops as soon as the network has no room for the current chemical, even if the
                // item holds others.
                if (fits <= 0) break;
                // copyWithAmount extracts exactly the fitting amount of that chemical type.
                ChemicalStack taken = tank.extractChemical(inside.copyWithAmount(fits), Action.EXECUTE);
                if (taken.isEmpty()) break;
                net.insertBulk(k, taken.getAmount(), false);
            }
        } else if (key != null) {
            for (int i = 0; i < 1_000; i++) {
                // Each round offers the whole network count of the key and lets the item say how
                // much it takes.
                long have = net.countBulk(key);
                ChemicalStack offer = stack(key, have);
                if (offer.isEmpty()) break;
                long accepted = have - tank.insertChemical(offer, Action.SIMULATE).getAmount();
                if (accepted <= 0) break;
                long got = net.extractBulk(key, accepted, false);
                ChemicalStack left = tank.insertChemical(stack(key, got), Action.EXECUTE);
                if (!left.isEmpty()) net.insertBulk(key, left.getAmount(), false);
                // Stops once a round moves nothing, for example when the item is full.
                if (got - left.getAmount() <= 0) break;
            }
        }
        // The same carried stack is returned in every case.
        return carried;
    }

    /** Virtual tanks over the network's chemical contents, one per key the port lists, plus
     *  one empty tank past the end. Insertion files by the stack's own type; extraction takes
     *  from the key at the tank index. */
    private static final class Handler implements IChemicalHandler {
        /**
         * The network is fetched through the port on every call, so tank contents reflect the
         * network at that moment.
         */
        private final PipePort port;

        Handler(PipePort port) { this.port = port; }

        /**
         * Keeps only the chemical keys the port lists; because the list is rebuilt on each call,
         * tank indices can shift as chemicals appear or run out.
         */
        private List<BulkKey> keys(StorageNetwork net) {
            if (net == null) return List.of();
            List<BulkKey> out = new ArrayList<>();
            for (BulkKey k : net.bulkContents(BulkKind.CHEMICAL).keySet())
                if (port.pipeLists(k)) out.add(k);
            return out;
        }

        @Override public int getChemicalTanks() {
            // The extra tank sits at index keys.size(), which getChemicalInTank and
            // extractChemical both answer as empty.
            return keys(port.network()).size() + 1;
        }

        @Override public ChemicalStack getChemicalInTank(int tank) {
            StorageNetwork net = port.network();
            List<BulkKey> keys = keys(net);
            // An out-of-range index, including the extra tank, gives EMPTY; otherwise the stack
            // carries the full network count of that key.
            return tank >= 0 && tank < keys.size()
                    ? stack(keys.get(tank), net.countBulk(keys.get(tank))) : ChemicalStack.EMPTY;
        }

        // The contents are the network; there is nothing to write back.
        public void setChemicalInTank(int tank, ChemicalStack stack) {}

        // Unbounded like the network.
        public long getChemicalTankCapacity(int tank) { return Long.MAX_VALUE; }

        /**
         * Every stack is valid for every tank, since insertChemical ignores the index.
         */
        public boolean isValid(int tank, ChemicalStack stack) { return true; }

        /**
         * The tank index is ignored and the stack is filed under its own type; input is returned
         * whole when there is no network, the stack is empty, or insertion is not allowed.
         */
        public ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action) {
            StorageNetwork net = port.network();
            BulkKey k = key(stack);
            if (net == null || k == null || !port.pipeInsert(k)) return stack;
            long in = net.insertBulk(k, stack.getAmount(), action.simulate());
            if (action.execute()) port.pipeMoved(in);
            // Example: inserting 1000 with 700 taken returns a copy holding 300, and a full take
            // returns EMPTY.
            return in >= stack.getAmount() ? ChemicalStack.EMPTY
                    : stack.copyWithAmount(stack.getAmount() - in);
        }

        @Override public ChemicalStack extractChemical(int tank, long amount, Action action) {
            StorageNetwork net = port.network();
            if (net == null) return ChemicalStack.EMPTY;
            List<BulkKey> keys = keys(net);
            // Extraction is refused unless the port allows that key to be pulled out.
            if (tank < 0 || tank >= keys.size() || !port.pipeExtract(keys.get(tank)))
                return ChemicalStack.EMPTY;
            long got = net.extractBulk(keys.get(tank), amount, action.simulate());
            // Only executed extractions are reported to the port.
            if (action.execute()) port.pipeMoved(got);
            return stack(keys.get(tank), got);
        }
    }
}
