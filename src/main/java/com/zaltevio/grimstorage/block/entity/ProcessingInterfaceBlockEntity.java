package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.FacingDeviceBlock;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.item.ProcessingCardItem;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.MachineLink;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Processing Interface: holds up to 9 Processing Cards and links to the machine in front of it.
 * Inputs go into the machine through the facing side; products listed as card OUTPUTS are
 * pulled back out of the machine into the network.
 */
public class ProcessingInterfaceBlockEntity extends NetworkBlockEntity implements DropsContents, MachineLink {
    public static final int SLOTS = 9;

    /**
     * Only Processing Card items are accepted into these slots.
     */
    private final ItemStackHandler cards = handler(SLOTS, 1, true,
            s -> s.getItem() instanceof ProcessingCardItem);

    public ProcessingInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.PROCESSING_INTERFACE_ENTITY.get(), pos, state);
    }

    public ItemStackHandler cardHandler() { return cards; }

    @Override public boolean linkRemoved() { return isRemoved(); }

    /** All processing-card items currently installed. */
    @Override
    public List<ItemStack> cards() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) if (!cards.getStackInSlot(i).isEmpty()) out.add(cards.getStackInSlot(i));
        return out;
    }

    /** Display name of the block in front of the interface (the machine it feeds), or null if air. */
    @Override @Nullable public Component machineName() {
        if (level == null) return null;
        BlockState st = level.getBlockState(worldPosition.relative(facing()));
        return st.isAir() ? null : st.getBlock().getName();
    }

    private Direction facing() {
        BlockState state = getBlockState();
        // A state without FACING falls back to NORTH.
        return state.hasProperty(FacingDeviceBlock.All.FACING) ? state.getValue(FacingDeviceBlock.All.FACING) : Direction.NORTH;
    }

    /** INPUTS go in through the side of the machine that faces this interface. */
    @Override @Nullable public IItemHandler machineInput() {
        if (level == null) return null;
        Direction f = facing();
        // The side passed is the machine's face toward this interface, the opposite of our facing.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, worldPosition.relative(f), f.getOpposite());
    }

    /**
     * The machine's handler used for pulling products: the side-less ({@code null}) handler first,
     * then the DOWN side, then the input side.
     */
    @Nullable private IItemHandler machineAll() {
        if (level == null) return null;
        BlockPos target = worldPosition.relative(facing());
        // A null side asks for the side-less handler. If the machine has none, DOWN is tried, then
        // the input side.
        IItemHandler all = level.getCapability(Capabilities.ItemHandler.BLOCK, target, null);
        if (all == null) all = level.getCapability(Capabilities.ItemHandler.BLOCK, target, Direction.DOWN);
        return all != null ? all : machineInput();
    }

    /** Pulls each distinct OUTPUT (across all installed cards) back out of the machine and inserts
     *  it into the network, as far as the network can take it. */
    @Override
    public void pullOutputs(StorageNetwork network) {
        IItemHandler machine = machineAll();
        if (machine == null) return;
        // A set, so an output listed on several cards is still pulled only once per slot.
        Set<ItemKey> wanted = new HashSet<>();
        for (ItemStack card : cards()) {
            CardData.Processing data = card.get(Registration.PROCESSING_CARD_DATA.get());
            if (data == null) continue;
            for (ItemStack out : data.outputs()) { ItemKey k = ItemKey.of(out); if (k != null) wanted.add(k); }
        }
        // With no OUTPUTS on any card, the machine is not touched at all.
        if (wanted.isEmpty()) return;
        for (int slot = 0; slot < machine.getSlots(); slot++) {
            ItemStack in = machine.getStackInSlot(slot);
            ItemKey key = ItemKey.of(in);
            if (key == null || !wanted.contains(key)) continue;
            // Simulate first so the real extraction below takes only what the network reports it
            // can hold. Items the network cannot take stay in the machine.
            ItemStack can = machine.extractItem(slot, in.getCount(), true); // sim
            if (can.isEmpty()) continue;
            long fits = network.insert(key, can.getCount(), true);
            if (fits <= 0) continue;
            // The amount is capped by the simulated network insert, which was asked for the
            // simulated extract count.
            ItemStack got = machine.extractItem(slot, (int) fits, false);
            if (!got.isEmpty()) {
                // The real extraction can still differ from the simulation, so insertOrBuffer is
                // used instead of a plain insert.
                network.insertOrBuffer(got);
                // The count reported is what actually left the machine, not the simulated amount.
                network.onProcessingOutput(key, got.getCount());
            }
        }
    }

    @Override public void dropContents(Level level, BlockPos pos) { drop(level, pos, cards); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("cards", cards.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        cards.deserializeNBT(registries, tag.getCompound("cards"));
    }
}
