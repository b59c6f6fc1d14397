// Stand-in for Minecraft's ChestBlockEntity: only what Grim Storage calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A single chest's 27 slots. */
public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state, 27);
    }
}
