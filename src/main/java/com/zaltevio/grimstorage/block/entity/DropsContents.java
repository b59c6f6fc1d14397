package com.zaltevio.grimstorage.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Block entities whose contents drop when the block is broken. */
public interface DropsContents {
    void dropContents(Level level, BlockPos pos);
}
