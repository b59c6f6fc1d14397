package com.zaltevio.grimstorage.storage;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The stored contents of a single cell of one kind: keys to counts, with a running total. */
public final class CellContents<K> {

    private final CellStorage owner;
    private final LinkedHashMap<K, Long> items = new LinkedHashMap<>();
    private long total;
    private long version;

    /** Bumps on every change. */
    public long version() {
        return version;
    }

    CellContents(CellStorage owner) {
        this.owner = owner;
    }

    public long total() {
        return total;
    }

    public int types() {
        return items.size();
    }

    public long count(K key) {
        return items.getOrDefault(key, 0L);
    }

    public Map<K, Long> view() {
        return Collections.unmodifiableMap(items);
    }

    /** Adds up to {@code amount}; returns what fit under {@code capacity}. {@code simulate} changes nothing. */
    public long insert(K key, long amount, long capacity, boolean simulate) {
        long space = capacity - total;
        if (space <= 0 || amount <= 0) return 0;
        long accepted = Math.min(space, amount);
        if (!simulate) {
            items.merge(key, accepted, Long::sum);
            total += accepted;
            version++;
            owner.changed();
        }
        return accepted;
    }

    /** Removes up to {@code amount}; returns what was taken. {@code simulate} changes nothing. */
    public long extract(K key, long amount, boolean simulate) {
        long have = items.getOrDefault(key, 0L);
        long taken = Math.min(have, amount);
        if (taken <= 0) return 0;
        if (!simulate) {
            if (taken == have) items.remove(key);
            else items.put(key, have - taken);
            total -= taken;
            version++;
            owner.changed();
        }
        return taken;
    }

    /** Load-time insert that bypasses the capacity check and change tracking. */
    void load(K key, long amount) {
        items.merge(key, amount, Long::sum);
        total += amount;
    }
}
