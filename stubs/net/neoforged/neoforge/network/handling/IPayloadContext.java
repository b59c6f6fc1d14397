// Stand-in for NeoForge's IPayloadContext: only what Grim Storage calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Where a payload arrived: the receiving side's player (server player or the client's LocalPlayer). */
@FunctionalInterface
public interface IPayloadContext {
    Player player();
}
