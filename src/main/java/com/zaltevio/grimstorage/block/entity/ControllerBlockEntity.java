/*
 * Holds a storage network controller's access rules (owner, trusted players keyed by UUID with a
 * display name, and an open flag), a lazily created network UUID and a server-assigned network
 * number, and persists all of them in NBT. On each server tick it creates its StorageNetwork if
 * needed, rebuilds it whenever its built epoch differs from NetworkManager.epoch(), then ticks it.
 * Network state read from NBT waits in savedState until takeSavedState hands it over and clears
 * it. Removing the entity disposes the network.
 */
package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.NetworkNumbers;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/** The network controller: owner, trust list, network id and number, and the network it ticks. */
public class ControllerBlockEntity extends NetworkBlockEntity implements Ticking {
    /**
     * Null until the first server tick creates it.
     */
    private StorageNetwork network;

    @Nullable
    private UUID owner;

    private String ownerName = "";
    private final Map<UUID, String> trusted = new LinkedHashMap<>();
    private boolean open;

    @Nullable
    private UUID networkId;

    private int networkNumber;

    /**
     * Set by loadAdditional only while the network is absent or unbuilt (builtEpoch below zero).
     */
    @Nullable
    private CompoundTag savedState;

    public ControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.CONTROLLER_ENTITY.get(), pos, state);
    }

    /**
     * Generated on first call and marked changed so the new id gets saved.
     */
    public UUID networkId() {
        if (networkId == null) {
            networkId = UUID.randomUUID();
            setChanged();
        }
        return networkId;
    }

    /**
     * Zero means unassigned; a number is only taken once the level has a server, so calls made
     * before that return 0 and keep retrying.
     */
    public int networkNumber() {
        if (networkNumber == 0 && level != null && level.getServer() != null) {
            networkNumber = NetworkNumbers.get(level.getServer()).assign();
            setChanged();
        }
        return networkNumber;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    public String ownerName() {
        return ownerName;
    }

    /**
     * An unowned controller counts as open whatever the flag says.
     */
    public boolean isOpen() {
        return open || owner == null;
    }

    public Map<UUID, String> trusted() {
        return trusted;
    }

    /** Makes the player the owner and drops them from the trusted list. */
    public void setOwner(Player player) {
        owner = player.getUUID();
        ownerName = player.getGameProfile().getName();
        trusted.remove(owner);
        setChanged();
    }

    public boolean allows(Player player) {
        return isOpen() || player.getUUID().equals(owner) || trusted.containsKey(player.getUUID())
                || player.hasPermissions(Commands.LEVEL_GAMEMASTERS);
    }

    /**
     * Unlike allows, trusted players and the open flag do not grant management; with no owner,
     * anyone can manage.
     */
    public boolean canManage(Player player) {
        return owner == null || player.getUUID().equals(owner) || player.hasPermissions(Commands.LEVEL_GAMEMASTERS);
    }

    /**
     * The owner is never stored as trusted; trusting an existing id replaces its stored name.
     */
    public void trust(UUID id, String name) {
        if (!id.equals(owner)) {
            trusted.put(id, name);
            setChanged();
        }
    }

    public void untrust(String name) {
        // Matches names ignoring case, so every entry with that name is removed; the entity is
        // marked changed even when nothing matched.
        trusted.values().removeIf(n -> n.equalsIgnoreCase(name));
        setChanged();
    }

    public void toggleOpen() {
        open = !open;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) {
            tag.putUUID("owner", owner);
            tag.putString("ownerName", ownerName);
        }
        tag.putBoolean("open", open);
        // The id is also created here, without setChanged, so every saved tag carries a networkId.
        if (networkId == null) {
            networkId = UUID.randomUUID();
        }
        tag.putUUID("networkId", networkId);
        // Zero is omitted, and getInt returns 0 for a missing key on load, so unassigned
        // round-trips as unassigned.
        if (networkNumber != 0) {
            tag.putInt("networkNumber", networkNumber);
        }
        ListTag list = new ListTag();
        trusted.forEach((id, name) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", id);
            t.putString("name", name);
            list.add(t);
        });
        tag.put("trusted", list);
        // Live state is written only once the network has been built and no loaded state is
        // pending; otherwise pending state is written back so it survives a save before the
        // network takes it.
        if (network != null && network.builtEpoch() >= 0 && savedState == null) {
            tag.put("network", network.saveState(registries));
        } else if (savedState != null) {
            tag.put("network", savedState);
        }
    }

    /** Returns the network state loaded from NBT, if any, and forgets it. */
    @Nullable
    public CompoundTag takeSavedState() {
        CompoundTag s = savedState;
        savedState = null;
        return s;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        ownerName = tag.getString("ownerName");
        open = tag.getBoolean("open");
        networkId = tag.hasUUID("networkId") ? tag.getUUID("networkId") : null;
        networkNumber = tag.getInt("networkNumber");
        // Cleared first so a reload replaces the list instead of merging into it.
        trusted.clear();
        for (Tag t : tag.getList("trusted", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            trusted.put(c.getUUID("id"), c.getString("name"));
        }
        // A network that is already built keeps its live state and ignores the loaded copy.
        if (tag.contains("network") && (network == null || network.builtEpoch() < 0)) {
            savedState = tag.getCompound("network");
        }
    }

    /** The network this controller builds itself. */
    public StorageNetwork ownNetwork() {
        return network;
    }

    @Override
    public void serverTick() {
        if (!(level instanceof ServerLevel sl)) {
            return;
        }
        if (network == null) {
            network = new StorageNetwork(this);
        }
        // Any difference from the global epoch, not only a newer one, triggers a rebuild before
        // ticking.
        if (network.builtEpoch() != NetworkManager.epoch()) {
            network.rebuild(sl);
        }
        network.tick(sl);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (network != null) {
            network.dispose();
        }
    }
}
