// Stand-in for Minecraft's CommandSourceStack: only what Grim Storage and the host call.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, where: a player (its messages go to its chat) or, without an entity, the server itself. */
public class CommandSourceStack {
    @Nullable private final Entity entity;
    private final ServerLevel level;
    private final Vec3 position;

    public CommandSourceStack(@Nullable Entity entity, ServerLevel level, Vec3 position) {
        this.entity = entity;
        this.level = level;
        this.position = position;
    }

    @Nullable
    public Entity getEntity() { return entity; }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return position; }

    public String getTextName() {
        return entity instanceof Player p ? p.getName().getString() : "Server";
    }

    /** A player has its own permission level; the server has every permission. */
    public boolean hasPermission(int level) {
        return !(entity instanceof Player p) || p.hasPermissions(level);
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (entity instanceof Player p) p.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (entity instanceof Player p) p.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
