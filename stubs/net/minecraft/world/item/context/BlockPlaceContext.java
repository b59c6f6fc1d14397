// Stand-in for Minecraft's BlockPlaceContext: only what Grim Storage calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** Where a block item places its block: in the clicked spot if that is air, else next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        replaceClicked = getLevel().getBlockState(super.getClickedPos()).isAir();
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }

    public boolean canPlace() { return getLevel().getBlockState(getClickedPos()).isAir(); }
}
