package com.zaltevio.grimstorage.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

// A block position in a specific level.
record Node(ServerLevel level, BlockPos pos) {}
