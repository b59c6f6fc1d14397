/*
 * Drives a TestWorld the way a player would: it places blocks, uses items on block faces, clicks
 * menu slots and buttons and sends payloads, then ticks the world and checks the storage network's
 * counts, its crafting jobs and the synced menu values. Four tests cover the processing interface,
 * the machine bus with its wireless and chest variants, the redstone emitter and the stock keeper.
 * The last two share a network built by ironBlocks, whose 30 ingots and iron-block card give known
 * numbers. openFilter, menu and ghost do the screen work, so their click order is what the tests
 * depend on.
 */
package com.zaltevio.grimstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.MachineRecipes;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** J8 processing, J9 machine bus, J14 redstone emitter and J15 stock keeper. */
class CraftingDevicesTest {
    /**
     * Each test seeds its storage at CONTROLLER and reads the same network back through
     * w.network(CONTROLLER). TERMINAL only anchors the assembler, which goes one block south of it
     * at (2,64,1).
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0), TERMINAL = new BlockPos(2, 64, 0);
    /**
     * INGOT is the furnace output that gets requested and counted; BLOCK is what the assembler's
     * nine-ingot card crafts.
     */
    private static final ItemKey INGOT = ItemKey.of(new ItemStack(Items.IRON_INGOT)),
            BLOCK = ItemKey.of(new ItemStack(Items.IRON_BLOCK));

