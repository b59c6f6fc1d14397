/*
 * Exposes a storage network's energy through the NeoForge IEnergyStorage interface, looking the
 * network up from the supplier on every call so that a missing network reads as zero for every
 * amount. Inserts, extracts and counts all go to the network's single flat ENERGY bulk entry.
 * Extraction also needs canExtract to return true at the moment of the call. Amounts wider than an
 * int are clamped to Integer.MAX_VALUE.
 */
package com.zaltevio.grimstorage.storage;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A network's stored energy as an {@link IEnergyStorage}. Extraction is allowed only while
 * {@code canExtract} says so.
 */
public final class NetworkEnergyStorage implements IEnergyStorage {

    /**
     * The one flat key shared by every energy call, so all inserts, extracts and counts hit the
     * same bulk entry.
     */
    private static final BulkKey KEY = BulkKey.flat(BulkKind.ENERGY);

    private final Supplier<StorageNetwork> network;
    private final BooleanSupplier canExtract;

    public NetworkEnergyStorage(Supplier<StorageNetwork> network, BooleanSupplier canExtract) {
        this.network = network;
        this.canExtract = canExtract;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        StorageNetwork net = network.get();
        // The network's bulk result is cast down to int, and simulate is passed through unchanged.
        return net == null ? 0 : (int) net.insertBulk(KEY, toReceive, simulate);
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        StorageNetwork net = network.get();
        return net == null || !canExtract.getAsBoolean() ? 0 : (int) net.extractBulk(KEY, toExtract, simulate);
    }

    @Override
    public int getEnergyStored() {
        StorageNetwork net = network.get();
        // Clamped before the cast, so 3,000,000,000 stored reports 2,147,483,647 instead of
        // wrapping to a negative value.
        return net == null ? 0 : (int) Math.min(Integer.MAX_VALUE, net.countBulk(KEY));
    }

    @Override
    public int getMaxEnergyStored() {
        StorageNetwork net = network.get();
        // Element 1 of the ENERGY stats array is reported as capacity, clamped the same way as the
        // stored count.
        return net == null ? 0 : (int) Math.min(Integer.MAX_VALUE, net.bulkStats(BulkKind.ENERGY)[1]);
    }

    @Override
    public boolean canExtract() {
        return canExtract.getAsBoolean();
    }

    @Override
    public boolean canReceive() {
        // Receiving is advertised even with no network, in which case receiveEnergy just returns
        // 0.
        return true;
    }
}
