/*
 * Bridges the storage network's single Source amount and the Ars Nouveau Source capability, in
 * both directions. registerCapabilities wraps each port that the supplied function returns in a
 * Cap, so outside Source blocks see the network's pool through that face. link builds a capability
 * cache on a neighbour's side and returns a BulkLink whose pull, push and offer move Source
 * between that neighbour and a given network. Transfers simulate on both ends before committing,
 * and whatever the neighbour refuses is put back into the network. Amounts are clamped to int
 * range because the Source API counts in ints while the network counts in longs.
 */
package com.zaltevio.grimstorage.compat;

import com.hollingsworth.arsnouveau.api.source.ISourceCap;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.PipePort;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * {@link Compat.Source} for Ars Nouveau Source — a single amount rather than a registry of
 * types, so one {@link BulkKey#flat(BulkKind) Source key} stands in for all of it. Only the
 * block side is handled: a port exposes the network's Source pool, and a link moves Source
 * between the network and a neighbouring Source holder.
 */
final class ArsCompat implements Compat.Source {
    /**
     * A sided block capability looked up by its Ars Nouveau id; both the port registration and the
     * neighbour cache in link use it.
     */
    static final BlockCapability<ISourceCap, Direction> SOURCE =
            BlockCapability.createSided(
                    ResourceLocation.fromNamespaceAndPath("ars_nouveau", "source"),
                    ISourceCap.class);

    /**
     * pull, push and offer all read and write the network under this one key.
     */
    private static final BulkKey KEY = BulkKey.flat(BulkKind.SOURCE);

    @Override
    public <T extends BlockEntity> void registerCapabilities(
            RegisterCapabilitiesEvent event, BlockEntityType<T> type,
            BiFunction<T, Direction, PipePort> port) {
        // A null port leaves this face without the capability, so the lookup answers null for that
        // side.
        event.registerBlockEntity(SOURCE, type, (blockEntity, side) -> {
            PipePort p = port.apply(blockEntity, side);
            return p == null ? null : new Cap(p);
        });
    }

    @Override
    public Compat.BulkLink link(ServerLevel level, BlockPos pos, Direction side,
            BooleanSupplier valid, Runnable invalidated) {
        BlockCapabilityCache<ISourceCap, Direction> cache = BlockCapabilityCache.create(
                SOURCE, level, pos, side, valid, invalidated);
        return new Compat.BulkLink() {
            @Override
            public long pull(StorageNetwork net, long max, Predicate<BulkKey> ok) {
                // A missing capability returns -1, so the caller can tell an absent neighbour from
                // one that had nothing to move.
                ISourceCap cap = cache.getCapability();
                if (cap == null) return -1;
                if (!ok.test(KEY)) return 0;
                // Example: max 5000 and a neighbour holding 1200 give want 1200; a max above
                // Integer.MAX_VALUE is capped first so the cast cannot wrap.
                int want = (int) Math.min(Math.min(max, Integer.MAX_VALUE), cap.getSource());
                int can = want <= 0 ? 0 : cap.extractSource(want, true);
                // The network is simulated with what the neighbour says it can give, so the real
                // extraction below asks only for what will fit.
                long fits = can <= 0 ? 0 : net.insertBulk(KEY, can, true);
                if (fits <= 0) return 0;
                int got = cap.extractSource((int) fits, false);
                // Whatever the extraction actually yielded is inserted and returned, even when it
                // is less than fits.
                net.insertBulk(KEY, got, false);
                return got;
            }

            @Override
            public long offer(StorageNetwork net, BulkKey key, long amount, boolean simulate) {
                ISourceCap cap = cache.getCapability();
                if (cap == null) return -1;
                // Free space is worked out as capacity minus stored, floored at zero.
                int room = Math.max(0, cap.getSourceCapacity() - cap.getSource());
                int accepted = room <= 0 ? 0 : cap.receiveSource(
                        (int) Math.min(Math.min(amount, room), Integer.MAX_VALUE), true);
                // A simulated offer stops here, having touched the neighbour only in simulation.
                if (simulate || accepted <= 0) return Math.max(0, accepted);
                long got = net.extractBulk(KEY, accepted, false);
                int in = cap.receiveSource((int) got, false);
                // If the neighbour takes less than was pulled out, the difference goes back to the
                // network; for example, got 300 and in 250 return 50.
                if (in < got) net.insertBulk(KEY, got - in, false);
                return in;
            }

            @Override
            public long push(StorageNetwork net, long max, Iterable<BulkKey> candidates) {
                ISourceCap cap = cache.getCapability();
                if (cap == null) return -1;
                boolean listed = false;
                // Only membership of the Source key matters here, so the order of the candidates
                // has no effect.
                for (BulkKey k : candidates) listed |= KEY.equals(k);
                if (!listed) return 0;
                // A simulated extraction tells how much the network can give before anything is
                // committed.
                long have = net.extractBulk(KEY, Math.min(max, Integer.MAX_VALUE), true);
                int room = Math.max(0, cap.getSourceCapacity() - cap.getSource());
                int accepted = have <= 0 || room <= 0 ? 0
                        : cap.receiveSource((int) Math.min(have, room), true);
                if (accepted <= 0) return 0;
                long got = net.extractBulk(KEY, accepted, false);
                int in = cap.receiveSource((int) got, false);
                if (in < got) net.insertBulk(KEY, got - in, false);
                return in;
            }
        };
    }

    /** The network's Source pool presented through one port (see class doc). */
    private static final class Cap implements ISourceCap {
        /**
         * The network is fetched through the port on every call, so answers follow whatever
         * network the port reports at that moment.
         */
        private final PipePort port;

        Cap(PipePort port) { this.port = port; }

        private long stored() {
            StorageNetwork net = port.network();
            // With no network the port reads as empty, with zero stored and zero capacity.
            return net == null ? 0 : net.countBulk(KEY);
        }

        private long capacity() {
            StorageNetwork net = port.network();
            // Capacity is the second entry of the network's Source stats array.
            return net == null ? 0 : net.bulkStats(BulkKind.SOURCE)[1];
        }

        public boolean canAcceptSource(int amount) {
            // Needs insertion of Source to be allowed on the port and enough free room for the
            // whole amount.
            return port.pipeInsert(KEY) && capacity() - stored() >= amount;
        }

        public boolean canProvideSource(int amount) {
            return port.pipeExtract(KEY) && stored() >= amount;
        }

        /**
         * No per-call limit when the direction is allowed, and zero when it is not.
         */
        public int getMaxExtract() { return port.pipeExtract(KEY) ? Integer.MAX_VALUE : 0; }
        public int getMaxReceive() { return port.pipeInsert(KEY) ? Integer.MAX_VALUE : 0; }
        @Override
        public int getSource() { return (int) Math.min(Integer.MAX_VALUE, stored()); }
        @Override
        public int getSourceCapacity() { return (int) Math.min(Integer.MAX_VALUE, capacity()); }
        // Source is shared through the network, not stored on this machine; it is filled and
        // emptied through receive/extract, and there is nothing local to set.
        public void setSource(int source) {}
        public void setMaxSource(int max) {}

        @Override
        public int receiveSource(int amount, boolean simulate) {
            StorageNetwork net = port.network();
            int in = net == null || !port.pipeInsert(KEY) ? 0
                    : (int) net.insertBulk(KEY, amount, simulate);
            // Only committed transfers are reported to the port, so simulations do not count as
            // movement.
            if (!simulate) port.pipeMoved(in);
            return in;
        }

        @Override
        public int extractSource(int amount, boolean simulate) {
            StorageNetwork net = port.network();
            int got = net == null || !port.pipeExtract(KEY) ? 0
                    : (int) net.extractBulk(KEY, amount, simulate);
            // As with receiving, only a real extraction is reported through pipeMoved.
            if (!simulate) port.pipeMoved(got);
            return got;
        }
    }
}
