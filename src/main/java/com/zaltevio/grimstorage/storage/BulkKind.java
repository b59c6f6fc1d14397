package com.zaltevio.grimstorage.storage;

import com.zaltevio.grimstorage.BalanceConfig;

import javax.annotation.Nullable;

import net.neoforged.fml.ModList;

/** A bulk category. The enum name is what save data persists; {@link #id()} names it in translation keys. */
public enum BulkKind {
    FLUID("fluid", null, 256_000L, 4_096_000L, 65_536_000L, 1_048_576_000L),
    CHEMICAL("chemical", "mekanism", 256_000L, 4_096_000L, 65_536_000L, 1_048_576_000L),
    ENERGY("energy", null, 16_000_000L, 256_000_000L, 4_096_000_000L, 65_536_000_000L),
    SOURCE("source", "ars_nouveau", 10_000L, 100_000L, 1_000_000L, 10_000_000L),
    EXPERIENCE("experience", null, 100_000L, 2_000_000L, 50_000_000L, 2_000_000_000L);

    public static final CellTier[] TIERS = {CellTier.COPPER, CellTier.GOLD, CellTier.DIAMOND, CellTier.NETHERITE};
    private final String id;
    private final @Nullable String requiredMod;
    private final long[] capacities;

    BulkKind(String id, @Nullable String requiredMod, long... capacities) {
        this.id = id;
        this.requiredMod = requiredMod;
        this.capacities = capacities;
    }

    public String id() {
        return id;
    }

    /** Mod that must be loaded for this kind to exist at all, or {@code null} if always present. */
    @Nullable
    public String requiredMod() {
        return requiredMod;
    }

    /** Whether this kind is present in the running game — false when its mod isn't loaded. */
    public boolean available() {
        return requiredMod == null || ModList.get().isLoaded(requiredMod);
    }

    /** Capacity for a cell of this kind at this tier, from {@link BalanceConfig}. */
    public long capacity(CellTier tier) {
        return BalanceConfig.bulkCapacity(this, tier);
    }

    /** The built-in default capacity before any config override. */
    public long defaultCapacity(CellTier tier) {
        return capacities[Math.min(tier.ordinal(), capacities.length - 1)];
    }

    /** True for bulk kinds that carry a type (a fluid or a chemical). */
    public boolean typed() {
        return this == FLUID || this == CHEMICAL;
    }
}
