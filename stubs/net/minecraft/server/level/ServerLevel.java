// Stand-in for Minecraft's ServerLevel: only what Grim Storage and the host call.
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A dimension of the server: its blocks (Level), its saved data, and the client level mirroring it. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private ClientLevel clientLevel;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server::registryAccess);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The client's view of this level (what the LocalPlayer of a player here sees). */
    public ClientLevel clientLevel() {
        if (clientLevel == null) clientLevel = new ClientLevel(this);
        return clientLevel;
    }

    /** One tick: game time, then the block entity tickers. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
    }
}
