package com.zaltevio.grimstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.CellTier;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

/** J10-J13: buses, network interface, chest link and void filter, run as a player would. */
class DevicesTest {
    private final ItemStack cobble = new ItemStack(Items.COBBLESTONE), diamond = new ItemStack(Items.DIAMOND);
    private static final BulkKey WATER = BulkKey.fluid(new FluidStack(Fluids.WATER, 1)), FE = BulkKey.flat(BulkKind.ENERGY);
    private final TestWorld w = new TestWorld();
    /**
     * Field initializers run in order: w must exist before network() places blocks in it, and net
     * is read through cable.
     */
    private final BlockPos cable = network(new BlockPos(0, 64, 0), true);
    private final StorageNetwork net = w.network(cable);

    /** A controller, a drive (with an item, a fluid and an energy cell) and a cable east of them; the cable. */
    private BlockPos network(BlockPos at, boolean cells) {
        w.place(at, Registration.CONTROLLER.get());
        w.place(at.offset(1, 0, 0), Registration.DRIVE.get());
        w.place(at.offset(2, 0, 0), Registration.CABLE.get());
        if (cells) {
            var drive = ((DriveBlockEntity) w.level.getBlockEntity(at.offset(1, 0, 0))).cells();
            drive.setStackInSlot(0, new ItemStack(Registration.CELLS.get(CellTier.COPPER).get()));
            drive.setStackInSlot(1, new ItemStack(Registration.BULK_CELLS.get(BulkKind.FLUID).get(CellTier.COPPER).get()));
            drive.setStackInSlot(2, new ItemStack(Registration.BULK_CELLS.get(BulkKind.ENERGY).get(CellTier.COPPER).get()));
        }
        w.tick(2);
        return at.offset(2, 0, 0);
    }

    private ChestBlockEntity chest(BlockPos pos, ItemStack... stacks) {
        w.place(pos, Items.CHEST);
        ChestBlockEntity chest = (ChestBlockEntity) w.level.getBlockEntity(pos);
        for (int i = 0; i < stacks.length; i++) chest.setItem(i, stacks[i]);
        return chest;
    }

    private static int count(ChestBlockEntity chest, Item item) {
        int n = 0;
        // 27 is a single chest's slot count.
        for (int i = 0; i < 27; i++) if (chest.getItem(i).is(item)) n += chest.getItem(i).getCount();
        return n;
    }

    /**
     * Counts go by ItemKey, so a stack with extra components is counted apart from a plain one.
     */
    private static long count(StorageNetwork net, ItemStack like) {
        return net.count(ItemKey.of(like));
    }

    /** Uses the block's face with an empty hand (opens its menu). */
    private void open(BlockPos pos, Direction face) {
        w.use(pos, face, ItemStack.EMPTY);
    }

    /** Gives the player the stack and shift-clicks it into the open menu. */
    private void shiftIn(ItemStack stack) {
        Item item = stack.getItem();
        // The copy keeps the caller's stack, often the shared cobble or diamond field, from being
        // used up by the inventory.
        w.player.getInventory().add(stack.copy());
        // The click is made from the client side, so the client must see the new stack first.
        w.player.syncClient();
        w.clickInventory(item, ClickType.QUICK_MOVE);
    }

    /** Clicks the open screen at a point of its panel. */
    private void click(int x, int y) {
        var screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        // Offsets are from the panel's top-left corner. The +1 puts the press just inside a widget
        // whose corner is at (x, y), and button 0 is the left button.
        screen.mouseClicked(screen.getGuiLeft() + x + 1, screen.getGuiTop() + y + 1, 0);
    }

    /** A network wrench holding the main network, copied with a sneaking click on its controller. */
    private ItemStack wrench() {
        ItemStack wrench = new ItemStack(Registration.NETWORK_WRENCH.get());
        // Sneaking makes the use copy the network into the wrench. cable.offset(-2, 0, 0) is the
        // controller placed by network().
        w.player.setShiftKeyDown(true);
        w.use(cable.offset(-2, 0, 0), Direction.UP, wrench);
        // Reset so later uses in the test are not sneaking.
        w.player.setShiftKeyDown(false);
        return wrench;
    }

