/*
 * Tests the soul infuser along two paths. One feeds it through its menu and checks timed progress
 * and the taken result; the other feeds it through the item handler a pipe sees from below. Slots
 * 0 to 2 hold inputs and slot 3 the output.
 */
package com.zaltevio.grimstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.menu.BlockMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

/** J18: the soul infuser. */
class SoulInfuserTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /** J18: ingots put in through the menu are infused one by one over the recipe's time; the result is taken out. */
    @Test
    void infusesThroughItsMenuOverTime() {
        TestWorld w = new TestWorld();
        w.place(POS, Registration.SOUL_INFUSER.get());
        w.use(POS, Direction.UP, new ItemStack(Registration.SOULITE_INGOT.get(), 2));
        w.clickInventory(Registration.SOULITE_INGOT.get(), ClickType.QUICK_MOVE);
        // Progress is 0.5 after 50 ticks, so one infusion takes 100 ticks. After 100 ticks one of
        // the two ingots is used and slot 3 holds the result.
        w.tick(50);
        var menu = (BlockMenus.Infuser) w.player.clientPlayer().containerMenu;
        assertEquals(0.5f, menu.progress());
        assertTrue(menu.getSlot(3).getItem().isEmpty());
        w.tick(50);
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        assertSame(Registration.INFUSED_SOULITE.get(), menu.getSlot(3).getItem().getItem());
        w.player.clientPlayer().handleContainerClick(3, 0, ClickType.QUICK_MOVE);
        assertTrue(w.player.getInventory().contains(new ItemStack(Registration.INFUSED_SOULITE.get())));
    }

    /** Automation and recipe rules: inputs in any order, an extra item or a full output stops it, pipes see inputs and output apart. */
    @Test
    void automationHandlerFeedsInputsAndGivesOutput() {
        TestWorld w = new TestWorld();
        w.place(POS, Registration.SOUL_INFUSER.get());
        // Through this handler the output slot refuses inserts and the input slots refuse
        // extracts.
        IItemHandler pipe = w.level.getCapability(Capabilities.ItemHandler.BLOCK, POS, Direction.DOWN);
        ItemStack ingot = new ItemStack(Registration.SOULITE_INGOT.get());
        assertTrue(pipe.insertItem(0, ingot.copy(), false).isEmpty());
        assertEquals(1, pipe.insertItem(3, ingot.copy(), false).getCount());
        // A second ingot is refused at slot 1 while slot 0 holds one, but a diamond goes into slot
        // 2.
        assertEquals(1, pipe.insertItem(1, ingot.copy(), false).getCount());
        assertTrue(pipe.insertItem(2, new ItemStack(Items.DIAMOND), false).isEmpty());
        assertTrue(pipe.extractItem(0, 1, false).isEmpty());
        w.tick(20);
        // An ingot plus a diamond, in either slot, yields a netherite-infused diamond and empties
        // both inputs.
        assertSame(Registration.NETHERITE_INFUSED_DIAMOND.get(), pipe.extractItem(3, 1, false).getItem());
        assertTrue(pipe.getStackInSlot(0).isEmpty() && pipe.getStackInSlot(2).isEmpty());

        var infuser = (SoulInfuserBlockEntity) w.level.getBlockEntity(POS);
        pipe.insertItem(0, new ItemStack(Items.DIAMOND), false);
        pipe.insertItem(1, ingot.copy(), false);
        // Adding cobblestone as a third input keeps the recipe from running, so the output stays
        // empty.
        pipe.insertItem(2, new ItemStack(Items.COBBLESTONE), false);
        w.tick(20);
        assertTrue(pipe.getStackInSlot(3).isEmpty());
        infuser.items().setStackInSlot(2, ItemStack.EMPTY);
        // With the cobblestone gone from the inputs but a different item in the output slot, data
        // value 0 stays 0 and the diamond is not used.
        infuser.items().setStackInSlot(3, new ItemStack(Items.COBBLESTONE));
        w.tick(20);
        assertEquals(0, infuser.data().get(0));
        assertEquals(1, pipe.getStackInSlot(0).getCount());
    }
}
