/*
 * Builds translatable hints for why a key is short in a storage network, checking in turn stored
 * stacks of the same item with other components, stored items sharing a common sub-tag, amounts
 * the network reports as locked in links, and matching stacks the player carries. Each check adds
 * at most one line; if none applies, one fallback line is chosen by whether the network has any
 * patterns for the key.
 */
package com.zaltevio.grimstorage.storage;

import com.zaltevio.grimstorage.util.Fmt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * When a craft cannot start for want of an item, list the likely reasons it is short.
 */
public final class MissingHints {

    private MissingHints() {
    }

    public static List<Component> explain(StorageNetwork net, ItemKey key, @Nullable Player player) {
        List<Component> out = new ArrayList<>();
        Map<ItemKey, Long> contents = net.contents();
        // same base item, different data
        long other = 0;
        Item item = key.item();
        // Sums every entry with the same base item but a different key; e.g. seeking a plain iron
        // pickaxe with 3 damaged ones stored gives other = 3.
        for (Map.Entry<ItemKey, Long> e : contents.entrySet()) {
            if (e.getKey().item() == item && !e.getKey().equals(key)) other += e.getValue();
        }
        if (other > 0) out.add(Component.translatable("gui.grimstorage.missing.data", Fmt.big(other)));
        // other items sharing one of its common sub-tags (c:ingots/iron and the like)
        TagKey<Item> sharedTag = null;
        ItemKey lookAlike = null;
        long lookAlikes = 0;
        // Only tags in namespace c whose path contains a slash qualify, so c:ingots/iron counts
        // but c:ingots does not.
        List<TagKey<Item>> tags = key.stack().getTags().filter(t -> t.location().getNamespace().equals("c") && t.location().getPath().contains("/")).toList();
        if (!tags.isEmpty()) {
            for (Map.Entry<ItemKey, Long> e : contents.entrySet()) {
                // Entries of the sought item are skipped here since the loop above already counted
                // them.
                if (e.getKey().item() == item) continue;
                for (TagKey<Item> t : tags) {
                    if (e.getKey().stack().is(t)) {
                        lookAlikes += e.getValue();
                        // lookAlike keeps the largest single matching entry for display while
                        // lookAlikes sums them all; the break below stops an entry sharing several
                        // tags from being counted twice.
                        if (lookAlike == null || e.getValue() > contents.getOrDefault(lookAlike, 0L)) {
                            lookAlike = e.getKey();
                            sharedTag = t;
                        }
                        break;
                    }
                }
            }
        }
        if (lookAlike != null) {
            // sharedTag is non-null here because it is set together with lookAlike.
            out.add(Component.translatable("gui.grimstorage.missing.tag", Fmt.big(lookAlikes), lookAlike.stack().getHoverName(), modName(lookAlike), "#" + sharedTag.location()));
        }
        long locked = net.lockedInLinks(key);
        if (locked > 0) out.add(Component.translatable("gui.grimstorage.missing.link", Fmt.big(locked)));
        if (player != null) {
            // Reads only the main inventory list, matching item and components regardless of
            // count.
            int carried = 0;
            for (ItemStack s : player.getInventory().items) {
                if (key.matches(s)) carried += s.getCount();
            }
            if (carried > 0) out.add(Component.translatable("gui.grimstorage.missing.carried", Fmt.big(carried)));
        }
        if (out.isEmpty()) {
            // Reached only when every check above found nothing.
            out.add(Component.translatable(net.patternsFor(key).isEmpty() ? "gui.grimstorage.missing.none" : "gui.grimstorage.missing.loop"));
        }
        return out;
    }

    private static String modName(ItemKey key) {
        String ns = BuiltInRegistries.ITEM.getKey(key.item()).getNamespace();
        // Shows the mod's display name, or the raw namespace when no loaded mod has that id.
        return ModList.get().getModContainerById(ns).map(c -> c.getModInfo().getDisplayName()).orElse(ns);
    }
}