    /** Swaps the open bus menu's range card for the given one. */
    private void swapRangeCard(Item card) {
        w.player.getInventory().add(new ItemStack(card));
        w.player.syncClient();
        // The card goes onto the cursor. Clicking the range slot then swaps it with the card
        // already there, which stays on the cursor.
        w.clickInventory(card, ClickType.PICKUP);
        w.player.clientPlayer().handleContainerClick(BlockMenus.Bus.RANGE_SLOT_INDEX, 0, ClickType.PICKUP);
    }

    /** J10: an import bus on a chest pulls the items in its filter into the network. */
    @Test
    void importBusPullsTheFilteredItemsIntoTheNetwork() {
        // The chest is two blocks south, so the bus placed on its north face sits between it and
        // the cable.
        BlockPos at = cable.offset(0, 0, 2);
        ChestBlockEntity chest = chest(at, cobble.copyWithCount(20), diamond.copyWithCount(5));
        w.use(at, Direction.NORTH, new ItemStack(Registration.IMPORT_BUS_ITEM.get()));
        open(at.offset(0, 0, -1), Direction.UP);
        // Only the diamond goes into the filter, so the cobblestone must stay behind.
        shiftIn(diamond);
        w.tick(20);
        assertEquals(5, count(net, diamond));
        assertEquals(0, count(chest, Items.DIAMOND));
        assertEquals(20, count(chest, Items.COBBLESTONE));
    }

    /** J10: whitelist, blacklist and component match, set on the screen, decide what an export bus sends. */
    @Test
    void filterModesDecideWhatAnExportBusSends() {
        ItemStack tagged = diamond.copyWithCount(5);
        // The component makes these five a separate key from the plain diamonds.
        tagged.set(Registration.NETWORK_NUMBER.get(), 7);
        net.insert(diamond.copyWithCount(5), false);
        net.insert(tagged, false);
        net.insert(cobble.copyWithCount(5), false);
        BlockPos at = cable.offset(0, 0, 2);
        ChestBlockEntity chest = chest(at);
        w.use(at, Direction.NORTH, new ItemStack(Registration.EXPORT_BUS_ITEM.get()));
        open(at.offset(0, 0, -1), Direction.UP);
        // After one click here only the plain diamonds leave, and the tagged five stay in the
        // network.
        click(90, 58);
        shiftIn(diamond);
        w.tick(40);
        assertEquals(5, count(chest, Items.DIAMOND));
        assertEquals(5, count(net, tagged));
        // A second click lets the tagged stack through too: 5 + 5 = 10 diamonds in the chest.
        click(90, 58);
        w.tick(40);
        assertEquals(10, count(chest, Items.DIAMOND));
        assertEquals(0, count(chest, Items.COBBLESTONE));
        // This button turns the filter around, so cobblestone, which is not in it, is now sent.
        click(8, 58);
        w.tick(40);
        assertEquals(5, count(chest, Items.COBBLESTONE));
    }

