/*
 * Adapts a standalone bus block to the shared BusLogic: the entity is the logic's host, supplying
 * level, position, facing from the block state, and change and removal signals, and it hands
 * ticks, filter settings, pipe transfers and saving and loading to that single logic instance.
 * Switching direction flips the logic, saves it to a tag, replaces the block with the matching
 * import or export variant (wired or wireless), and loads the tag into the new entity. Breaking
 * the block drops the upgrades the logic still holds.
 */
package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.BusBlock;
import com.zaltevio.grimstorage.menu.Menus;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.PipePort;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/** Import/Export bus: a single-block bus whose transfer logic lives in {@link BusLogic}. Its direction
 *  can be switched. */
public class BusBlockEntity extends NetworkBlockEntity implements Ticking, PipePort, BusLogic.Host, DropsContents {

    public static final int ITEMS_BIT = 0;
    /**
     * Exposes BusLogic.RESOURCES again so callers can reach it through this class.
     */
    public static final int RESOURCES = BusLogic.RESOURCES;
    private final BusLogic logic;

    /**
     * The block state chooses both the entity type and the starting export flag: an EXPORT_BUS
     * state gets the export entity type and export logic, and any other state gets the import type
     * with import logic.
     */
    public BusBlockEntity(BlockPos pos, BlockState state) { this(busType(state), pos, state, state.is(Registration.EXPORT_BUS.get())); }

    private static BlockEntityType<?> busType(BlockState s) {
        return s.is(Registration.EXPORT_BUS.get()) ? Registration.EXPORT_BUS_ENTITY.get() : Registration.IMPORT_BUS_ENTITY.get();
    }

    /**
     * Subclasses can pass their own entity type; the logic is built here with this entity as its
     * host, so it already exists when loadAdditional runs.
     */
    protected BusBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, boolean export) {
        super(type, pos, state);
        logic = new BusLogic(this, export);
    }

    public BusLogic logic() { return logic; }

    @Override public Level level() { return level; }
    @Override public BlockPos pos() { return worldPosition; }
    /**
     * Read from the block state on every call instead of being stored in the entity.
     */
    @Override public Direction facing() { return getBlockState().getValue(BusBlock.FACING); }
    /**
     * Calls the inherited setChanged directly, bypassing the override below that routes to
     * logic.changed().
     */
    @Override public void markChanged() { super.setChanged(); }
    @Override public boolean removed() { return isRemoved(); }

    /** Export <-> import. Swaps the block and carries every setting, upgrade and wireless binding into
     *  the fresh entity so nothing is lost on switch. */
    @Override
    public void switchDirection(ServerPlayer player) {
        // The swap runs only on the server; on the client, or without a level, nothing happens and
        // the menu is not reopened either.
        if (level == null || level.isClientSide) return;
        // Flipping before the save means both the saved tag and the choice of nextBlock reflect
        // the new direction.
        logic.flipDirection();
        CompoundTag tag = new CompoundTag();
        logic.save(tag, level.registryAccess());
        logic.takeUpgrades();           // detach so the old entity doesn't eject them
        // The wireless binding is read from this entity before setBlock replaces it, because
        // afterwards only the new entity is reachable at this position.
        UUID bound = this instanceof WirelessDevice w ? w.boundNetwork() : null;
        boolean wireless = this instanceof WirelessDevice;
        BlockPos pos = worldPosition;
        Level lvl = level;
        Block nextBlock = wireless
                ? (logic.isExport() ? Registration.WIRELESS_EXPORT_BUS.get() : Registration.WIRELESS_IMPORT_BUS.get())
                : (logic.isExport() ? Registration.EXPORT_BUS.get() : Registration.IMPORT_BUS.get());
        BlockState next = nextBlock.defaultBlockState().setValue(BusBlock.FACING, facing());
        // Replacing the block replaces this entity, so the new entity's logic gets the old
        // settings only through the load below.
        lvl.setBlock(pos, next, Block.UPDATE_ALL);
        // If no BusBlockEntity appears at the position, the saved settings are lost, but the bus
        // menu is still reopened.
        if (lvl.getBlockEntity(pos) instanceof BusBlockEntity fresh) {
            fresh.logic.load(tag, lvl.registryAccess());
            if (fresh instanceof WirelessDevice fw) fw.bindNetwork(bound);
            // On the new entity this call goes to its own logic.changed() through the override.
            fresh.setChanged();
        }
        // Keep the player's bus dialog open, now bound to the fresh entity.
        Menus.openBus(player, pos);
    }

    /** On a break, drop the installed upgrades. */
    @Override
    public void dropContents(Level lvl, BlockPos pos) {
        // Each stack the logic gives up is spawned at the block's centre, offset by 0.5 on every
        // axis.
        for (ItemStack st : logic.takeUpgrades())
            Containers.dropItemStack(lvl, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, st);
    }

    @Override
    public void serverTick() { logic.serverTick(); }

    public void wake() { logic.wake(); }

    public GhostContainer filters() { return logic.filters(); }
    public boolean isExport() { return logic.isExport(); }
    public boolean blacklist() { return logic.blacklist(); }
    public boolean matchComponents() { return logic.matchComponents(); }
    public int resources() { return logic.resources(); }
    public boolean moves(int bit) { return logic.moves(bit); }
    public boolean moves(BulkKind kind) { return logic.moves(kind); }
    public BusLogic.Status status() { return logic.status(); }
    public void toggleBlacklist() { logic.toggleBlacklist(); }
    public void toggleMatchComponents() { logic.toggleMatchComponents(); }
    public void toggleResource(int bit) { logic.toggleResource(bit); }

    public IItemHandler pipeItems() { return logic.pipeItems(); }
    public IFluidHandler pipeFluids() { return logic.pipeFluids(); }
    public IEnergyStorage pipeEnergy() { return logic.pipeEnergy(); }
    /**
     * Pipe insert, extract and moved-amount reports are handed to the logic unchanged, so the bus
     * settings decide what pipes may move.
     */
    @Override public boolean pipeInsert(BulkKey key) { return logic.pipeInsert(key); }
    @Override public boolean pipeExtract(BulkKey key) { return logic.pipeExtract(key); }
    @Override public void pipeMoved(long amount) { logic.pipeMoved(amount); }

    @Override @Nullable
    public StorageNetwork network() { return super.network(); }

    /**
     * Every setChanged call on this entity, including calls made from base class code, goes to the
     * logic first; markChanged is how the logic reaches the real dirty flag.
     */
    @Override
    public void setChanged() { logic.changed(); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Logic data is written into the same compound after the base fields; switchDirection uses
        // the same save and load pair to carry settings to the new entity.
        logic.save(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        logic.load(tag, registries);
    }
}
