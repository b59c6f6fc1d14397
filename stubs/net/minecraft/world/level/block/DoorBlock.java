// Stand-in for Minecraft's DoorBlock: only what Grim Storage calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Plain: the mod only tests for this class (the Soul Wrench leaves it alone). */
public class DoorBlock extends Block {
    public DoorBlock(BlockBehaviour.Properties properties) { super(properties); }
}
