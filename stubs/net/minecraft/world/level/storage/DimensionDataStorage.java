// Stand-in for Minecraft's DimensionDataStorage: only what Grim Storage and the host call.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data, by name, in memory. {@link #save} writes every entry to a tag; {@link #reload} then drops
 * the live objects, so the next {@link #computeIfAbsent} reads them back through the factory (as after a restart).
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> live = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final Supplier<HolderLookup.Provider> registries;

    public DimensionDataStorage(Supplier<HolderLookup.Provider> registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) live.put(name, data = factory.constructor().get());
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = live.get(name);
        if (data == null && saved.containsKey(name)) {
            live.put(name, data = factory.deserializer().apply(saved.get(name).copy(), registries.get()));
        }
        return (T) data;
    }

    /** Writes the changed (dirty) data to tags. */
    public void save() {
        live.forEach((name, data) -> {
            if (!data.isDirty()) return;
            saved.put(name, data.save(new CompoundTag(), registries.get()));
            data.setDirty(false);
        });
    }

    /** Host: saves, then forgets the live objects. */
    public void reload() {
        save();
        live.clear();
    }
}