    /** J10: speed upgrades multiply the batch; the direction button swaps the bus and keeps its settings. */
    @Test
    void speedUpgradesAndDirectionSwitch() {
        BlockPos at = cable.offset(0, 0, 2), bus = at.offset(0, 0, -1);
        ChestBlockEntity chest = chest(at, cobble.copyWithCount(64), cobble.copyWithCount(64));
        w.use(at, Direction.NORTH, new ItemStack(Registration.IMPORT_BUS_ITEM.get()));
        open(bus, Direction.UP);
        shiftIn(cobble);
        w.tick(1);
        // With no upgrades, one tick moves 8.
        assertEquals(8, count(net, cobble));
        shiftIn(new ItemStack(Registration.SPEED_UPGRADE.get(), 3));
        w.tick(1);
        // With three upgrades the next tick moves 32, four times the base: 8 + 32 = 40.
        assertEquals(40, count(net, cobble));
        click(8, 76);
        assertTrue(w.level.getBlockState(bus).is(Registration.EXPORT_BUS.get()));
        BusBlockEntity export = (BusBlockEntity) w.level.getBlockEntity(bus);
        // The swapped block keeps both the upgrades and the filter.
        assertEquals(3, export.logic().upgrades().getStackInSlot(0).getCount());
        assertTrue(export.filters().getItem(0).is(Items.COBBLESTONE));
        w.tick(1);
        // As an export bus it sends 32 back in one tick: 40 - 32 = 8 stay in the network, and 128
        // - 40 + 32 = 120 are in the chest.
        assertEquals(8, count(net, cobble));
        assertEquals(120, count(chest, Items.COBBLESTONE));
    }

    /** J10: a bus joins only through its other sides and never works on its own network; pipes drain an export bus and fill an import bus, never the other way. */
    @Test
    void directionRules() {
        net.insert(diamond.copyWithCount(5), false);
        BlockPos drive = cable.offset(-1, 0, 0), bus = drive.offset(0, 0, 1);
        // Sneaking makes the held bus item act on the drive's face instead of the block's own use.
        w.player.setShiftKeyDown(true);
        w.use(drive, Direction.SOUTH, new ItemStack(Registration.EXPORT_BUS_ITEM.get()));
        w.player.setShiftKeyDown(false);
        open(bus, Direction.UP);
        // In this mode an empty filter lets everything through.
        click(8, 58);
        w.tick(2);
        // a bus doesn't join through the block it faces, only through its other sides
        assertEquals(BusLogic.Status.NO_NETWORK, ((BusBlockEntity) w.level.getBlockEntity(bus)).status());
        w.place(cable.offset(0, 0, 1), Registration.CABLE.get());
        // The added cable gives the bus a side onto the network. The block it faces is that same
        // network's drive, so it has nothing to work on.
        w.tick(41);
        assertEquals(BusLogic.Status.NO_TARGET, ((BusBlockEntity) w.level.getBlockEntity(bus)).status());
        IItemHandler pipe = w.level.getCapability(Capabilities.ItemHandler.BLOCK, bus, Direction.SOUTH);
        // A pipe may draw from an export bus: two diamonds leave, 5 - 2 = 3.
        assertEquals(2, pipe.extractItem(0, 2, false).getCount());
        // An export bus refuses the pipe's insert and hands the whole stack back.
        assertEquals(1, pipe.insertItem(pipe.getSlots() - 1, cobble, false).getCount());
        click(8, 76);
        // The direction switch replaces the block, so the handler is fetched again.
        pipe = w.level.getCapability(Capabilities.ItemHandler.BLOCK, bus, Direction.SOUTH);
        assertTrue(pipe.extractItem(0, 2, false).isEmpty());
        // As an import bus it takes the insert, and extracting gives nothing.
        assertTrue(pipe.insertItem(0, cobble, false).isEmpty());
        assertEquals(3, count(net, diamond));
        assertEquals(1, count(net, cobble));
    }

    /** J10: a bus item on a cable face adds a working bus part there; breaking the cable drops it. */
    @Test
    void cableBusPart() {
        ChestBlockEntity chest = chest(cable.offset(0, 0, 1), cobble.copyWithCount(5));
        w.use(cable, Direction.SOUTH, new ItemStack(Registration.IMPORT_BUS_ITEM.get()));
        open(cable, Direction.SOUTH);
        shiftIn(cobble);
        shiftIn(new ItemStack(Registration.SPEED_UPGRADE.get(), 2));
        w.tick(5);
        assertEquals(0, count(chest, Items.COBBLESTONE));
        assertEquals(5, count(net, cobble));
        w.player.clientPlayer().closeContainer();
        // Cleared so that only the drops from the break are checked.
        w.level.drops.clear();
        w.player.breakBlock(cable);
        assertTrue(w.level.drops.stream().anyMatch(s -> s.is(Registration.IMPORT_BUS_ITEM.get())));
        // The upgrades come back as one stack of two.
        assertTrue(w.level.drops.stream().anyMatch(s -> s.is(Registration.SPEED_UPGRADE.get()) && s.getCount() == 2));
    }

