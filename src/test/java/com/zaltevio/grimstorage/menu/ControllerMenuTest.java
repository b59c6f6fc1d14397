/*
 * Drives the controller's screen through a TestWorld, clicking at offsets from the screen's corner
 * and typing names, then checks the results on the server-side controller and network. The open
 * helper uses the controller at the fixed position and returns the client's current screen, so
 * each test needs a controller there first. statusAndJobs reads the status the menu holds on the
 * client. accessEdits compares the controller's open flag, trusted map and owner after each click
 * or key.
 */
package com.zaltevio.grimstorage.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.block.entity.ControllerBlockEntity;
import com.zaltevio.grimstorage.client.ControllerScreen;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.CellTier;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ControllerMenuTest {
    /**
     * The test worlds' helpers place the controller here: accessEdits reads the block entity at
     * this position right after w.drive(), and the fresh world sets the block here by hand.
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 2);

    /** Opens the controller's screen and clicks at (x, y) from its corner, each in turn. */
    private static ControllerScreen open(TestWorld w, int... clicks) {
        w.use(CONTROLLER, Direction.UP, ItemStack.EMPTY);
        // The cast expects that using the controller opened its screen on the client at once; any
        // other screen fails here with a ClassCastException.
        ControllerScreen s = (ControllerScreen) Minecraft.getInstance().screen;
        // clicks is read in pairs, so it must hold an even count. Each pair is offset by
        // getGuiLeft and getGuiTop so positions stay relative to the screen's corner, and button 0
        // is the left button.
        for (int i = 0; i < clicks.length; i += 2) s.mouseClicked(s.getGuiLeft() + clicks[i], s.getGuiTop() + clicks[i + 1], 0);
        return s;
    }

    /** J19: the controller's menu shows the network's status and jobs, and cancels a job. */
    @Test
    void statusAndJobs() {
        TestWorld w = new TestWorld();
        BlockPos drive = w.drive(Registration.CELLS.get(CellTier.COPPER).get());
        w.place(drive.offset(0, 0, 1), Registration.ASSEMBLER.get());
        ItemStack card = new ItemStack(Registration.RECIPE_CARD.get());
        ItemStack plank = new ItemStack(Items.OAK_PLANKS);
        // The recipe puts planks in grid slots 0 and 3 and yields 4 sticks, so one craft uses 2 of
        // the 10 planks stored below.
        card.set(Registration.RECIPE_CARD_DATA.get(), new CardData.Recipe(
                List.of(plank, ItemStack.EMPTY, ItemStack.EMPTY, plank), new ItemStack(Items.STICK, 4)));
        w.use(drive.offset(0, 0, 1), Direction.UP, card);
        // The card is shift-clicked into the assembler's open menu, which is then closed so the
        // later use can open the controller's screen.
        w.clickInventory(Registration.RECIPE_CARD.get(), ClickType.QUICK_MOVE);
        w.player.clientPlayer().closeContainer();
        w.tick(1);
        StorageNetwork net = w.network(drive);
        net.insert(new ItemStack(Items.OAK_PLANKS, 10), false);
        // Four sticks take one craft of the card above; the job this starts is what the status
        // lists and what the click below cancels.
        assertTrue(net.request(ItemKey.of(new ItemStack(Items.STICK)), 4, "Steve").ok());

        ControllerScreen s = open(w);
        Payloads.ControllerStatus status = ((ControllerMenu) w.player.clientPlayer().containerMenu).clientStatus;
        assertTrue(status.active());
        // Used is still 10, so the planks are not yet taken when the status is read. Capacity is
        // 4096, with one type, one cell and one drive, and three members.
        assertEquals(List.of(10L, 4096L, 1, 1, 1, 3), List.of(status.used(), status.capacity(), status.types(),
                status.cells(), status.drives(), status.members()));
        assertEquals(Items.STICK, status.jobs().get(0).icon().getItem());
        // The click at (188, 147) cancels the listed job; the result is checked on the server's
        // job list, not on the client status.
        s.mouseClicked(s.getGuiLeft() + 188, s.getGuiTop() + 147, 0);
        assertTrue(net.jobs().isEmpty());
    }

    /** J19: the owner opens and closes the network and trusts and untrusts by name; others cannot; anyone claims an unowned one. */
    @Test
    void accessEdits() {
        TestWorld w = new TestWorld();
        w.drive();
        ControllerBlockEntity controller = (ControllerBlockEntity) w.level.getBlockEntity(CONTROLLER);
        ServerPlayer alex = w.other("Alex", 1.5, 1.5);
        // The clicks at (178, 6) then (25, 64) leave the network open, so a second click at (25,
        // 64) toggles it shut.
        ControllerScreen s = open(w, 178, 6, 25, 64);
        assertTrue(controller.isOpen());
        s.mouseClicked(s.getGuiLeft() + 25, s.getGuiTop() + 64, 0);
        assertFalse(controller.isOpen());
        // Each name is typed into the field at (28, 176) and sent with Enter. Nobody matches no
        // player. Lowercase alex still trusts the second player, stored under the player's own
        // spelling.
        for (String name : List.of("Nobody", "alex")) {
            w.type(28, 176, name);
            s.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        }
        assertEquals(List.of("Alex"), List.copyOf(controller.trusted().values()));
        // The error for Nobody is the second-last message, since trusting alex adds a later one.
        assertEquals("No player named Nobody", w.player.messages.get(w.player.messages.size() - 2).getString());
        w.tick(1);
        // After a tick, the click at (180, 97) removes the only trusted entry.
        s.mouseClicked(s.getGuiLeft() + 180, s.getGuiTop() + 97, 0);
        assertTrue(controller.trusted().isEmpty());

        // Trusted but not the owner, the second player opens the menu and tries to toggle access
        // and untrust itself; the checks show neither edit takes effect.
        controller.trust(alex.getUUID(), "Alex");
        alex.useOn(CONTROLLER, Direction.UP);
        ((ControllerMenu) alex.containerMenu).editAccess(alex, Payloads.AccessEdit.TOGGLE_OPEN, "");
        ((ControllerMenu) alex.containerMenu).editAccess(alex, Payloads.AccessEdit.UNTRUST, "Alex");
        assertFalse(controller.isOpen());
        assertEquals(1, controller.trusted().size());

        // A bare controller set in a fresh world has no owner, and the same clicks as above make
        // the test player its owner. Flag 3 updates neighbours and clients as a normal placement
        // does.
        TestWorld fresh = new TestWorld();
        fresh.level.setBlock(CONTROLLER, Registration.CONTROLLER.get().defaultBlockState(), 3);
        fresh.tick(1);
        open(fresh, 178, 6, 25, 64);
        assertEquals("Steve", ((ControllerBlockEntity) fresh.level.getBlockEntity(CONTROLLER)).ownerName());
    }
}
