/*
 * Checks item storage on a network: terminal input, cell capacity by tier, singularity locking,
 * and the order in which inserts and extracts visit drive cells and chest links. Each test builds
 * a TestWorld and places a drive or a whole storage setup. It then compares StorageNetwork counts
 * and stats with per-cell contents in the server's CellStorage, found through each cell stack's
 * CELL_ID. Some checks tick the world or reload saved data between steps.
 */
package com.zaltevio.grimstorage.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.block.entity.ChestLinkBlockEntity;
import com.zaltevio.grimstorage.block.entity.DriveBlockEntity;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.menu.TerminalMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.Test;

class ItemStorageTest {
    private static Item cell(CellTier tier) {
        return Registration.CELLS.get(tier).get();
    }

    private static ItemKey key(Item item) {
        return ItemKey.of(new ItemStack(item));
    }

    /**
     * The slot's cell stack gives its CELL_ID, and the server's CellStorage maps that id to the
     * stored contents.
     */
    private static CellContents<ItemKey> contents(TestWorld w, BlockPos drive, int slot) {
        ItemStack stack = ((DriveBlockEntity) w.level.getBlockEntity(drive)).cellStacks().get(slot);
        return CellStorage.get(w.game.server()).contents(stack.get(Registration.CELL_ID.get()));
    }

    /** J3: items put in through the terminal land in the drive's cell, show in its stats and survive a reload. */
    @Test
    void itemsGoIntoTheCellAndStayInSavedData() {
        TestWorld w = new TestWorld();
        // The returned position is the terminal; the next line finds the drive one block west of
        // it.
        BlockPos terminal = w.storage(new BlockPos(0, 64, 2));
        BlockPos drive = terminal.offset(-1, 0, 0);
        w.use(terminal, Direction.UP, new ItemStack(Items.COBBLESTONE, 64));
        // Shift-click moves the 64 cobblestone from the player's inventory into the network.
        w.clickInventory(Items.COBBLESTONE, ClickType.QUICK_MOVE);
        w.tick(20);
        assertEquals(64, w.network(drive).count(key(Items.COBBLESTONE)));
        // First entry of the client copy of the terminal list, read after 20 ticks.
        TerminalMenu.Entry shown = ((TerminalMenu) w.player.clientPlayer().containerMenu).clientEntries.get(0);
        assertEquals(key(Items.COBBLESTONE), shown.key());
        assertEquals(64, shown.count());
        assertEquals(new CardData.CellStats(64, 1),
                ((DriveBlockEntity) w.level.getBlockEntity(drive)).cellStacks().get(0).get(Registration.CELL_STATS.get()));

        // After saved data is reloaded, the cell's contents, read fresh through CellStorage, still
        // hold the 64.
        w.level.getDataStorage().reload();
        assertEquals(64, contents(w, drive, 0).count(key(Items.COBBLESTONE)));
    }

    /** J3: tiers hold their capacity, the drive takes only cells, and items never go to bulk cells. */
    @Test
    void cellCapacityAndTypeLimits() {
        TestWorld w = new TestWorld();
        BlockPos drive = w.drive(cell(CellTier.COPPER), cell(CellTier.GOLD),
                Registration.BULK_CELLS.get(BulkKind.FLUID).get(CellTier.COPPER).get());
        StorageNetwork net = w.network(drive);
        // Of 100000 dirt, copper takes 4096 and gold 65536, 69632 in all; the fluid bulk cell
        // takes none, and the rest is refused.
        assertEquals(4096 + 65536, net.insert(key(Items.DIRT), 100_000, false));
        assertEquals(4096, contents(w, drive, 0).total());
        assertArrayEquals(new long[]{69632, 69632, 2, 0}, net.stats());
        // No energy cell is present, so energy is refused, while the fluid cell still takes a full
        // 1000 of water.
        assertEquals(0, net.insertBulk(BulkKey.flat(BulkKind.ENERGY), 10, false));
        assertEquals(1000, net.insertBulk(BulkKey.fluid(new FluidStack(Fluids.WATER, 1)), 1000, false));

        w.use(drive, Direction.UP, new ItemStack(Items.DIAMOND));
        w.clickInventory(Items.DIAMOND, ClickType.QUICK_MOVE);
        // The diamond stays in hand and the drive still has three non-empty slots, so the
        // shift-click put nothing into the drive.
        assertEquals(Items.DIAMOND, w.player.getItemInHand(InteractionHand.MAIN_HAND).getItem());
        assertEquals(3, ((DriveBlockEntity) w.level.getBlockEntity(drive)).cellStacks().stream().filter(s -> !s.isEmpty()).count());
    }