    /** J10: a wireless bus bound with the network wrench works only with a range card that reaches. */
    @Test
    void wirelessBusNeedsARangeCardThatReaches() {
        // The bus at x = 40 is 40 blocks from the controller at the origin. The low card falls
        // short of that, and the medium one reaches.
        BlockPos at = new BlockPos(41, 64, 0), bus = at.offset(-1, 0, 0);
        ChestBlockEntity chest = chest(at, cobble.copyWithCount(5));
        w.use(at, Direction.WEST, new ItemStack(Registration.WIRELESS_IMPORT_BUS.get()));
        ItemStack wrench = wrench();
        w.player.teleportTo(w.level, 40, 65, 2, 0, 0);
        w.use(bus, Direction.UP, wrench);
        open(bus, Direction.UP);
        shiftIn(cobble);
        w.tick(5);
        // Without a card the bus reports that, even with a filter set.
        assertEquals(BusLogic.Status.NO_RANGE_CARD, ((BusBlockEntity) w.level.getBlockEntity(bus)).status());
        shiftIn(new ItemStack(Registration.WIRELESS_RANGE_LOW.get()));
        w.tick(45);
        assertEquals(BusLogic.Status.NO_NETWORK, ((BusBlockEntity) w.level.getBlockEntity(bus)).status());
        swapRangeCard(Registration.WIRELESS_RANGE_MEDIUM.get());
        w.tick(45);
        assertEquals(5, count(net, cobble));
        assertEquals(0, count(chest, Items.COBBLESTONE));
    }

    /** J10: in another dimension a wireless bus reaches its network only with the infinite range card. */
    @Test
    void wirelessBusCrossesDimensionsWithTheInfiniteCard() {
        ItemStack wrench = wrench();
        ServerLevel nether = w.game.nether();
        w.player.teleportTo(nether, 0, 65, 2, 0, 0);
        BlockPos bus = new BlockPos(0, 64, 0);
        // Flag 3 notifies neighbours and sends the change to clients. The stone gives the bus a
        // face to go on.
        nether.setBlock(bus.below(), Blocks.STONE.defaultBlockState(), 3);
        w.use(bus.below(), Direction.UP, new ItemStack(Registration.WIRELESS_EXPORT_BUS.get()));
        w.use(bus, Direction.UP, wrench);
        open(bus, Direction.UP);
        shiftIn(new ItemStack(Registration.WIRELESS_RANGE_HIGH.get()));
        w.tick(2);
        // The high card doesn't cross dimensions, so the bus has no network.
        assertEquals(null, NetworkManager.get(nether, bus));
        swapRangeCard(Registration.WIRELESS_RANGE_INFINITE.get());
        w.tick(2);
        assertEquals(net, NetworkManager.get(nether, bus));
    }

    /** J10: bulk kinds move only while their toggle is on. */
    @Test
    void bulkKindsFollowTheirToggles() {
        w.use(cable, Direction.SOUTH, new ItemStack(Registration.EXPORT_BUS_ITEM.get()));
        // A second network two blocks south. The interface at z = 1 touches both this bus and that
        // network's cable.
        StorageNetwork other = w.network(network(new BlockPos(0, 64, 2), true));
        w.place(cable.offset(0, 0, 1), Registration.INTERFACE.get());
        w.tick(2);
        net.insertBulk(WATER, 4000, false);
        net.insertBulk(FE, 50_000, false);
        open(cable, Direction.SOUTH);
        // This turns on fluids only, and energy stays off.
        click(30, 104);
        w.tick(20);
        // In 20 ticks half of the 4000 water crosses, and no energy does.
        assertEquals(2000, other.countBulk(WATER));
        assertEquals(0, other.countBulk(FE));
        click(52, 104);
        w.tick(20);
        // With its toggle on, 40 000 of the 50 000 FE crosses in 20 ticks.
        assertEquals(40_000, other.countBulk(FE));
    }

