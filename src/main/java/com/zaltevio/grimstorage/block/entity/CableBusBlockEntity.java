/*
 * Holds up to six BusLogic instances in an array indexed by Direction ordinal, one per cable side;
 * a null slot means that side has no bus. Each bus has its own SideHost, which reports that side
 * as its facing and shares this entity's level, position, network and dirty flag. Ticks and wakes
 * go to every installed bus. Switching direction only changes the cable's property for that side,
 * not the block, and saving stores each present bus under its side's name together with an export
 * flag that loading uses to rebuild it.
 */
package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.CableBlock;
import com.zaltevio.grimstorage.menu.Menus;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A cable holding up to six independently configured buses, one per side. */
public class CableBusBlockEntity extends NetworkBlockEntity implements Ticking {
    private final BusLogic[] buses = new BusLogic[6];

    public CableBusBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.CABLE_BUS_ENTITY.get(), pos, state);
    }

    @Nullable
    public BusLogic part(Direction side) { return side == null ? null : buses[side.ordinal()]; }

    public void addBus(Direction side, boolean export) {
        // Any bus already on that side is replaced, and its settings are discarded.
        buses[side.ordinal()] = new BusLogic(new SideHost(side), export);
        setChanged();
    }

    public void removeBus(Direction side) {
        // Once the slot is cleared, the side's SideHost reports removed() as true.
        buses[side.ordinal()] = null;
        setChanged();
    }

    @Override
    public void serverTick() { for (BusLogic b : buses) if (b != null) b.serverTick(); }

    public void wake() { for (BusLogic b : buses) if (b != null) b.wake(); }

    private final class SideHost implements BusLogic.Host {
        private final Direction side;
        SideHost(Direction side) { this.side = side; }
        @Override public Level level() { return CableBusBlockEntity.this.level; }
        @Override public BlockPos pos() { return CableBusBlockEntity.this.worldPosition; }
        @Override public Direction facing() { return side; }
        @Override @Nullable public StorageNetwork network() { return CableBusBlockEntity.this.network(); }
        @Override public void markChanged() { CableBusBlockEntity.this.setChanged(); }
        /**
         * A bus counts as removed when its slot is emptied, even while the cable block itself
         * still stands.
         */
        @Override public boolean removed() { return CableBusBlockEntity.this.isRemoved() || CableBusBlockEntity.this.buses[side.ordinal()] == null; }

        @Override
        public void switchDirection(ServerPlayer player) {
            // The slot is read again, so a bus that has already been removed does nothing.
            BusLogic bus = CableBusBlockEntity.this.buses[side.ordinal()];
            if (bus == null || CableBusBlockEntity.this.level == null || CableBusBlockEntity.this.level.isClientSide) return;
            bus.flipDirection();
            BlockState state = CableBusBlockEntity.this.level.getBlockState(CableBusBlockEntity.this.worldPosition);
            // Only the state property for this side changes, to EXPORT or IMPORT after the flip,
            // so this entity and all six buses stay in place.
            CableBusBlockEntity.this.level.setBlock(CableBusBlockEntity.this.worldPosition, state.setValue(
                    CableBlock.SIDES.get(side),
                    bus.isExport() ? CableBlock.Side.EXPORT
                            : CableBlock.Side.IMPORT), Block.UPDATE_ALL);
            // Capabilities at this position are invalidated so that lookups see the side's new
            // import or export role.
            CableBusBlockEntity.this.level.invalidateCapabilities(CableBusBlockEntity.this.worldPosition);
            Menus.openCableBus(player, CableBusBlockEntity.this.worldPosition, side);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        CompoundTag all = new CompoundTag();
        // Sides without a bus are left out of the tag entirely.
        for (Direction d : Direction.values()) {
            BusLogic b = buses[d.ordinal()];
            if (b == null) continue;
            CompoundTag one = new CompoundTag();
            one.putBoolean("export", b.isExport());
            b.save(one, registries);
            all.put(d.getSerializedName(), one);
        }
        tag.put("buses", all);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        CompoundTag all = tag.getCompound("buses");
        for (Direction d : Direction.values()) {
            // A missing key clears the slot, so a bus that existed before the load but is absent
            // from the saved data is not kept.
            if (!all.contains(d.getSerializedName())) { buses[d.ordinal()] = null; continue; }
            CompoundTag one = all.getCompound(d.getSerializedName());
            // The export flag is read before load because BusLogic takes the direction in its
            // constructor.
            BusLogic b = new BusLogic(new SideHost(d), one.getBoolean("export"));
            b.load(one, registries);
            buses[d.ordinal()] = b;
        }
    }
}
