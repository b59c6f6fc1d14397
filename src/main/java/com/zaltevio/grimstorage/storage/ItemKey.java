/*
 * Wraps a one-count copy of an item stack so stacks differing only in count give equal keys,
 * hashing and comparing by item plus components; the stream codec sends a key as its stack and
 * rebuilds it through of.
 */
package com.zaltevio.grimstorage.storage;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Identity for a stack in the storage: item plus components, count ignored. */
public final class ItemKey {

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemKey> STREAM_CODEC =
            ItemStack.STREAM_CODEC.map(ItemKey::of, ItemKey::stack);

    private final ItemStack stack; // count is always 1
    /**
     * Cached once so hashCode is cheap and equals can reject most mismatches before the fuller
     * component comparison.
     */
    private final int hash;

    private ItemKey(ItemStack stack) {
        this.stack = stack;
        this.hash = ItemStack.hashItemAndComponents(stack);
    }

    public static @Nullable ItemKey of(ItemStack stack) {
        // Null or empty stacks yield null; otherwise the count-1 copy keeps later changes to the
        // caller's stack out of the key.
        return stack == null || stack.isEmpty() ? null : new ItemKey(stack.copyWithCount(1));
    }

    public ItemStack stack() {
        return stack;
    }

    /**
     * Returns a fresh copy, leaving the stored one-count stack untouched.
     */
    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    public Item item() {
        return stack.getItem();
    }

    public int maxStackSize() {
        return stack.getMaxStackSize();
    }

    public boolean matches(ItemStack other) {
        return ItemStack.isSameItemSameComponents(stack, other);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ItemKey k
                && hash == k.hash && ItemStack.isSameItemSameComponents(stack, k.stack);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        // Prints only the item, so keys that differ by components print alike.
        return stack.getItem().toString();
    }
}
