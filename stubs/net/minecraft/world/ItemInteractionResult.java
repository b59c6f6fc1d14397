// Stand-in for Minecraft's ItemInteractionResult: only what Grim Storage and the host call.
package net.minecraft.world;

/**
 * What a block's useItemOn did with the held item: PASS_TO_DEFAULT_BLOCK_INTERACTION lets the host try the
 * block's useWithoutItem next, SKIP_DEFAULT_BLOCK_INTERACTION goes straight on to the item's useOn.
 */
public enum ItemInteractionResult {
    PASS_TO_DEFAULT_BLOCK_INTERACTION, SKIP_DEFAULT_BLOCK_INTERACTION
}
