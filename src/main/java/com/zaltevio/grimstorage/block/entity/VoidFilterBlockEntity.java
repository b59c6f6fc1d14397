package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.storage.ItemKey;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Filter block whose ghost filters mark items to be voided. See {@link FilterBlockEntity}.
 */
public class VoidFilterBlockEntity extends FilterBlockEntity {
    public VoidFilterBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.VOID_FILTER_ENTITY.get(), pos, state);
    }

    /** Whether {@code key} matches any configured ghost. */
    public boolean voids(ItemKey key) {
        for (ItemStack s : filters.items()) if (key.matches(s)) return true;
        return false;
    }
}