    /** J11: the interface hands out the items in its filter slots and, once toggled, fluids and energy. */
    @Test
    void networkInterfaceServesItsNetwork() {
        w.use(cable, Direction.SOUTH, new ItemStack(Registration.IMPORT_BUS_ITEM.get()));
        StorageNetwork other = w.network(network(new BlockPos(0, 64, 2), true));
        BlockPos iface = cable.offset(0, 0, 1);
        w.place(iface, Registration.INTERFACE.get());
        w.tick(2);
        other.insert(diamond.copyWithCount(5), false);
        other.insert(cobble.copyWithCount(5), false);
        other.insertBulk(WATER, 1000, false);
        other.insertBulk(FE, 20_000, false);
        open(iface, Direction.UP);
        shiftIn(diamond);
        // These two turn on the interface's fluids and energy.
        click(32, 55);
        click(67, 55);
        w.player.clientPlayer().closeContainer();
        open(cable, Direction.SOUTH);
        // The bus passes everything with both bulk toggles on, so the interface alone decides what
        // reaches it.
        click(8, 58);
        click(30, 104);
        click(52, 104);
        w.tick(20);
        assertEquals(5, count(net, diamond));
        // Cobblestone is not in the interface's filter, so it stays in the other network.
        assertEquals(5, count(other, cobble));
        assertEquals(1000, net.countBulk(WATER));
        assertEquals(20_000, net.countBulk(FE));
        // An insert through the interface's handler goes into the network behind it: 5 + 1 = 6.
        w.level.getCapability(Capabilities.ItemHandler.BLOCK, iface, Direction.UP).insertItem(9, cobble, false);
        assertEquals(6, count(other, cobble));
    }

    /** J11: a pipe's simulated insert through the interface answers what the real one then takes: into a partly
     *  filled item cell, a partly filled energy cell and a chest link that holds the item. */
    @Test
    void simulatedInsertsThroughTheInterfaceAnswerWhatTheRealOnesTake() {
        BlockPos iface = cable.offset(0, 0, -1);
        w.place(iface, Registration.INTERFACE.get());
        w.tick(2);
        IItemHandler items = w.level.getCapability(Capabilities.ItemHandler.BLOCK, iface, Direction.UP);
        var energy = w.level.getCapability(Capabilities.EnergyStorage.BLOCK, iface, Direction.UP);
        // 4064 cobblestone leaves room for 32 more in the item cell: 4064 + 32 = 4096.
        net.insert(cobble.copyWithCount(4064), false);
        // Likewise 13 500 000 FE leaves 2 500 000 of room.
        net.insertBulk(FE, 13_500_000, false);
        // The simulated answer must match the real insert that follows it.
        assertEquals(32, items.insertItem(0, cobble.copyWithCount(64), true).getCount());
        assertEquals(32, items.insertItem(0, cobble.copyWithCount(64), false).getCount());
        assertEquals(2_500_000, energy.receiveEnergy(5_000_000, true));
        assertEquals(2_500_000, energy.receiveEnergy(5_000_000, false));
        ChestBlockEntity chest = linkedChest();
        // Slot 0 holds the 10 cobblestone and the other slots are full. The chest takes 54, so 10
        // of the 64 come back.
        for (int i = 1; i < 27; i++) chest.setItem(i, diamond.copyWithCount(64));
        assertEquals(10, items.insertItem(0, cobble.copyWithCount(64), true).getCount());
        assertEquals(10, items.insertItem(0, cobble.copyWithCount(64), false).getCount());
        // 10 + 54 = 64 in the chest, and none went into the full cell.
        assertEquals(64, count(chest, Items.COBBLESTONE));
    }