    /** J3: a singularity cell locks only while empty, takes its item first, gives it last and stays out of the totals. */
    @Test
    void singularityLock() {
        TestWorld w = new TestWorld();
        BlockPos drive = w.drive(cell(CellTier.COPPER));
        // Five diamonds go into the copper cell before the singularity cell exists.
        w.network(drive).insert(key(Items.DIAMOND), 5, false);
        w.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND));
        ItemStack singular = new ItemStack(cell(CellTier.SINGULARITY));
        // Using the empty singularity cell with a diamond in the off hand locks it to diamond.
        w.useItem(singular);
        assertEquals(Items.DIAMOND, singular.get(Registration.CELL_LOCK.get()).stack().getItem());
        w.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        w.insertCell(drive, singular);
        w.tick(2);

        StorageNetwork net = w.network(drive);
        // All 7 go to the singularity cell in slot 1 rather than the copper cell that already
        // holds diamonds.
        assertEquals(7, net.insert(key(Items.DIAMOND), 7, false));
        // Simulated dirt: 4096 copper capacity minus 5 diamonds leaves 4091; the diamond-locked
        // cell takes none.
        assertEquals(4091, net.insert(key(Items.DIRT), 5000, true));
        assertEquals(7, contents(w, drive, 1).count(key(Items.DIAMOND)));
        // The first two entries, 5 and 4096, are the copper cell's alone; the singularity's 7
        // appears only as the last entry.
        assertArrayEquals(new long[]{5, 4096, 2, 7}, net.stats());
        // Extracting 6 of the 12 takes all 5 from copper and only 1 from the singularity cell,
        // which keeps 6.
        assertEquals(6, net.extract(key(Items.DIAMOND), 6, false));
        assertEquals(6, contents(w, drive, 1).count(key(Items.DIAMOND)));

        ItemStack full = ((DriveBlockEntity) w.level.getBlockEntity(drive)).cellStacks().get(1).copy();
        w.player.setShiftKeyDown(true);
        // Shift-using the non-empty locked copy is refused with a message, and its lock stays.
        w.useItem(full);
        assertEquals("Empty the cell first", w.player.messages.get(w.player.messages.size() - 1).getString());
        assertEquals(Items.DIAMOND, full.get(Registration.CELL_LOCK.get()).stack().getItem());
        singular = new ItemStack(cell(CellTier.SINGULARITY));
        singular.set(Registration.CELL_LOCK.get(), new CardData.Locked(new ItemStack(Items.DIRT)));
        // Shift is still held, so using this empty, dirt-locked cell clears its lock.
        w.useItem(singular);
        assertNull(singular.get(Registration.CELL_LOCK.get()));
    }

    /** J3: inserts fill cells holding the item, then drives-first links holding it, then empty cells; fill-first links
     *  come before cells; extracts empty cells before links; a broken link's items leave the network. */
    @Test
    void insertAndExtractOrderAcrossCellsAndChestLinks() {
        TestWorld w = new TestWorld();
        BlockPos drive = w.drive(cell(CellTier.COPPER));
        BlockPos chest = drive.offset(1, -1, 0);
        w.place(chest, Items.CHEST);
        // Using a chest link on the chest's top face puts the link at drive.offset(1, 0, 0),
        // beside the drive, joining the chest to the network.
        w.use(chest, Direction.UP, new ItemStack(Registration.CHEST_LINK.get()));
        ChestBlockEntity box = (ChestBlockEntity) w.level.getBlockEntity(chest);
        box.setItem(0, new ItemStack(Items.DIRT, 3));
        w.tick(10);
        StorageNetwork net = w.network(drive);

        // The cell is empty and the chest holds dirt, so the 5 dirt go to the chest (3 + 5 = 8 in
        // slot 0); stone is held nowhere, so its 5 go to the empty cell.
        net.insert(key(Items.DIRT), 5, false);
        net.insert(key(Items.STONE), 5, false);
        assertEquals(8, box.getItem(0).getCount());
        assertEquals(5, contents(w, drive, 0).count(key(Items.STONE)));
        // Cobblestone is held nowhere either, so these 4 go to the cell, not the chest.
        net.insert(key(Items.COBBLESTONE), 4, false);
        assertEquals(4, contents(w, drive, 0).count(key(Items.COBBLESTONE)));

        w.use(drive.offset(1, 0, 0), Direction.UP, ItemStack.EMPTY);
        // With the link's menu open, its FIRST button switches the link to fill-first; the menu is
        // closed before the check.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(w.player.containerMenu.containerId, BlockMenus.ChestLink.FIRST);
        w.player.clientPlayer().closeContainer();
        assertTrue(((ChestLinkBlockEntity) w.level.getBlockEntity(drive.offset(1, 0, 0))).fillFirst());
        // With fill-first set, 2 cobblestone go to the chest's slot 1 even though the cell already
        // holds cobblestone.
        net.insert(key(Items.COBBLESTONE), 2, false);
        assertEquals(4, contents(w, drive, 0).count(key(Items.COBBLESTONE)));
        assertEquals(2, box.getItem(1).getCount());

        w.tick(10);
        assertEquals(6, net.count(key(Items.COBBLESTONE)));
        // Of 6 cobblestone, the extract empties the cell's 4 first, then takes 1 from the chest,
        // leaving 1 in slot 1.
        assertEquals(5, net.extract(key(Items.COBBLESTONE), 5, false));
        assertEquals(0, contents(w, drive, 0).count(key(Items.COBBLESTONE)));
        assertEquals(1, box.getItem(1).getCount());

        // After the link is broken, the chest's 8 dirt no longer count in the network.
        assertTrue(w.player.breakBlock(drive.offset(1, 0, 0)));
        w.tick(10);
        assertEquals(0, net.count(key(Items.DIRT)));
    }
}
