/*
 * Checks, on the server only, whether a player may break or place network blocks. The two event
 * handlers pass through check(). check() looks up the position's network with
 * NetworkManager.getAny, so networks that are not active are guarded too. When the player is
 * refused, check() shows a red action-bar message naming the owner. A refusal cancels the event,
 * and any client-side call passes without a check.
 */
package com.zaltevio.grimstorage.storage;

import com.zaltevio.grimstorage.block.NetworkMember;
import com.zaltevio.grimstorage.block.entity.NetworkBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Gates breaking and placing network blocks on the network's access rules. */
public final class NetworkAccess {

    private NetworkAccess() {
    }

    /**
     * Returns true on the client and for positions in no network. Otherwise it returns the
     * network's allows() verdict, and on a refusal it first shows the denial message.
     */
    public static boolean check(Player player, Level level, BlockPos pos) {
        if (level.isClientSide) {
            return true;
        }
        StorageNetwork net = NetworkManager.getAny(level, pos);
        if (net != null && !net.allows(player)) {
            player.displayClientMessage(Component.translatable(
                    "message.grimstorage.access.denied", net.ownerName()).withStyle(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    // Placing a network block against an adjacent network block is cancelled when the player
    // may not use that neighbour's network.
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by anything other than a player are never checked, and neither are
        // client-side events.
        if (!(event.getEntity() instanceof Player player)
                || !(event.getLevel() instanceof Level level) || level.isClientSide) {
            return;
        }
        if (!(event.getPlacedBlock().getBlock() instanceof NetworkMember)) {
            return;
        }
        // Each of the six neighbours is checked in turn, and the first refusal cancels the
        // placement. A block touching any network the player may not use cannot be placed, even if
        // other neighbours allow it.
        for (Direction dir : Direction.values()) {
            BlockPos neighbor = event.getPos().relative(dir);
            if (level.getBlockState(neighbor).getBlock() instanceof NetworkMember) {
                if (!check(player, level, neighbor)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) {
            return;
        }
        // A position counts as a network block if either its block type or its block entity marks
        // it as one.
        boolean ours = event.getState().getBlock() instanceof NetworkMember
                || level.getBlockEntity(event.getPos()) instanceof NetworkBlockEntity;
        if (ours && !check(event.getPlayer(), level, event.getPos())) {
            event.setCanceled(true);
        }
    }
}
