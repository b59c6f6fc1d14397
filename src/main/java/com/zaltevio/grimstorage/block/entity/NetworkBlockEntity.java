/*
 * Shared base for block entities that belong to a storage network. On the server, loading tells
 * NetworkManager to recompute networks, and subclasses implementing WirelessDevice are added to
 * the WirelessDevices registry. Unloading and removal mark the networks dirty again and take the
 * device back out of that registry. Subclasses build their inventories through handler, whose
 * change callback saves the block entity, may mark the network dirty and then calls onSlotChanged.
 * The static helpers empty an inventory into the world and save or load lists of ghost items.
 */
package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.StorageNetwork;
import com.zaltevio.grimstorage.storage.WirelessDevices;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public abstract class NetworkBlockEntity extends BlockEntity {

    protected NetworkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server-side entities register, so client copies never enter WirelessDevices or
        // trigger a network rebuild.
        if (level != null && !level.isClientSide) {
            NetworkManager.markDirty();
            if (this instanceof WirelessDevice) WirelessDevices.add(this);
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        NetworkManager.markDirty();
        // Unregistering here and in setRemoved keeps the registry from holding entries for blocks
        // that are unloaded or destroyed.
        if (this instanceof WirelessDevice) WirelessDevices.remove(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        NetworkManager.markDirty();
        if (this instanceof WirelessDevice) WirelessDevices.remove(this);
    }

    @Nullable
    public StorageNetwork network() {
        // Gives null on the client or before a level is attached; otherwise the manager resolves
        // the network from this block's position.
        return level instanceof ServerLevel ? NetworkManager.get(level, worldPosition) : null;
    }

    /**
     * Item handler that persists via {@link #setChanged()}, and marks the network dirty on changes
     * only when {@code reshapesNetwork} is set.
     */
    protected ItemStackHandler handler(int size, int limit, boolean reshapesNetwork, Predicate<ItemStack> valid) {
        return new ItemStackHandler(size) {
            @Override protected void onContentsChanged(int slot) {
                // Runs on every change, whatever reshapesNetwork is, so the chunk is always saved
                // with the new contents.
                NetworkBlockEntity.this.setChanged();
                if (reshapesNetwork) NetworkManager.markDirty();
                onSlotChanged(slot);
            }
            // Neither the validity test nor the limit looks at the slot index, so every slot
            // shares one predicate and one limit.
            @Override public boolean isItemValid(int slot, ItemStack stack) { return valid.test(stack); }
            @Override public int getSlotLimit(int slot) { return limit; }
        };
    }

    /** Hook for subclasses to react to a slot change. */
    protected void onSlotChanged(int slot) {}

    /** Drops every stack in {@code handler} into the world at {@code pos} and empties the slots. */
    protected static void drop(Level level, BlockPos pos, ItemStackHandler handler) {
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (!s.isEmpty()) {
                // The 0.5 offsets drop the stack at the block's centre, and the copy keeps the
                // dropped entity from sharing the handler's instance.
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, s.copy());
                handler.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
    }

    /** Writes {@code ghosts} as a {@link ContainerHelper} compound under {@code key}. */
    protected static void saveGhosts(CompoundTag tag, String key, NonNullList<ItemStack> ghosts, HolderLookup.Provider registries) {
        CompoundTag inner = new CompoundTag();
        ContainerHelper.saveAllItems(inner, ghosts, registries);
        tag.put(key, inner);
    }

    /** Counterpart to {@link #saveGhosts}: fills {@code ghosts} with {@code EMPTY} then loads from {@code tag}. */
    protected static void loadGhosts(CompoundTag tag, String key, NonNullList<ItemStack> ghosts, HolderLookup.Provider registries) {
        // loadAllItems writes only the slots listed in the tag, so clearing first stops stale
        // stacks from surviving a load.
        for (int i = 0; i < ghosts.size(); i++) ghosts.set(i, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag.getCompound(key), ghosts, registries);
    }
}
