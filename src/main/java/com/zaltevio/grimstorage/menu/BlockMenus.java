/*
 * Builds the container menus for the mod's storage blocks, one nested class per block, each with a
 * server factory and a client factory. The server factory wraps the block entity's own item
 * handlers and a ContainerData whose get reads live state. The client factory builds placeholder
 * handlers and SimpleContainerData of the same sizes, so slot indices and data-slot indices match
 * on both ends. Button presses reach the block entity only through the server copy. The client
 * copy has no block entity and reads everything back from synced data slots, often packed as bit
 * flags or as value pairs.
 */
package com.zaltevio.grimstorage.menu;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.entity.AssemblerBlockEntity;
import com.zaltevio.grimstorage.block.entity.BusLogic;
import com.zaltevio.grimstorage.block.entity.ChestLinkBlockEntity;
import com.zaltevio.grimstorage.block.entity.DriveBlockEntity;
import com.zaltevio.grimstorage.block.entity.FilterBlockEntity;
import com.zaltevio.grimstorage.block.entity.GhostContainer;
import com.zaltevio.grimstorage.block.entity.InterfaceBlockEntity;
import com.zaltevio.grimstorage.block.entity.MachineBusBlockEntity;
import com.zaltevio.grimstorage.block.entity.ProcessingInterfaceBlockEntity;
import com.zaltevio.grimstorage.block.entity.RedstoneEmitterBlockEntity;
import com.zaltevio.grimstorage.block.entity.SoulInfuserBlockEntity;
import com.zaltevio.grimstorage.block.entity.StockKeeperBlockEntity;
import com.zaltevio.grimstorage.block.entity.WirelessMachineBusBlockEntity;
import com.zaltevio.grimstorage.item.ProcessingCardItem;
import com.zaltevio.grimstorage.item.RangeCardItem;
import com.zaltevio.grimstorage.item.RecipeCardItem;
import com.zaltevio.grimstorage.storage.BulkKind;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menus for block entities. Each has a server factory (given the block
 * entity) and a client factory (reading the open buffer). The client never
 * has the block entity, only placeholder inventories and the state the
 * server pushes over through data slots.
 */
public final class BlockMenus {
    /**
     * Only holds the nested menu classes and a helper, so it is never instantiated.
     */
    private BlockMenus() {
    }

