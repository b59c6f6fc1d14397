/*
 * Exposes a network's fluid pool to the fluid capability, with one tank per stored fluid key plus
 * an empty trailing tank for input. Every call fetches the network afresh from the supplier. A
 * null network yields no tanks' contents, fills nothing and drains nothing. Experience fluid is
 * turned into and out of stored experience points in whole points. Draining is gated by the
 * canDrain and canDrainXp suppliers, while filling is not gated by either.
 */
package com.zaltevio.grimstorage.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * A fluid handler over a network's bulk fluid pool: one tank per stocked fluid plus one empty input
 * tank that accepts any fluid. {@code only}, when set, limits draining to that fluid.
 */
public final class NetworkFluidHandler implements IFluidHandler {

    private final Supplier<StorageNetwork> network;
    private final BooleanSupplier canDrain;
    @Nullable
    private final BulkKey only;
    // Whether stored experience may be drained as experience fluid.
    private final BooleanSupplier canDrainXp;

    public NetworkFluidHandler(Supplier<StorageNetwork> network, BooleanSupplier canDrain, @Nullable BulkKey only) {
        this(network, canDrain, only, () -> false);
    }

    public NetworkFluidHandler(Supplier<StorageNetwork> network, BooleanSupplier canDrain,
            @Nullable BulkKey only, BooleanSupplier canDrainXp) {
        this.network = network;
        this.canDrain = canDrain;
        this.only = only;
        this.canDrainXp = canDrainXp;
    }

    /**
     * Copies the key set into a list so that a tank index maps to a position. getTanks and
     * getFluidInTank each build this list fresh, so an index only stays valid while the pool's
     * keys and their order are unchanged between calls.
     */
    private List<BulkKey> keys(StorageNetwork net) {
        return net == null ? List.of() : new ArrayList<>(net.bulkContents(BulkKind.FLUID).keySet());
    }

    @Override
    public int getTanks() {
        return keys(network.get()).size() + 1; // stored tanks + a pure input tank
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        StorageNetwork net = network.get();
        List<BulkKey> keys = keys(net);
        // The index equal to keys.size() is the input tank, and it always reads as empty. Stored
        // counts above Integer.MAX_VALUE are clamped to it.
        if (tank >= 0 && tank < keys.size()) {
            return keys.get(tank).fluid((int) Math.min(Integer.MAX_VALUE, net.countBulk(keys.get(tank))));
        }
        return FluidStack.EMPTY;
    }

    public int getTankCapacity(int tank) {
        return Integer.MAX_VALUE;
    }

    public boolean isFluidValid(int tank, FluidStack stack) {
        return true;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        StorageNetwork net = network.get();
        if (net == null || resource.isEmpty()) {
            return 0;
        }
        // The fluid amount is divided by MB_PER_POINT with the remainder dropped. The reported
        // amount is the stored points times MB_PER_POINT, so any leftover millibuckets are not
        // claimed. If no points are stored, for example when the amount is below one point, the
        // fluid falls through and is stored as an ordinary fluid.
        if (Experience.isXpFluid(resource)) {
            long points = net.insertBulk(Experience.KEY, resource.getAmount() / Experience.MB_PER_POINT, action.simulate());
            if (points > 0) {
                return (int) (points * Experience.MB_PER_POINT); // report only what was actually stored
            }
        }
        return (int) net.insertBulk(BulkKey.fluid(resource), resource.getAmount(), action.simulate());
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        StorageNetwork net = network.get();
        BulkKey key = BulkKey.fluid(resource);
        // A null key, or a fluid other than the only filter, returns empty without touching
        // storage.
        if (net == null || key == null || (only != null && !only.equals(key))) {
            return FluidStack.EMPTY;
        }
        long got = canDrain.getAsBoolean() ? net.extractBulk(key, resource.getAmount(), action.simulate()) : 0;
        // The experience fallback runs only when no plain fluid came out. It is gated by
        // canDrainXp alone, so it can still succeed when canDrain is false.
        if (got <= 0 && Experience.isXpFluid(resource) && canDrainXp.getAsBoolean()) {
            long points = net.extractBulk(Experience.KEY, resource.getAmount() / Experience.MB_PER_POINT, action.simulate());
            return points <= 0 ? FluidStack.EMPTY : resource.copyWithAmount((int) (points * Experience.MB_PER_POINT));
        }
        return got <= 0 ? FluidStack.EMPTY : key.fluid((int) got);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        StorageNetwork net = network.get();
        if (net == null || !canDrain.getAsBoolean() || maxDrain <= 0) {
            return FluidStack.EMPTY;
        }
        // With no filter set, this drains the first key of the copied list. Stored experience
        // points cannot be reached through this overload.
        BulkKey key = only;
        if (key == null) {
            List<BulkKey> keys = keys(net);
            if (keys.isEmpty()) {
                return FluidStack.EMPTY;
            }
            key = keys.get(0);
        }
        long got = net.extractBulk(key, maxDrain, action.simulate());
        return got <= 0 ? FluidStack.EMPTY : key.fluid((int) got);
    }
}
