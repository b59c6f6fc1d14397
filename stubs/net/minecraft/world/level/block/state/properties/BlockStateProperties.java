// Stand-in for Minecraft's BlockStateProperties: only what Grim Storage calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final BooleanProperty EXTENDED = BooleanProperty.create("extended");
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final DirectionProperty FACING = DirectionProperty.create("facing");
    public static final DirectionProperty HORIZONTAL_FACING =
            DirectionProperty.create("facing", d -> d.getStepY() == 0);

    private BlockStateProperties() {}
}
