// Stand-in for Minecraft's BedBlock: only what Grim Storage calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Plain: the mod only tests for this class (the Soul Wrench leaves it alone). */
public class BedBlock extends Block {
    public BedBlock(BlockBehaviour.Properties properties) { super(properties); }
}
