// Stand-in for Minecraft's DropExperienceBlock: only what Grim Storage calls.
package net.minecraft.world.level.block;

import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** An ore block; no experience orbs exist here. */
public class DropExperienceBlock extends Block {
    public DropExperienceBlock(IntProvider xpRange, BlockBehaviour.Properties properties) { super(properties); }
}
