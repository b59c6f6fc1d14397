/*
 * Keeps the contents of every item cell and bulk cell as one saved-data object stored on the
 * overworld, keyed by cell UUID. Callers get it through get, then fetch or lazily create a cell's
 * contents; each contents object is given this storage, and changed bumps a shared version counter
 * and marks the data dirty so the next world save calls save. Bulk cells also need a remembered
 * kind, which save writes out and load uses to decode their keys.
 */
package com.zaltevio.grimstorage.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide, persisted contents of every item and bulk cell in the world. Stored
 * on the overworld.
 */
public final class CellStorage extends SavedData {

    private static final String NAME = "grimstorage_cells";
    /**
     * Static, so one counter is shared by every instance in the JVM and carries across a reload;
     * it only ever increases.
     */
    private static long version = 1;

    /**
     * Returns the counter raised by each changed call and each load, so two differing readings
     * mean something changed in between.
     */
    public static long version() {
        return version;
    }

    private final Map<UUID, CellContents<ItemKey>> cells = new HashMap<>();
    private final Map<UUID, CellContents<BulkKey>> bulk = new HashMap<>();
    private final Map<UUID, BulkKind> bulkKinds = new HashMap<>();

    public static CellStorage get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(CellStorage::new, CellStorage::load), NAME);
    }

    public CellContents<ItemKey> contents(UUID cellId) {
        // An unknown id gets an empty entry here; it stays out of the save file while its total is
        // zero.
        return cells.computeIfAbsent(cellId, id -> new CellContents<>(this));
    }

    public CellContents<BulkKey> bulk(UUID cellId) {
        return bulk.computeIfAbsent(cellId, id -> new CellContents<>(this));
    }

    /** As {@link #bulk(UUID)}, also remembering {@code kind} so it survives a save/load round trip. */
    public CellContents<BulkKey> bulk(UUID cellId, BulkKind kind) {
        // putIfAbsent keeps the first kind recorded for a cell, so a later call with another kind
        // does not replace it.
        bulkKinds.putIfAbsent(cellId, kind);
        return bulk(cellId);
    }

    /**
     * setDirty makes the next world save persist this data, while the version bump is what readers
     * of version() observe.
     */
    void changed() {
        version++;
        setDirty();
    }

    private static CellStorage load(CompoundTag tag, HolderLookup.Provider registries) {
        CellStorage storage = new CellStorage();
        ListTag list = tag.getList("cells", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag cellTag = list.getCompound(i);
            CellContents<ItemKey> contents = storage.contents(cellTag.getUUID("id"));
            ListTag items = cellTag.getList("items", Tag.TAG_COMPOUND);
            for (int j = 0; j < items.size(); j++) {
                CompoundTag entry = items.getCompound(j);
                ItemStack stack = ItemStack.parse(registries, entry.getCompound("item")).orElse(ItemStack.EMPTY);
                ItemKey key = ItemKey.of(stack);
                long count = entry.getLong("count");
                // Entries whose stack yields no key, or whose count is zero or negative, are
                // dropped instead of loaded.
                if (key != null && count > 0) contents.load(key, count);
            }
        }
        ListTag bulkList = tag.getList("bulk", Tag.TAG_COMPOUND);
        for (int i = 0; i < bulkList.size(); i++) {
            CompoundTag cellTag = bulkList.getCompound(i);
            BulkKind kind;
            try {
                // A missing or unrecognised kind name throws here, and the whole cell is skipped
                // because its keys cannot be decoded without a kind.
                kind = BulkKind.valueOf(cellTag.getString("kind"));
            }
            catch (IllegalArgumentException ignored) {
                continue;
            }
            CellContents<BulkKey> contents = storage.bulk(cellTag.getUUID("id"), kind);
            ListTag entries = cellTag.getList("entries", Tag.TAG_COMPOUND);
            for (int j = 0; j < entries.size(); j++) {
                CompoundTag entry = entries.getCompound(j);
                BulkKey key = BulkKey.load(kind, entry.getCompound("key"), registries);
                long amount = entry.getLong("amount");
                if (key != null && amount > 0) contents.load(key, amount);
            }
        }
        version++; // load() above bypasses changed(), so bump the version here
        return storage;
    }

    @Override
    public CompoundTag save(CompoundTag data, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        cells.forEach((id, contents) -> {
            // Cells with a total of zero or less are not written, so emptied cells disappear after
            // a reload.
            if (contents.total() <= 0) return;
            CompoundTag cellTag = new CompoundTag();
            cellTag.putUUID("id", id);
            ListTag items = new ListTag();
            contents.view().forEach((key, count) -> {
                CompoundTag entry = new CompoundTag();
                entry.put("item", key.stack().save(registries));
                entry.putLong("count", count);
                items.add(entry);
            });
            cellTag.put("items", items);
            list.add(cellTag);
        });
        data.put("cells", list);

        ListTag bulkList = new ListTag();
        bulk.forEach((id, contents) -> {
            BulkKind kind = bulkKinds.get(id);
            // A bulk cell opened only through bulk(UUID), with no kind remembered, is never
            // written even if it holds amounts.
            if (contents.total() <= 0 || kind == null) return;
            CompoundTag cellTag = new CompoundTag();
            cellTag.putUUID("id", id);
            cellTag.putString("kind", kind.name());
            ListTag entries = new ListTag();
            contents.view().forEach((key, amount) -> {
                CompoundTag entry = new CompoundTag();
                entry.put("key", key.save(registries));
                entry.putLong("amount", amount);
                entries.add(entry);
            });
            cellTag.put("entries", entries);
            bulkList.add(cellTag);
        });
        data.put("bulk", bulkList);
        return data;
    }
}
