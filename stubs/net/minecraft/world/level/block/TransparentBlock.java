// Stand-in for Minecraft's TransparentBlock: only what Grim Storage calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A see-through full block, like glass. */
public class TransparentBlock extends Block {
    public TransparentBlock(BlockBehaviour.Properties properties) { super(properties); }
}
