package com.zaltevio.grimstorage.compat;

import com.zaltevio.grimstorage.GrimStorage;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.PipePort;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Facade over the optional resource compats. Each compat reads a foreign mod API, so each
 * lives in its own file under this package and is instantiated lazily, only once its mod is
 * loaded; with the mod absent, or its API failing to load, this facade reports null.
 */
public final class Compat {
    /** A link to the capability on one side of a neighbouring block. Methods return the amount
     *  handled, or -1 when the capability is not present. */
    public interface BulkLink {
        /** Deposit up to max from the neighbor into the network; keys "ok" rejects are
         *  left in place. */
        long pull(StorageNetwork net, long max, Predicate<BulkKey> ok);

        /** Fill the neighbor from the network, candidates in order. */
        long push(StorageNetwork net, long max, Iterable<BulkKey> candidates);

        /** Insert one key's amount into the neighbor. A simulated offer reports what would be
         *  accepted without committing anything. */
        long offer(StorageNetwork net, BulkKey key, long amount, boolean simulate);
    }

    /**
     * Mekanism chemical transfer. Mekanism's chemical types are touched only inside the
     * implementing class, once the mod is loaded.
     */
    public interface Chemicals {
        <T extends BlockEntity> void registerCapabilities(RegisterCapabilitiesEvent event,
                BlockEntityType<T> type, BiFunction<T, Direction, PipePort> port);
        BulkLink link(ServerLevel level, BlockPos pos, Direction side, BooleanSupplier valid,
                Runnable invalidated);
        /** The network key of the first chemical an item holds, or null when it carries none. */
        @Nullable BulkKey chemicalIn(ItemStack stack);
        /** Chemical item clicks: a cursor item holding any chemical is emptied into the
         *  network, otherwise it is filled from the network with {@code key} if one is given. */
        ItemStack click(ServerPlayer player, StorageNetwork net, ItemStack carried,
                @Nullable BulkKey key);
    }

    private static Chemicals chemicals;
    private static Source source;
    private static boolean resolved;

    private Compat() {}

    private static void resolve() {
        if (resolved) return;
        resolved = true;
        if (ModList.get().isLoaded("mekanism")) {
            try {
                chemicals = new MekanismCompat();
                GrimStorage.LOGGER.info("Mekanism found: chemical storage enabled");
            } catch (Throwable t) {
                GrimStorage.LOGGER.error(
                        "Mekanism found but its chemical API could not be loaded; "
                                + "chemical storage disabled", t);
            }
        }
        if (ModList.get().isLoaded("ars_nouveau")) {
            try {
                source = new ArsCompat();
                GrimStorage.LOGGER.info("Ars Nouveau found: Source storage enabled");
            } catch (Throwable t) {
                GrimStorage.LOGGER.error(
                        "Ars Nouveau found but its Source API could not be loaded; "
                                + "Source storage disabled", t);
            }
        }
    }

    @Nullable public static Chemicals chemicals() { resolve(); return chemicals; }
    @Nullable public static Source source() { resolve(); return source; }

    /** Ars Nouveau Source transfer. */
    public interface Source {
        <T extends BlockEntity> void registerCapabilities(RegisterCapabilitiesEvent event,
                BlockEntityType<T> type, BiFunction<T, Direction, PipePort> port);
        BulkLink link(ServerLevel level, BlockPos pos, Direction side, BooleanSupplier valid,
                Runnable invalidated);
    }
}
