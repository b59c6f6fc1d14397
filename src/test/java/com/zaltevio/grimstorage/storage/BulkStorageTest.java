/*
 * Checks bulk storage in a TestWorld. Each test places a drive holding copper-tier bulk cells or
 * the creative battery and takes the drive's StorageNetwork. It moves amounts in through terminal
 * clicks, an interface's energy capability, or direct insertBulk and extractBulk calls. Assertions
 * read countBulk, the terminal menu's carried stack and client list, and, in one test, saved
 * CellStorage data after a reload. Each test builds its own world.
 */
package com.zaltevio.grimstorage.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.block.entity.DriveBlockEntity;
import com.zaltevio.grimstorage.item.CreativeEnergyBatteryItem;
import com.zaltevio.grimstorage.menu.TerminalMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.Test;

class BulkStorageTest {
    /**
     * Water key built from a one-unit stack; the 1000 counted against it below is the network's
     * amount, not the stack's.
     */
    private static final BulkKey WATER = BulkKey.fluid(new FluidStack(Fluids.WATER, 1));

    private static Item cell(BulkKind kind) {
        return Registration.BULK_CELLS.get(kind).get(CellTier.COPPER).get();
    }

    /** J4: bucket and XP clicks in the terminal fill and drain the fluid and experience cells; pipes bring energy. */
    @Test
    void bucketXpAndEnergyGoIntoBulkCells() {
        TestWorld w = new TestWorld();
        BlockPos drive = w.drive(cell(BulkKind.FLUID), cell(BulkKind.EXPERIENCE), cell(BulkKind.ENERGY));
        w.place(drive.offset(1, 0, 0), Registration.TERMINAL.get());
        w.place(drive.offset(0, 0, 1), Registration.INTERFACE.get());
        w.tick(1);
        StorageNetwork net = w.network(drive);
        w.use(drive.offset(1, 0, 0), Direction.UP, new ItemStack(Items.WATER_BUCKET));
        w.clickInventory(Items.WATER_BUCKET, ClickType.PICKUP);
        w.tick(10);
        // With the full bucket carried, button 0 on the fluid row pours its 1000 units into the
        // fluid cell and leaves an empty bucket on the cursor.
        w.clickBulk(BulkKind.FLUID, 0);
        TerminalMenu menu = (TerminalMenu) w.player.clientPlayer().containerMenu;
        assertEquals(Items.BUCKET, menu.getCarried().getItem());
        assertEquals(1000, net.countBulk(WATER));
        // clientBulk is the client's copy of the list, read only after five more ticks.
        w.tick(5);
        assertEquals(List.of(new TerminalMenu.BulkEntry(WATER, 1000)), menu.clientBulk);
        w.clickBulk(BulkKind.FLUID, 0);
        assertEquals(Items.WATER_BUCKET, menu.getCarried().getItem());
        assertEquals(0, net.countBulk(WATER));

        w.player.containerMenu.setCarried(ItemStack.EMPTY);
        w.tick(1);
        w.player.setExperienceLevels(10);
        // Button 1 stores all experience: levels 0 to 9 cost 7, 9, ... 25 points, 160 in total, so
        // level 10 drops to 0.
        w.clickBulk(BulkKind.EXPERIENCE, 1);
        assertEquals(0, w.player.experienceLevel);
        assertEquals(160, net.countBulk(Experience.KEY));
        // Button 0 buys back one level: going from level 0 to 1 costs 7 points, so 160 - 7 = 153
        // stay stored.
        w.clickBulk(BulkKind.EXPERIENCE, 0);
        assertEquals(1, w.player.experienceLevel);
        assertEquals(153, net.countBulk(Experience.KEY));

        // The interface's energy capability, asked for on its top face, accepts all 5000 for real
        // (simulate false), and they land in the energy cell.
        var energy = w.level.getCapability(Capabilities.EnergyStorage.BLOCK, drive.offset(0, 0, 1), Direction.UP);
        assertEquals(5000, energy.receiveEnergy(5000, false));
        assertEquals(5000, net.countBulk(BulkKey.flat(BulkKind.ENERGY)));
    }

    /** J4: each bulk cell takes only its own kind up to its tier's capacity, and keeps it in saved data. */
    @Test
    void bulkCellsHoldTheirKindUpToCapacity() {
        TestWorld w = new TestWorld();
        BlockPos drive = w.drive(cell(BulkKind.FLUID), cell(BulkKind.CHEMICAL), cell(BulkKind.ENERGY),
                cell(BulkKind.SOURCE), cell(BulkKind.EXPERIENCE));
        StorageNetwork net = w.network(drive);
        List<BulkKey> keys = List.of(WATER, BulkKey.chemical(ResourceLocation.fromNamespaceAndPath("mekanism", "oxygen")),
                BulkKey.flat(BulkKind.ENERGY), BulkKey.flat(BulkKind.SOURCE), Experience.KEY);
        // For each kind: fill to capacity minus 5, then offer 100; only 5 fit, so every cell ends
        // at exactly its tier capacity, which the reload check expects.
        for (BulkKey key : keys) {
            long cap = key.kind().capacity(CellTier.COPPER);
            assertEquals(cap - 5, net.insertBulk(key, cap - 5, false));
            assertEquals(5, net.insertBulk(key, 100, false), key.kind().id());
        }
        // Lava is refused; by now the only fluid cell is full of water, which alone would block
        // it.
        assertEquals(0, net.insertBulk(BulkKey.fluid(new FluidStack(Fluids.LAVA, 1)), 100, false));

        List<ItemStack> cells = ((DriveBlockEntity) w.level.getBlockEntity(drive)).cellStacks();
        w.level.getDataStorage().reload();
        for (int i = 0; i < keys.size(); i++) {
            // cells.get(i) pairs with keys.get(i) because both follow the order of the drive call
            // above.
            CellContents<BulkKey> stored = CellStorage.get(w.game.server()).bulk(cells.get(i).get(Registration.CELL_ID.get()));
            assertEquals(keys.get(i).kind().capacity(CellTier.COPPER), stored.count(keys.get(i)), keys.get(i).kind().id());
        }
    }

    /** J4: a creative energy battery gives and takes any energy and never runs dry. */
    @Test
    void creativeBatteryNeverRunsOut() {
        TestWorld w = new TestWorld();
        StorageNetwork net = w.network(w.drive(Registration.CREATIVE_ENERGY_BATTERY.get()));
        BulkKey energy = BulkKey.flat(BulkKind.ENERGY);
        // Both calls move their full amounts, yet the count afterwards still reads CAPACITY.
        assertEquals(Long.MAX_VALUE, net.insertBulk(energy, Long.MAX_VALUE, false));
        assertEquals(1L << 40, net.extractBulk(energy, 1L << 40, false));
        assertEquals(CreativeEnergyBatteryItem.CAPACITY, net.countBulk(energy));
    }
}
