// Stand-in for Minecraft's MinecraftServer: only what Grim Storage and the host call.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/** The integrated server: an overworld and a nether, the players, and the recipes the loader read. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final RecipeManager recipeManager;

    public MinecraftServer(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** One server tick: every level (game time, block entity tickers), then every player (open menus). */
    public void tickServer() {
        for (ServerLevel level : levels.values()) level.tick();
        for (var player : playerList.getPlayers().toArray(new net.minecraft.server.level.ServerPlayer[0])) player.tick();
    }
}