    /** A chest of ten cobblestone two blocks south of the cable, and a chest link between them. */
    private ChestBlockEntity linkedChest() {
        BlockPos at = cable.offset(0, 0, 2);
        ChestBlockEntity chest = chest(at, cobble.copyWithCount(10));
        w.use(at, Direction.NORTH, new ItemStack(Registration.CHEST_LINK.get()));
        w.tick(10);
        return chest;
    }

    /** J12: a chest link makes the chest it faces part of the network's storage. */
    @Test
    void chestLinkServesTheChestAsStorage() {
        ChestBlockEntity chest = linkedChest();
        assertEquals(10, count(net, cobble));
        // extract answers the amount taken. The cells hold no cobblestone, so it all comes from
        // the chest.
        assertEquals(4, net.extract(ItemKey.of(cobble), 4, false));
        assertEquals(6, count(chest, Items.COBBLESTONE));
    }

    /** J12: the link's modes decide listing and inserting; fill-first puts new items in the chest before the cells. */
    @Test
    void chestLinkModesAndFillFirst() {
        ChestBlockEntity chest = linkedChest();
        open(cable.offset(0, 0, 1), Direction.UP);
        net.insert(diamond.copyWithCount(5), false);
        // By default, new items go to the cells.
        assertEquals(0, count(chest, Items.DIAMOND));
        // Fill-first: new items now go into the chest.
        click(8, 90);
        net.insert(diamond.copyWithCount(5), false);
        assertEquals(5, count(chest, Items.DIAMOND));
        // This mode hides the chest's contents from the network but still fills it.
        click(8, 72);
        w.tick(10);
        assertEquals(0, count(net, cobble));
        net.insert(diamond.copyWithCount(5), false);
        assertEquals(10, count(chest, Items.DIAMOND));
        // The next mode lists the chest again but puts nothing into it.
        click(8, 72);
        w.tick(10);
        assertEquals(10, count(net, cobble));
        net.insert(diamond.copyWithCount(5), false);
        assertEquals(10, count(chest, Items.DIAMOND));
    }

    /** J13: the void filter destroys the matching items the network has no room for, and only those. */
    @Test
    void voidFilterDestroysWhatFindsNoRoom() {
        // A network without cells, so nothing it imports has room.
        BlockPos bare = network(new BlockPos(0, 64, 4), false);
        StorageNetwork other = w.network(bare);
        ChestBlockEntity chest = chest(bare.offset(0, 0, 1), cobble.copyWithCount(5), diamond.copyWithCount(5));
        w.place(bare.offset(1, 0, 0), Registration.VOID_FILTER.get());
        open(bare.offset(1, 0, 0), Direction.UP);
        shiftIn(cobble);
        w.player.clientPlayer().closeContainer();
        w.use(bare, Direction.SOUTH, new ItemStack(Registration.IMPORT_BUS_ITEM.get()));
        open(bare, Direction.SOUTH);
        // The bus passes everything. Cobblestone is voided, while the diamonds find no room and
        // stay in the chest.
        click(8, 58);
        w.tick(20);
        assertEquals(0, count(chest, Items.COBBLESTONE));
        assertEquals(5, count(chest, Items.DIAMOND));
        ((DriveBlockEntity) w.level.getBlockEntity(bare.offset(-1, 0, 0))).cells()
                .setStackInSlot(0, new ItemStack(Registration.CELLS.get(CellTier.COPPER).get()));
        w.tick(2);
        // With a cell in the drive there is room, so nothing is voided. insert answers the amount
        // taken.
        assertEquals(3, other.insert(cobble.copyWithCount(3), false));
        assertEquals(3, count(other, cobble));
    }
}
