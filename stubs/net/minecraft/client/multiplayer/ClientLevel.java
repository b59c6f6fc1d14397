// Stand-in for Minecraft's ClientLevel: only what Grim Storage, the screens and the host call.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's view of a server level (isClientSide): it reads the server level's blocks and block entities
 * and hands out its recipes and registries; its own block changes (predictions) are dropped, as the server's
 * answer replaces them.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true);
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return server.getBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Reports success though nothing changes; Minecraft's ClientLevel applies the block
        // locally.
        return true;
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }
}
