/*
 * Gives its subclasses nine ghost filter slots and saves and loads them under the "filters" key
 * through saveGhosts and loadGhosts, after the parent's own data.
 */
package com.zaltevio.grimstorage.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Shared base for blocks with nine ghost filter slots. */
public abstract class FilterBlockEntity extends NetworkBlockEntity {
    public static final int SLOTS = 9;

    /**
     * this::setChanged is handed to the container as its callback, tying filter edits to this
     * block entity's saved state.
     */
    protected final GhostContainer filters = new GhostContainer(SLOTS, false, this::setChanged);

    protected FilterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public GhostContainer filters() {
        return filters;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        saveGhosts(tag, "filters", filters.items(), registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadGhosts(tag, "filters", filters.items(), registries);
    }
}
