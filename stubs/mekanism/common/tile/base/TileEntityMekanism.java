// Stand-in for a Mekanism machine (TileEntityMekanism and its block): what Grim Storage reaches by reflection.
package mekanism.common.tile.base;

import static mekanism.common.tile.component.config.DataType.EXTRA;
import static mekanism.common.tile.component.config.DataType.INPUT;
import static mekanism.common.tile.component.config.DataType.OUTPUT;

import java.util.Map;
import java.util.Set;

import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.component.TileComponentConfig;
import mekanism.common.tile.component.config.ConfigInfo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A machine facing north with side configs for items (input, output, extra), energy (input) and chemicals (input,
 * output); its block registers as mekanism:machine when this class loads.
 */
public class TileEntityMekanism extends BlockEntity {
    public static final Block BLOCK = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("mekanism", "machine"), new MachineBlock());
    private static final BlockEntityType<TileEntityMekanism> TYPE = new BlockEntityType<>(TileEntityMekanism::new,
            Set.of(BLOCK));

    /**
     * Every machine gets these same fixed side configs, whereas in Mekanism each machine type sets
     * up its own.
     */
    private final TileComponentConfig config = new TileComponentConfig(Map.of(
            TransmissionType.ITEM, new ConfigInfo(INPUT, OUTPUT, EXTRA),
            TransmissionType.ENERGY, new ConfigInfo(INPUT),
            TransmissionType.CHEMICAL, new ConfigInfo(INPUT, OUTPUT)));

    public TileEntityMekanism(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public TileComponentConfig getConfig() { return config; }

    /**
     * Always north here, whatever the block state; a real Mekanism machine reports the facing
     * stored in its block state.
     */
    public Direction getDirection() { return Direction.NORTH; }

    private static final class MachineBlock extends Block implements EntityBlock {
        MachineBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new TileEntityMekanism(pos, state); }
    }
}
