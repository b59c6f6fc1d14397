/*
 * Hands out random numbers and records every number ever handed out in saved data kept on the
 * overworld, so the same number is not returned twice. get loads or creates the single instance.
 * assign draws until it finds an unused number, then marks the data dirty so that save writes the
 * whole set as an int list. load rebuilds the set from that list.
 */
package com.zaltevio.grimstorage.storage;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Assigns each network an 8-digit number that is unique for the lifetime of the world. Used
 * numbers are persisted and never freed for reuse.
 */
public final class NetworkNumbers extends SavedData {

    private static final String NAME = "grimstorage_network_numbers";
    private static final int MIN = 10_000_000;
    /**
     * nextInt(SPAN) yields 0 to 89,999,999, so adding MIN gives 10,000,000 to 99,999,999, which is
     * always eight digits.
     */
    private static final int SPAN = 90_000_000;
    private static final Random RANDOM = new Random();

    /**
     * Holds every number assigned or loaded, and nothing ever removes from it.
     */
    private final Set<Integer> used = new HashSet<>();

    public static NetworkNumbers get(MinecraftServer server) {
        // Returns the cached instance, or builds one with the constructor or with load from stored
        // data the first time it is asked for.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NetworkNumbers::new, NetworkNumbers::load), NAME);
    }

    /** A fresh, never-before-used 8-digit number. */
    public synchronized int assign() {
        int number;
        do {
            number = MIN + RANDOM.nextInt(SPAN);
        } while (!used.add(number));
        // Without this, a newly assigned number might not be written out and could be handed out
        // again after a reload.
        setDirty();
        return number;
    }

    private static NetworkNumbers load(CompoundTag tag, HolderLookup.Provider registries) {
        NetworkNumbers numbers = new NetworkNumbers();
        // A missing key gives an empty list, so data with no "numbers" entry loads as an empty
        // set.
        ListTag list = tag.getList("numbers", Tag.TAG_INT);
        for (int i = 0; i < list.size(); i++) {
            numbers.used.add(list.getInt(i));
        }
        return numbers;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Written in HashSet iteration order, which is fine because load only rebuilds a set.
        for (int number : used) {
            list.add(IntTag.valueOf(number));
        }
        tag.put("numbers", list);
        return tag;
    }
}
