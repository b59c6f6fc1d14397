// Stand-in for Minecraft's PlayerList: only what Grim Storage and the host call.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Each player's NeoForge persistent data, saved when they leave and loaded when they join again. */
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Host: the player is online, with their saved data (and remembered in the profile cache). */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag data = saved.getOrDefault(player.getUUID(), new CompoundTag());
        for (String key : data.getAllKeys()) player.getPersistentData().put(key, data.get(key));
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
    }

    /** Host: the player leaves (disconnected first, then an open menu closes); their data is saved. */
    public void remove(ServerPlayer player) {
        player.disconnect();
        player.closeContainer();
        players.remove(player);
        saved.put(player.getUUID(), player.getPersistentData().copy());
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }
}