    /** J8: a processing card from its editor in a processing interface that feeds the furnace below and pulls the ingots. */
    @Test
    void processingInterfaceRunsTheMachineItFaces() {
        TestWorld w = new TestWorld();
        // Two raw iron, so the request for exactly 2 ingots at the end uses all the stored input.
        w.storage(CONTROLLER, new ItemStack(Items.RAW_IRON, 2));
        BlockPos cable = new BlockPos(3, 64, 0), furnace = new BlockPos(4, 64, 0), iface = furnace.above();
        w.place(cable, Registration.CABLE.get());
        // Using a cable item on the cable's top face adds a cable at (3,65,0), which is beside the
        // interface spot above the furnace.
        w.use(cable, Direction.UP, new ItemStack(Registration.CABLE.get()));
        w.place(furnace, Items.FURNACE);
        // The interface lands on top of the furnace, at iface.
        w.use(furnace, Direction.UP, new ItemStack(Registration.PROCESSING_INTERFACE.get()));
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Registration.PROCESSING_CARD.get()));
        w.player.getInventory().add(new ItemStack(Items.RAW_IRON));
        w.player.getInventory().add(new ItemStack(Items.IRON_INGOT));
        // Opens the held card's editor. The raw iron and ingot added just before are what ghost
        // carries onto slot 0 (input) and slot 9 (output), as the assertion below confirms.
        w.player.useItem();
        ghost(w, Items.RAW_IRON, 0);
        ghost(w, Items.IRON_INGOT, 9);
        w.player.closeContainer();
        CardData.Processing data = w.player.getMainHandItem().get(Registration.PROCESSING_CARD_DATA.get());
        assertTrue(data.inputs().get(0).is(Items.RAW_IRON) && data.outputs().get(0).is(Items.IRON_INGOT));
        // Using the card on the interface opens its menu, and the quick move then shifts the card
        // into it.
        w.use(iface, Direction.NORTH, w.player.getMainHandItem());
        w.clickInventory(Registration.PROCESSING_CARD.get(), ClickType.QUICK_MOVE);
        w.player.closeContainer();
        // No coal is stored in this network, so the furnace is fuelled by hand through its
        // north-side item handler.
        w.level.getCapability(Capabilities.ItemHandler.BLOCK, furnace, Direction.NORTH).insertItem(0, new ItemStack(Items.COAL), false);
        // One tick lets the placed interface and its card take effect before the request.
        w.tick(1);
        StorageNetwork net = w.network(CONTROLLER);
        assertTrue(net.request(INGOT, 2, "Steve").ok());
        // After 60 ticks the job list is empty and 2 ingots are stored, so both raw iron went
        // through the furnace.
        w.tick(60);
        assertTrue(net.jobs().isEmpty());
        assertEquals(2, net.count(INGOT));
    }

    /**
     * J9: a machine bus learns the furnace's recipes, fuels it, feeds it and pulls the ingots; a wireless machine bus
     * joins with a range card; a machine named in a grimstorage_machines file is learned.
     */
    @Test
    void machineBusLearnsFuelsFeedsAndPulls() {
        TestWorld w = new TestWorld();
        // The two coal are the furnace's only fuel, so a count below 2 afterwards shows the bus
        // fuelled it from the network.
        w.storage(CONTROLLER, new ItemStack(Items.RAW_IRON, 2), new ItemStack(Items.COAL, 2));
        BlockPos furnace = new BlockPos(4, 64, 0), bus = new BlockPos(3, 64, 0);
        w.place(furnace, Items.FURNACE);
        // Using the bus item on the furnace's west face puts the bus at (3,64,0), which is bus.
        w.use(furnace, Direction.WEST, new ItemStack(Registration.MACHINE_BUS.get()));
        w.tick(1);
        assertEquals(1, menu(w, bus).recipes());
        StorageNetwork net = w.network(CONTROLLER);
        assertTrue(net.request(INGOT, 2, "Steve").ok());
        w.tick(60);
        assertTrue(net.jobs().isEmpty());
        assertEquals(2, net.count(INGOT));
        assertTrue(net.count(ItemKey.of(new ItemStack(Items.COAL))) < 2);

        BlockPos furnace2 = new BlockPos(7, 64, 3), wireless = new BlockPos(6, 64, 3);
        w.place(furnace2, Items.FURNACE);
        w.use(furnace2, Direction.WEST, new ItemStack(Registration.WIRELESS_MACHINE_BUS.get()));
        // Sneaking with the wrench on the controller is what loads the network into it; the wrench
        // is then used on the wireless bus.
        w.player.setShiftKeyDown(true);
        w.use(CONTROLLER, Direction.UP, new ItemStack(Registration.NETWORK_WRENCH.get()));
        w.player.setShiftKeyDown(false);
        w.use(wireless, Direction.UP, w.player.getMainHandItem());
        // Status 2 before any range card and 0 after one is added. Once linked, the ingot pattern
        // lists both furnaces as machines.
        assertEquals(2, menu(w, wireless).wirelessStatus());
        w.player.getInventory().add(new ItemStack(Registration.WIRELESS_RANGE_LOW.get()));
        // Syncs the client inventory so the quick move can find the card.
        w.player.syncClient();
        w.clickInventory(Registration.WIRELESS_RANGE_LOW.get(), ClickType.QUICK_MOVE);
        w.tick(1);
        assertEquals(0, menu(w, wireless).wirelessStatus());
        assertEquals(2, net.patternsFor(INGOT).get(0).machines().size());

        BlockPos chest = new BlockPos(2, 64, 2);
        w.place(chest, Items.CHEST);
        // Sneaking makes the use place a bus at (2,64,1), north of the chest, rather than open the
        // chest.
        w.player.setShiftKeyDown(true);
        w.use(chest, Direction.NORTH, new ItemStack(Registration.MACHINE_BUS.get()));
        w.player.setShiftKeyDown(false);
        w.tick(1);
        BlockMenus.MachineBus chestBus = menu(w, chest.relative(Direction.NORTH));
        assertEquals(1, chestBus.recipes());
        // Pressing LEARN and ticking drops the chest bus from 1 recipe to 0.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(chestBus.containerId, BlockMenus.MachineBus.LEARN);
        w.tick(1);
        assertEquals(0, chestBus.recipes());
        assertEquals(List.of(Registration.INFUSING_TYPE.get()),
                MachineRecipes.INSTANCE.typesFor(Registration.SOUL_INFUSER.get().defaultBlockState()));
    }

    /** J14: at least / below its threshold the emitter signals; in craft mode it requests the item while powered. */
    @Test
    void emitterSignalsAndRequestsCrafts() {
        TestWorld w = ironBlocks();
        BlockPos emitter = new BlockPos(3, 64, 0), crafter = new BlockPos(3, 64, 1);
        w.place(crafter, Registration.REDSTONE_EMITTER.get());
        var menu = (BlockMenus.Emitter) openFilter(w, crafter, Items.IRON_BLOCK, 2);
        // Two presses of button 0 set the crafter emitter's mode. In that mode, once it is powered
        // at 137, it has two iron blocks crafted.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, 0);
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, 0);
        w.place(emitter, Registration.REDSTONE_EMITTER.get());
        // This emitter watches ingots with a threshold of 40 while 30 are stored.
        menu = (BlockMenus.Emitter) openFilter(w, emitter, Items.IRON_INGOT, 40);
        w.tick(30);
        // In its first mode, 30 ingots against 40 gives no signal, so the crafter stays unpowered
        // and crafts nothing.
        assertFalse(menu.emitting() || w.level.hasNeighborSignal(crafter));
        assertEquals(0, w.network(CONTROLLER).count(BLOCK));
        // One press flips the watching emitter, so 30 below 40 now emits and powers the crafter
        // next to it.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, 0);
        w.tick(60);
        assertTrue(menu.emitting() && w.level.hasNeighborSignal(crafter));
        // Two blocks take 18 of the 30 ingots.
        assertEquals(2, w.network(CONTROLLER).count(BLOCK));
    }

    /** J15: the stock keeper requests crafts up to its target, and shows a request that fails. */
    @Test
    void stockKeeperKeepsItsTarget() {
        TestWorld w = ironBlocks();
        BlockPos keeper = new BlockPos(3, 64, 0);
        w.place(keeper, Registration.STOCK_KEEPER.get());
        var menu = (BlockMenus.StockKeeper) openFilter(w, keeper, Items.IRON_BLOCK, 2);
        // A target of 2 crafts two blocks, taking 18 ingots and leaving 12; rule state 0 means the
        // rule is met.
        w.tick(60);
        assertEquals(2, w.network(CONTROLLER).count(BLOCK));
        assertEquals(0, menu.ruleState(0));
        // A target of 5 needs three more blocks, or 27 ingots, but only 12 are left. The count
        // stays 2 and the rule shows state 2.
        PacketDistributor.sendToServer(new Payloads.SetStockTarget(menu.containerId, 0, 5));
        w.tick(40);
        assertEquals(2, w.network(CONTROLLER).count(BLOCK));
        assertEquals(2, menu.ruleState(0));
    }

    /** Storage holding 30 iron ingots and an assembler beside the terminal with a card for an iron block. */
    private static TestWorld ironBlocks() {
        TestWorld w = new TestWorld();
        w.storage(CONTROLLER, new ItemStack(Items.IRON_INGOT, 30));
        BlockPos pos = TERMINAL.relative(Direction.SOUTH);
        w.place(pos, Registration.ASSEMBLER.get());
        // Nine ingots fill the 3x3 grid, so each iron block costs 9 ingots.
        ItemStack[] grid = Collections.nCopies(9, new ItemStack(Items.IRON_INGOT)).toArray(ItemStack[]::new);
        ((AssemblerBlockEntity) w.level.getBlockEntity(pos)).cardHandler()
                .setStackInSlot(0, TestWorld.recipeCard(new ItemStack(Items.IRON_BLOCK), grid));
        return w;
    }

    /** Opens the device's screen, sets its first filter to the item and its amount as the screen does. */
    private static Object openFilter(TestWorld w, BlockPos pos, ItemLike item, int amount) {
        // Using the device with the item in hand opens its menu and leaves the item in the
        // inventory for ghost to find.
        w.use(pos, Direction.UP, new ItemStack(item));
        ghost(w, item, 0);
        // The same payload sets the amount on both the emitter and the stock keeper. The client
        // menu is returned so callers read synced values.
        PacketDistributor.sendToServer(new Payloads.SetStockTarget(w.player.containerMenu.containerId, 0, amount));
        return w.player.clientPlayer().containerMenu;
    }

    /** Opens the machine bus screen at pos and reads it after a tick. */
    private static BlockMenus.MachineBus menu(TestWorld w, BlockPos pos) {
        w.use(pos, Direction.UP, ItemStack.EMPTY);
        // A tick lets the client menu receive its data before it is read.
        w.tick(1);
        return (BlockMenus.MachineBus) w.player.clientPlayer().containerMenu;
    }

    /** Carries the inventory's stack of the item onto a ghost slot of the open screen, then puts it back. */
    private static void ghost(TestWorld w, ItemLike item, int slot) {
        LocalPlayer client = w.player.clientPlayer();
        // Takes the first menu slot backed by the player's inventory that holds the item; it
        // throws if there is none.
        int from = client.containerMenu.slots.stream()
                .filter(s -> s.container == client.getInventory() && s.getItem().is(item.asItem())).findFirst().orElseThrow().index;
        client.handleContainerClick(from, 0, ClickType.PICKUP);
        client.handleContainerClick(slot, 0, ClickType.PICKUP);
        // The third click puts the stack back in its own slot, so nothing is left on the cursor.
        client.handleContainerClick(from, 0, ClickType.PICKUP);
    }
}
