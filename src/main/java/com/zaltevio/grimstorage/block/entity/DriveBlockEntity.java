/*
 * Keeps up to eight cell items in an item handler whose filter is isCell, which accepts storage
 * cells or bulk cells. When a slot changes on the server, a cell without an id gets a random UUID.
 * refreshStats uses that id to look up the cell's contents in the given CellStorage, through bulk
 * for bulk cells and contents for the others, and writes the total and type count back onto the
 * stack. The slots are saved, loaded and dropped together with the block.
 */
package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.item.BulkCellItem;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.item.StorageCellItem;
import com.zaltevio.grimstorage.storage.CellContents;
import com.zaltevio.grimstorage.storage.CellStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Holds eight storage cells. */
public class DriveBlockEntity extends NetworkBlockEntity implements DropsContents {
    public static final int SLOTS = 8;

    private final ItemStackHandler cells = handler(SLOTS, 1, true, DriveBlockEntity::isCell);

    public static boolean isCell(ItemStack s) {
        return s.getItem() instanceof StorageCellItem || s.getItem() instanceof BulkCellItem;
    }

    public DriveBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.DRIVE_ENTITY.get(), pos, state);
    }

    public ItemStackHandler cells() {
        return cells;
    }

    /** The stacks in all cell slots, in slot order. */
    public List<ItemStack> cellStacks() {
        List<ItemStack> out = new ArrayList<>(SLOTS);
        for (int i = 0; i < SLOTS; i++) {
            out.add(cells.getStackInSlot(i));
        }
        return out;
    }

    /** Gives a cell a UUID the first time it lands in a slot, on the server only. */
    @Override
    protected void onSlotChanged(int slot) {
        ItemStack stack = cells.getStackInSlot(slot);
        // The id is only assigned off the client, and an existing id is left alone. A cell that
        // already has one keeps pointing at the same stored contents wherever it is placed.
        if (level != null && !level.isClientSide && isCell(stack)
                && !stack.has(Registration.CELL_ID.get())) {
            stack.set(Registration.CELL_ID.get(), UUID.randomUUID());
        }
    }

    /** Copies each cell's stored total and type count onto its stack. Sets itself dirty only on change. */
    public void refreshStats(CellStorage storage) {
        boolean changed = false;
        for (int i = 0; i < SLOTS; i++) {
            ItemStack stack = cells.getStackInSlot(i);
            UUID id = stack.get(Registration.CELL_ID.get());
            // Skips empty slots and cells that have not yet been given an id.
            if (id == null) {
                continue;
            }
            // The item type chooses the lookup: BulkCellItem stacks read storage.bulk, and every
            // other cell reads storage.contents.
            CellContents<?> c = stack.getItem() instanceof BulkCellItem
                    ? storage.bulk(id) : storage.contents(id);
            var stats = new CardData.CellStats(c.total(), c.types());
            // Comparing with the stored stats keeps unchanged cells from dirtying the block on
            // each refresh. A stack with no stats yet compares against null, so it always gets
            // them.
            if (!stats.equals(stack.get(Registration.CELL_STATS.get()))) {
                stack.set(Registration.CELL_STATS.get(), stats);
                changed = true;
            }
        }
        if (changed) {
            setChanged();
        }
    }

    @Override
    public void dropContents(Level level, BlockPos pos) {
        drop(level, pos, cells);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The slots are stored under "cells" after the parent's data, and loadAdditional reads the
        // same key back.
        tag.put("cells", cells.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        cells.deserializeNBT(registries, tag.getCompound("cells"));
    }
}