    /**
     * Client placeholder handler: every slot accepts only stacks passing the given predicate and
     * holds at most one item, so client-side placement follows the same item rule the caller
     * supplies.
     */
    private static ItemStackHandler dummy(int size, Predicate<ItemStack> valid) {
        return new ItemStackHandler(size) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // The slot index is ignored, so every slot in the placeholder shares one
                // predicate.
                return valid.test(stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }
        };
    }

    /** Distance validity against the block; a client menu without a block always stays valid. */
    public abstract static class AtBlock extends GrimMenu {
        protected final ContainerLevelAccess access;
        private final Block block;

        protected AtBlock(MenuType<?> type, int id, ContainerLevelAccess access, Block block) {
            super(type, id);
            this.access = access;
            this.block = block;
        }

        @Override
        public boolean stillValid(Player player) {
            // Client menus are built with a null block and skip the check; server menus use the
            // vanilla check that the block at the access position is still this block and the
            // player is close enough to it.
            return block == null || stillValid(access, player, block);
        }
    }

    // ---- Drive ----------------------------------------------------------------------------

    public static class Drive extends AtBlock {
        public Drive(int id, Inventory inv, IItemHandler cells, ContainerLevelAccess access, Block block) {
            super(Registration.DRIVE_MENU.get(), id, access, block);
            for (int i = 0; i < DriveBlockEntity.SLOTS; i++) {
                // Four-column grid with 18-pixel spacing: slot i sits at column i % 4 and row i /
                // 4, so i = 5 lands at x = 71, y = 44.
                addSlot(new SlotItemHandler(cells, i, 53 + (i % 4) * 18, 26 + (i / 4) * 18));
            }
            // Added after the block's slots, so those slots take the lowest indices on both ends.
            addPlayerInventory(inv, 8, 84);
        }

        public static Drive server(int id, Inventory inv, DriveBlockEntity be) {
            // The server menu wraps the block entity's own handler, so moving a cell in a slot
            // changes the drive's inventory directly.
            return new Drive(id, inv, be.cells(), ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()),
                    be.getBlockState().getBlock());
        }

        public static Drive client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            // The buffer is not read. The slot count comes from the same SLOTS constant the server
            // uses, which keeps both layouts the same length.
            return new Drive(id, inv, dummy(DriveBlockEntity.SLOTS, DriveBlockEntity::isCell),
                    ContainerLevelAccess.NULL, null);
        }
    }

    // ---- Assembler ------------------------------------------------------------------------

    public static class Assembler extends AtBlock {
        public Assembler(int id, Inventory inv, IItemHandler cards, IItemHandler upgrades,
                         ContainerLevelAccess access, Block block) {
            super(Registration.ASSEMBLER_MENU.get(), id, access, block);
            for (int i = 0; i < AssemblerBlockEntity.CARD_SLOTS; i++) {
                // Three-column card grid: card i = 4 sits at x = 62, y = 35.
                addSlot(new SlotItemHandler(cards, i, 44 + (i % 3) * 18, 17 + (i / 3) * 18));
            }
            for (int i = 0; i < AssemblerBlockEntity.UPGRADE_SLOTS; i++) {
                // Two-column upgrade grid to the right of the cards: upgrade i = 3 sits at x =
                // 152, y = 44.
                addSlot(new SlotItemHandler(upgrades, i, 134 + (i % 2) * 18, 26 + (i / 2) * 18));
            }
            addPlayerInventory(inv, 8, 84);
        }

        public static Assembler server(int id, Inventory inv, AssemblerBlockEntity be) {
            return new Assembler(id, inv, be.cardHandler(), be.upgradeHandler(),
                    ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()), be.getBlockState().getBlock());
        }

        public static Assembler client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            // The placeholders accept only recipe cards and speed upgrades, one item per slot.
            return new Assembler(id, inv,
                    dummy(AssemblerBlockEntity.CARD_SLOTS, s -> s.getItem() instanceof RecipeCardItem),
                    dummy(AssemblerBlockEntity.UPGRADE_SLOTS, s -> s.is(Registration.SPEED_UPGRADE.get())),
                    ContainerLevelAccess.NULL, null);
        }
    }

    // ---- Processing interface --------------------------------------------------------------

    public static class Processing extends AtBlock {
        public Processing(int id, Inventory inv, IItemHandler cards, ContainerLevelAccess access, Block block) {
            super(Registration.PROCESSING_MENU.get(), id, access, block);
            for (int i = 0; i < ProcessingInterfaceBlockEntity.SLOTS; i++) {
                // Three-column grid starting at x = 108, so card i = 5 sits at x = 144, y = 35.
                addSlot(new SlotItemHandler(cards, i, 108 + (i % 3) * 18, 17 + (i / 3) * 18));
            }
            addPlayerInventory(inv, 8, 84);
        }

        public static Processing server(int id, Inventory inv, ProcessingInterfaceBlockEntity be) {
            return new Processing(id, inv, be.cardHandler(),
                    ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()), be.getBlockState().getBlock());
        }

        public static Processing client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            return new Processing(id, inv,
                    dummy(ProcessingInterfaceBlockEntity.SLOTS, s -> s.getItem() instanceof ProcessingCardItem),
                    ContainerLevelAccess.NULL, null);
        }
    }

    // ---- Machine bus -------------------------------------------------------------------------

    public static class MachineBus extends AtBlock {
        /**
         * LEARN is both the button id for the learn toggle and the index of the packed flag slot.
         * FUEL is only a button id, because data index 1 holds the recipe count.
         */
        public static final int LEARN = 0;
        public static final int FUEL = 1;

        /**
         * On the server this comes from the block entity, and on the client it is read from the
         * open buffer.
         */
        public final BlockPos pos;
        private final ContainerData data;
        /** Present server-side only; the client end reports flags through data slots. */
        @Nullable
        private final MachineBusBlockEntity be;
        /** Whether the wireless range-card slot exists on this menu. */
        private final boolean wireless;

        public boolean wireless() {
            return wireless;
        }

        /**
         * Slot order is cards, then the range card if present, then the player inventory.
         */
        public MachineBus(int id, Inventory inv, IItemHandler cards, @Nullable IItemHandler range, ContainerData data,
                          BlockPos pos, ContainerLevelAccess access, Block block, @Nullable MachineBusBlockEntity be) {
            super(Registration.MACHINE_BUS_MENU.get(), id, access, block);
            this.pos = pos;
            this.data = data;
            this.be = be;
            for (int i = 0; i < MachineBusBlockEntity.SLOTS; i++) {
                addSlot(new SlotItemHandler(cards, i, 8 + (i % 3) * 18, 34 + (i / 3) * 18));
            }
            // Derived from whether a range handler was supplied, on both ends alike, so the slot
            // layouts agree.
            wireless = range != null;
            if (range != null) {
                addSlot(new SlotItemHandler(range, 0, 8, 106));
            }
            // Registers the three values for syncing, so the client's SimpleContainerData receives
            // what the server's get returns.
            addDataSlots(data);
            // The player inventory moves down 12 pixels to make room when the range slot exists.
            addPlayerInventory(inv, 8, range != null ? 136 : 124);
        }

        public static MachineBus server(int id, Inventory inv, MachineBusBlockEntity be) {
            ContainerData data = new ContainerData() {
                @Override
                public int get(int index) {
                    return switch (index) {
                        // Packs two flags into one slot: bit 1 is learning and bit 2 is fueling.
                        // Learning without fueling gives 1, and both give 3.
                        case LEARN -> (be.learns() ? 1 : 0) | (be.fuels() ? 2 : 0);
                        case 1 -> be.recipeCount();
                        // Wireless status; plain buses report 0.
                        default -> be instanceof WirelessMachineBusBlockEntity w ? w.wirelessStatus() : 0;
                    };
                }

                // Writes are ignored. The client changes state only through clickMenuButton, never
                // through data slots.
                @Override
                public void set(int index, int value) {
                }

                @Override
                public int getCount() {
                    // Must equal the SimpleContainerData(3) built by the client factory.
                    return 3;
                }
            };
            // Only the wireless subclass has a range handler. Null here means no range slot and
            // wireless() false.
            IItemHandler range = be instanceof WirelessMachineBusBlockEntity w ? w.rangeHandler() : null;
            return new MachineBus(id, inv, be.cardHandler(), range, data, be.getBlockPos(),
                    ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()), be.getBlockState().getBlock(), be);
        }

        public static MachineBus client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            // Reads the position, then the flag. This order must match what the server writes when
            // opening the menu.
            BlockPos pos = buf.readBlockPos();
            boolean wireless = buf.readBoolean();
            // The server writes whether the range-card slot exists, so both ends
            // build the same slot layout.
            return new MachineBus(id, inv,
                    dummy(MachineBusBlockEntity.SLOTS, s -> s.getItem() instanceof ProcessingCardItem),
                    wireless ? dummy(1, s -> s.getItem() instanceof RangeCardItem) : null,
                    new SimpleContainerData(3), pos,
                    ContainerLevelAccess.NULL, null, null);
        }

        public boolean learns() {
            // Bit 1 of slot 0; with a stored value of 3, both learns() and fuels() are true.
            return (data.get(LEARN) & 1) != 0;
        }

        public boolean fuels() {
            return (data.get(LEARN) & 2) != 0;
        }

        public int recipes() {
            return data.get(1);
        }

        public int wirelessStatus() {
            return data.get(2);
        }

        @Override
        public boolean clickMenuButton(Player player, int id) {
            // The client copy has no block entity and refuses. On the server, any id other than
            // LEARN or FUEL still returns true without doing anything.
            if (be == null) return false;
            if (id == LEARN) {
                be.toggleLearn();
            } else if (id == FUEL) {
                be.toggleFuel();
            }
            return true;
        }
    }

    // ---- Chest link --------------------------------------------------------------------------

    /**
     * The chest link's menu carries its two buttons and its usage readout;
     * it has no inventory slots.
     */
    public static class ChestLink extends AtBlock {
        /**
         * MODE is the packed-flag index and the mode button id. FIRST is the fill-first button id
         * and also the first of four usage slots at indices 1 to 4.
         */
        public static final int MODE = 0;
        public static final int FIRST = 1;

        public final BlockPos pos;
        private final ContainerData data;
        /** Server-side only; the client end reports flags through data slots. */
        @Nullable
        private final ChestLinkBlockEntity be;

        public ChestLink(int id, Inventory inv, ContainerData data, BlockPos pos,
                         ContainerLevelAccess access, Block block, @Nullable ChestLinkBlockEntity be) {
            super(Registration.CHEST_LINK_MENU.get(), id, access, block);
            this.pos = pos;
            this.data = data;
            this.be = be;
            addDataSlots(data);
        }

        public static ChestLink server(int id, Inventory inv, ChestLinkBlockEntity be) {
            ContainerData data = new ContainerData() {
                @Override
                public int get(int index) {
                    // usage() is called on every get, once per index. The first element feeds
                    // used() and the second feeds capacity().
                    long[] u = be.usage();
                    return switch (index) {
                        // Mode occupies the low two bits, which the client masks with 3. Bit 4 is
                        // fill-first, and bit 8 is set when there is no handler. Mode 2 with
                        // fill-first and no handler gives 2 | 4 | 8 = 14.
                        case MODE -> be.mode() | (be.fillFirst() ? 4 : 0)
                                | (be.handler() == null ? 8 : 0);
                        // The long is clamped to Integer.MAX_VALUE before narrowing so large
                        // counts don't wrap: 3,000,000,000 is sent as 2,147,483,647.
                        case FIRST -> lo((int) Math.min(Integer.MAX_VALUE, u[0]));
                        case FIRST + 1 -> hi((int) Math.min(Integer.MAX_VALUE, u[0]));
                        case FIRST + 2 -> lo((int) Math.min(Integer.MAX_VALUE, u[1]));
                        // The default covers index 4, the second half of the capacity pair.
                        default -> hi((int) Math.min(Integer.MAX_VALUE, u[1]));
                    };
                }

                @Override
                public void set(int index, int value) {
                }

                @Override
                public int getCount() {
                    // One flag slot plus two value pairs.
                    return 5;
                }
            };
            return new ChestLink(id, inv, data, be.getBlockPos(),
                    ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()), be.getBlockState().getBlock(), be);
        }

        public static ChestLink client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            // Only the position is read from the buffer.
            return new ChestLink(id, inv, new SimpleContainerData(5), buf.readBlockPos(),
                    ContainerLevelAccess.NULL, null, null);
        }

        public int mode() {
            return data.get(MODE) & 3;
        }

        public boolean fillFirst() {
            return (data.get(MODE) & 4) != 0;
        }

        public boolean linked() {
            // True while bit 8 is clear, so a freshly opened client shows linked until the first
            // sync arrives.
            return (data.get(MODE) & 8) == 0;
        }

        public int used() {
            return join(data.get(FIRST), data.get(FIRST + 1));
        }

        public int capacity() {
            return join(data.get(FIRST + 2), data.get(FIRST + 3));
        }

        @Override
        public boolean clickMenuButton(Player player, int id) {
            // The client copy refuses. On the server, ids other than MODE and FIRST are accepted
            // but do nothing.
            if (be == null) return false;
            if (id == MODE) {
                be.cycleMode();
            } else if (id == FIRST) {
                be.toggleFillFirst();
            }
            return true;
        }
    }

    // ---- Redstone emitter ----------------------------------------------------------------------------------

    public static class Emitter extends AtBlock {
        /**
         * The only button id this menu accepts, and also the index of its packed flag slot.
         */
        public static final int MODE = 0;
        private final ContainerData data;
        @Nullable
        private final RedstoneEmitterBlockEntity be;

        public Emitter(int id, Inventory inv, GhostContainer filter, ContainerData data,
                       ContainerLevelAccess access, Block block, @Nullable RedstoneEmitterBlockEntity be) {
            super(Registration.EMITTER_MENU.get(), id, access, block);
            this.data = data;
            this.be = be;
            // A single ghost slot holding the item the emitter watches.
            addSlot(new GrimMenu.GhostSlot(filter, 0, 26, 24, false));
            addDataSlots(data);
            addPlayerInventory(inv, 8, 84);
        }

        public static Emitter server(int id, Inventory inv, RedstoneEmitterBlockEntity be) {
            ContainerData data = new ContainerData() {
                @Override
                public int get(int index) {
                    // The stored amount is clamped into the range -1 to Integer.MAX_VALUE before
                    // narrowing, so -5 becomes -1 and 3,000,000,000 becomes 2,147,483,647.
                    int st = (int) Math.max(-1, Math.min(Integer.MAX_VALUE, be.stored()));
                    return switch (index) {
                        // Mode is in bits 0 and 1 (masked with 3 on the client), and bit 4 means
                        // the emitter is currently emitting.
                        case MODE -> be.mode() | (be.emitting() ? 4 : 0);
                        // Indices 1 and 2 carry the amount pair, and indices 3 and 4 carry the
                        // stored pair. amount() and stored() read them back in the same order.
                        case MODE + 1 -> lo(be.amount());
                        case MODE + 2 -> hi(be.amount());
                        case MODE + 3 -> lo(st);
                        default -> hi(st);
                    };
                }

                @Override
                public void set(int index, int value) {
                }

                @Override
                public int getCount() {
                    return 5;
                }
            };
            return new Emitter(id, inv, be.filter(), data,
                    ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()),
                    be.getBlockState().getBlock(), be);
        }

        public static Emitter client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            // The client ghost container has a no-op change callback, because nothing on the
            // client persists it.
            return new Emitter(id, inv, new GhostContainer(1, false, () -> {
            }), new SimpleContainerData(5), ContainerLevelAccess.NULL, null, null);
        }

        public int mode() {
            return data.get(MODE) & 3;
        }

        public boolean emitting() {
            return (data.get(MODE) & 4) != 0;
        }

        public int amount() {
            return join(data.get(MODE + 1), data.get(MODE + 2));
        }

        public int stored() {
            return join(data.get(MODE + 3), data.get(MODE + 4));
        }

        public void setAmount(int v) {
            // Does nothing on the client copy, since be is null there.
            if (be != null) be.setAmount(v);
        }

        @Override
        public boolean clickMenuButton(Player player, int id) {
            // Any id other than MODE is refused, and the client copy refuses every id.
            if (be == null || id != MODE) return false;
            be.cycleMode();
            return true;
        }
    }

    // ---- Filter ------------------------------------------------------------------------------------------

    public static class Filter extends AtBlock {
        public final BlockPos pos;
        private final ContainerData exports;
        /** Server-side only, and only when the filtered block is an interface. */
        @Nullable
        private final InterfaceBlockEntity iface;

        public Filter(int id, Inventory inv, GhostContainer filters, ContainerLevelAccess access,
                      Block block, BlockPos pos, ContainerData exports, @Nullable InterfaceBlockEntity iface) {
            super(Registration.FILTER_MENU.get(), id, access, block);
            this.pos = pos;
            this.exports = exports;
            this.iface = iface;
            for (int i = 0; i < FilterBlockEntity.SLOTS; i++) {
                // One row of ghost slots, 18 pixels apart: slot i sits at x = 8 + 18i.
                addSlot(new GrimMenu.GhostSlot(filters, i, 8 + i * 18, 35, false));
            }
            addDataSlots(exports);
            addPlayerInventory(inv, 8, 84);
        }

        public static Filter server(int id, Inventory inv, FilterBlockEntity be) {
            // Non-null only when the filter block entity is also an interface. Otherwise every
            // export slot reports 0 and toggleExport does nothing.
            InterfaceBlockEntity iface = be instanceof InterfaceBlockEntity i ? i : null;
            ContainerData data = new ContainerData() {
                @Override
                public int get(int index) {
                    // One slot per BulkKind, indexed by ordinal. The index stays in range because
                    // getCount is values().length.
                    return iface != null && iface.exports(BulkKind.values()[index]) ? 1 : 0;
                }

                @Override
                public void set(int index, int value) {
                }

                @Override
                public int getCount() {
                    return BulkKind.values().length;
                }
            };
            return new Filter(id, inv, be.filters(),
                    ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()),
                    be.getBlockState().getBlock(), be.getBlockPos(), data, iface);
        }

        public static Filter client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            // The client sizes its data by the same enum, so both ends agree as long as they share
            // BulkKind's order.
            return new Filter(id, inv,
                    new GhostContainer(FilterBlockEntity.SLOTS, false, () -> {
                    }),
                    ContainerLevelAccess.NULL, null, buf.readBlockPos(),
                    new SimpleContainerData(BulkKind.values().length), null);
        }

        public boolean exports(BulkKind kind) {
            // Reads the slot at the kind's ordinal; a nonzero value means that kind is exported.
            return this.exports.get(kind.ordinal()) != 0;
        }

        public void toggleExport(BulkKind kind) {
            // Takes effect only on the server copy of an interface's filter menu.
            if (iface != null) iface.toggleExport(kind);
        }
    }

    // ---- Import/export bus ---------------------------------------------------------------

    public static class Bus extends AtBlock {
        /**
         * Button ids for press. An id of RESOURCE or above toggles resource bit (id - RESOURCE),
         * so id 13 toggles bit 3.
         */
        public static final int BLACKLIST = 0;
        public static final int MATCH_COMPONENTS = 1;
        public static final int DIRECTION = 2;
        /** Resource toggles sit at 10 + resource bit. */
        public static final int RESOURCE = 10;

        private final ContainerData data;
        /** Server-side only: buttons go to the real logic. */
        @Nullable
        private final BusLogic logic;

        public static final int FILTER_Y = 32;

        /**
         * The first upgrade slot sits beside the filter row.
         */
        public static final int SPEED_X = 182, SPEED_Y = FILTER_Y;

        /** The wireless bus's range card, below the speed slot. */
        public static final int RANGE_X = 182, RANGE_Y = FILTER_Y + 48;

        /**
         * The speed slot follows the nine filter ghost slots at index 9. Index 10 is a range slot
         * only on wireless buses; otherwise the player inventory starts there.
         */
        public static final int SPEED_SLOT_INDEX = 9;
        public static final int RANGE_SLOT_INDEX = 10;

        private final boolean wireless;

        /**
         * @param upgrades Both upgrade-inventory slots: speed, and the wireless range card.
         */
        public Bus(int id, Inventory inv, GhostContainer filters, IItemHandler upgrades, boolean wireless,
                   ContainerData data, ContainerLevelAccess access, Block block,
                   @Nullable BusLogic logic) {
            super(Registration.BUS_MENU.get(), id, access, block);
            this.data = data;
            this.logic = logic;
            this.wireless = wireless;
            // Nine filter slots, matching the GhostContainer(9) the client factory builds.
            for (int i = 0; i < 9; i++) {
                addSlot(new GrimMenu.GhostSlot(filters, i, 8 + i * 18, FILTER_Y, false));
            }
            addSlot(new SlotItemHandler(upgrades, 0, SPEED_X, SPEED_Y));
            if (wireless) {
                // Handler slot 1 is exposed only on wireless buses, though the client placeholder
                // always has two slots.
                addSlot(new SlotItemHandler(upgrades, 1, RANGE_X, RANGE_Y));
            }
            addDataSlots(data);
            // The player inventory sits at the same height whether or not the range slot exists.
            addPlayerInventory(inv, 8, 136);
        }

        public boolean wireless() {
            return wireless;
        }

        /**
         * Takes the bus logic, access and block separately rather than a block entity, so any
         * holder of a BusLogic can open this menu.
         */
        public static Bus server(int id, Inventory inv, BusLogic logic, ContainerLevelAccess access, Block block) {
            ContainerData data = new ContainerData() {
                @Override
                public int get(int index) {
                    return switch (index) {
                        // Bit 1 is blacklist, bit 2 is component matching and bit 4 is export. An
                        // exporting blacklist bus reports 1 | 4 = 5.
                        case 0 -> (logic.blacklist() ? 1 : 0)
                                | (logic.matchComponents() ? 2 : 0)
                                | (logic.isExport() ? 4 : 0);
                        // A bitmask of resource kinds, read back on the client by moves(bit).
                        case 1 -> logic.resources();
                        // Status is sent as its ordinal and decoded by status().
                        default -> logic.status().ordinal();
                    };
                }

                @Override
                public void set(int index, int value) {
                }

                @Override
                public int getCount() {
                    return 3;
                }
            };
            return new Bus(id, inv, logic.filters(), logic.upgrades(), logic.wireless(), data, access, block, logic);
        }

        public static Bus client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            // The position is unused here but must be consumed so the wireless flag after it is
            // read from the right place.
            buf.readBlockPos();
            boolean wireless = buf.readBoolean();
            GhostContainer filters = new GhostContainer(9, false, () -> {
            });
            // Slot 0 takes speed upgrades, slot 1 a single range card.
            ItemStackHandler upgrades = new ItemStackHandler(2) {
                @Override
                public boolean isItemValid(int slot, ItemStack stack) {
                    return slot == 0
                            ? stack.is(Registration.SPEED_UPGRADE.get())
                            : stack.getItem() instanceof RangeCardItem;
                }

                @Override
                public int getSlotLimit(int slot) {
                    return slot == 0 ? 10 : 1;
                }
            };
            return new Bus(id, inv, filters, upgrades, wireless, new SimpleContainerData(3),
                    ContainerLevelAccess.NULL, null, null);
        }

        public boolean blacklist() {
            return (data.get(0) & 1) != 0;
        }

        public boolean matchComponents() {
            return (data.get(0) & 2) != 0;
        }

        public boolean isExport() {
            return (data.get(0) & 4) != 0;
        }

        public boolean moves(int bit) {
            // Tests bit number bit: with mask 0b101, moves(2) is true and moves(1) is false.
            return (data.get(1) & (1 << bit)) != 0;
        }

        public BusLogic.Status status() {
            var all = BusLogic.Status.values();
            int i = data.get(2);
            // An ordinal outside the enum falls back to IDLE instead of throwing.
            return i >= 0 && i < all.length ? all[i] : BusLogic.Status.IDLE;
        }

        public void press(int button, ServerPlayer player) {
            // Does nothing on the client copy. Direction switching is the only action that uses
            // the player.
            if (logic == null) return;
            if (button == DIRECTION) {
                logic.switchDirection(player);
            } else if (button == BLACKLIST) {
                logic.toggleBlacklist();
            } else if (button == MATCH_COMPONENTS) {
                logic.toggleMatchComponents();
            } else if (button >= RESOURCE) {
                logic.toggleResource(button - RESOURCE);
            }
        }
    }

    // ---- Stock keeper --------------------------------------------------------------------------

    public static class StockKeeper extends AtBlock {
        private final ContainerData data;
        /**
         * Null on the client copy. setTarget checks this before use.
         */
        private final StockKeeperBlockEntity be;

        public StockKeeper(int id, Inventory inv, GhostContainer filters, ContainerData data,
                           ContainerLevelAccess access, Block block, StockKeeperBlockEntity be) {
            super(Registration.STOCK_KEEPER_MENU.get(), id, access, block);
            this.data = data;
            this.be = be;
            // One ghost slot per rule, holding the item that rule keeps stocked.
            for (int i = 0; i < StockKeeperBlockEntity.RULES; i++) {
                addSlot(new GrimMenu.GhostSlot(filters, i, 8 + i * 18, 20, false));
            }
            addDataSlots(data);
            addPlayerInventory(inv, 8, 84);
        }

        public static StockKeeper server(int id, Inventory inv, StockKeeperBlockEntity be) {
            ContainerData data = new ContainerData() {
                @Override
                public int get(int index) {
                    // Three slots per rule: the two halves of the target, then the rule state.
                    // Index 7 is rule 2, position 1, which is the high half of rule 2's target.
                    // The 27 slots have room for nine rules.
                    int rule = index / 3;
                    return switch (index % 3) {
                        case 0 -> lo(be.target(rule));
                        case 1 -> hi(be.target(rule));
                        default -> be.ruleState(rule);
                    };
                }

                @Override
                public void set(int index, int value) {
                }

                @Override
                public int getCount() {
                    return 27;
                }
            };
            return new StockKeeper(id, inv, be.filters(), data,
                    ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()),
                    be.getBlockState().getBlock(), be);
        }

        public static StockKeeper client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            return new StockKeeper(id, inv, new GhostContainer(StockKeeperBlockEntity.RULES, false, () -> {
            }), new SimpleContainerData(27), ContainerLevelAccess.NULL, null, null);
        }

        public int target(int rule) {
            // Rule 2 reads its target from indices 6 and 7.
            return join(data.get(rule * 3), data.get(rule * 3 + 1));
        }

        public int ruleState(int rule) {
            return data.get(rule * 3 + 2);
        }

        public void setTarget(int rule, int target) {
            // Does nothing on the client copy.
            if (be != null) be.setTarget(rule, target);
        }
    }

    // ---- Soul infuser --------------------------------------------------------------------------

    public static class Infuser extends AtBlock {
        private final ContainerData data;

        public Infuser(int id, Inventory inv, IItemHandler items, ContainerData data,
                       ContainerLevelAccess access, Block block) {
            super(Registration.INFUSER_MENU.get(), id, access, block);
            this.data = data;
            // Three input slots stacked at x = 38, handler indices 0 to 2.
            addSlot(new SlotItemHandler(items, 0, 38, 17));
            addSlot(new SlotItemHandler(items, 1, 38, 35));
            addSlot(new SlotItemHandler(items, 2, 38, 53));
            // Output only.
            addSlot(new SlotItemHandler(items, SoulInfuserBlockEntity.OUTPUT, 116, 35) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
            addDataSlots(data);
            addPlayerInventory(inv, 8, 84);
        }

        public static Infuser server(int id, Inventory inv, SoulInfuserBlockEntity be) {
            // Uses the block entity's own ContainerData, so the slot count and layout are defined
            // there.
            return new Infuser(id, inv, be.items(), be.data(),
                    ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()), be.getBlockState().getBlock());
        }

        public static Infuser client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            // The client handler has four unrestricted slots, and the two data slots hold progress
            // and total.
            return new Infuser(id, inv, new ItemStackHandler(4), new SimpleContainerData(2),
                    ContainerLevelAccess.NULL, null);
        }

        public float progress() {
            int total = data.get(1);
            // Guards against dividing by zero when total is 0 or below. 30 of 120 gives 0.25, and
            // 150 of 120 is capped at 1.
            return total <= 0 ? 0 : Math.min(1f, data.get(0) / (float) total);
        }
    }
}
