package com.zaltevio.grimstorage.storage;

import com.zaltevio.grimstorage.BalanceConfig;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Rarity;

/** A storage component's size tier, shared by item cells and bulk cells. */
public enum CellTier {
    COPPER("storage_cell_4k", 4096),
    GOLD("storage_cell_64k", 65536),
    DIAMOND("storage_cell_1m", 1_048_576),
    NETHERITE("storage_cell_64m", 67_108_864),
    /** The endgame tier, with a fixed capacity not taken from config. */
    SINGULARITY("singularity_cell", 2_305_843_009_213_693_951L);

    private final String id;
    private final long capacity;

    CellTier(String id, long capacity) {
        this.id = id;
        this.capacity = capacity;
    }

    /** Registry path of this tier's item cell. */
    public String id() {
        return id;
    }

    /** Singularity's fixed size, else the configured item capacity for this tier. */
    public long capacity() {
        return singular() ? capacity : BalanceConfig.itemCapacity(this);
    }

    /** True for the singularity tier. */
    public boolean singular() {
        return this == SINGULARITY;
    }

    /** Item rarity for this tier. */
    public Rarity rarity() {
        return switch (this) {
            case COPPER -> Rarity.COMMON;
            case GOLD -> Rarity.UNCOMMON;
            case DIAMOND -> Rarity.RARE;
            case NETHERITE, SINGULARITY -> Rarity.EPIC;
        };
    }

    public boolean glints() {
        return this == NETHERITE || this == SINGULARITY;
    }

    /** The tooltip's tier line — filled pips for the tier, a star for the singularity. */
    public Component tooltipLine() {
        int pips = ordinal() + 1;
        String diamonds = singular() ? "✦" : "◆".repeat(pips) + "◇".repeat(4 - pips);
        ChatFormatting color = switch (this) {
            case COPPER -> ChatFormatting.GOLD;
            case GOLD -> ChatFormatting.YELLOW;
            case DIAMOND -> ChatFormatting.AQUA;
            case NETHERITE -> ChatFormatting.RED;
            case SINGULARITY -> ChatFormatting.LIGHT_PURPLE;
        };
        return Component.translatable("tooltip.grimstorage.cell.tier", diamonds,
                Component.translatable("tier.grimstorage." + name().toLowerCase(Locale.ROOT))).withStyle(color);
    }
}
