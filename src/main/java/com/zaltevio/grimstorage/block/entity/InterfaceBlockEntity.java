/*
 * Presents the network to neighbours as an item handler, a fluid handler and an energy storage,
 * each reaching the current network through network(). Each bulk kind has an exports flag that
 * decides pipeExtract and is given to the fluid and energy views as a supplier. Item extraction is
 * driven by the nine inherited filter slots, not by these flags. The flags are saved as a byte
 * array with one byte per BulkKind, in ordinal order.
 */
package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.NetworkEnergyStorage;
import com.zaltevio.grimstorage.storage.NetworkFluidHandler;
import com.zaltevio.grimstorage.storage.PipePort;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/** Exposes the network to pipes as item, fluid and energy handlers. Inserts are always accepted;
 *  items come out through the filter slots, and each bulk kind only comes out while its exports
 *  toggle is on. */
public class InterfaceBlockEntity extends FilterBlockEntity implements PipePort {
    private final IItemHandler handler = new NetworkHandler();

    /**
     * Indexed by BulkKind ordinal.
     */
    private final boolean[] exports = new boolean[BulkKind.values().length]; // all start off

    /**
     * The lambdas read the flags on each call, so toggleExport takes effect without rebuilding
     * these objects.
     */
    private final NetworkFluidHandler fluids = new NetworkFluidHandler(
            this::network, () -> exports(BulkKind.FLUID), null, () -> exports(BulkKind.EXPERIENCE));
    private final NetworkEnergyStorage energy = new NetworkEnergyStorage(
            this::network, () -> exports(BulkKind.ENERGY));

    public InterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.INTERFACE_ENTITY.get(), pos, state);
    }

    public IItemHandler itemHandler() {
        return handler;
    }

    public NetworkFluidHandler fluidHandler() {
        return fluids;
    }

    public NetworkEnergyStorage energyStorage() {
        return energy;
    }

    public boolean exports(BulkKind kind) {
        return exports[kind.ordinal()];
    }

    // Pipes may always insert and list; extraction follows the per-kind exports toggle.
    @Override
    public boolean pipeInsert(BulkKey key) {
        return true;
    }

    @Override
    public boolean pipeExtract(BulkKey key) {
        return exports(key.kind());
    }

    @Override
    public boolean pipeLists(BulkKey key) {
        return true;
    }

    /** The item view of the network: slots 0-8 show and hand out the item in the matching filter
     *  slot, at most one stack at a time; one more slot takes inserts only. Any slot accepts inserts. */
    private final class NetworkHandler implements IItemHandler {
        @Override
        public int getSlots() {
            // Slots 0 to 8 mirror the filter slots. Slot 9 always shows empty and gives pipes
            // somewhere to insert.
            return 10;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            var net = network();
            // No network, or slot 9 and above, shows empty.
            if (net == null || slot >= SLOTS) {
                return ItemStack.EMPTY;
            }
            ItemKey key = ItemKey.of(filters.getItem(slot));
            if (key == null) {
                return ItemStack.EMPTY;
            }
            // Shows at most one stack of the network total: 500 cobblestone with a stack size of
            // 64 shows as 64.
            long n = Math.min(net.count(key), key.maxStackSize());
            return n <= 0 ? ItemStack.EMPTY : key.toStack((int) n);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            var net = network();
            if (net == null || stack.isEmpty()) {
                return stack;
            }
            // The slot number is ignored and the whole stack is offered to the network. If 40 of
            // 64 are accepted, a copy of 24 is returned, and full acceptance returns EMPTY.
            long in = net.insert(stack, simulate);
            return in >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - (int) in);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            var net = network();
            if (net == null || slot >= SLOTS || amount <= 0) {
                return ItemStack.EMPTY;
            }
            ItemKey key = ItemKey.of(filters.getItem(slot));
            if (key == null) {
                return ItemStack.EMPTY;
            }
            // Caps the request at one stack, so asking for 100 of an item that stacks to 16
            // requests 16. The exports flags play no part here.
            long got = net.extract(key, Math.min(amount, key.maxStackSize()), simulate);
            return got <= 0 ? ItemStack.EMPTY : key.toStack((int) got);
        }

        @Override
        public int getSlotLimit(int slot) {
            // A fixed 64 for every slot, whatever the network holds.
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Accepts any stack here; how much actually goes in is decided by net.insert.
            return true;
        }
    }

    public void toggleExport(BulkKind kind) {
        exports[kind.ordinal()] = !exports[kind.ordinal()];
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // One byte per kind, 1 for on and 0 for off.
        byte[] b = new byte[exports.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (exports[i] ? 1 : 0);
        }
        tag.putByteArray("exports", b);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        byte[] b = tag.getByteArray("exports");
        for (int i = 0; i < exports.length; i++) {
            // A missing key gives an empty array. Kinds beyond the saved length load as off, as do
            // zero bytes.
            exports[i] = i < b.length && b[i] != 0;
        }
    }
}
