/*
 * Checks the wireless and singularity terminal items: binding by sneak-use on a controller,
 * opening by use or by the open key, the range limit, and the refusal messages for unbound,
 * foreign and offline cases. Results are read from the player's open menu, the client screen and
 * the last chat message.
 */
package com.zaltevio.grimstorage.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.client.TerminalScreen;
import com.zaltevio.grimstorage.menu.TerminalMenu;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class WirelessTerminalTest {
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 2);

    /** Sneak-uses the item on the controller, as binding does; gives the stack in hand. */
    private static ItemStack bind(ServerPlayer player, ItemStack terminal) {
        // Sneaking makes the use bind, and it is released afterwards so later uses open the
        // terminal.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, terminal);
        player.useOn(CONTROLLER, Direction.UP);
        player.setShiftKeyDown(false);
        // Returns the stack now in hand, not the argument.
        return player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    private static String lastMessage(ServerPlayer player) {
        // Returns the text of the newest message; with no messages, get(-1) throws.
        return player.messages.get(player.messages.size() - 1).getString();
    }

    /** J6: a bound wireless terminal opens the network in range, by use or by the open key; a singularity one anywhere. */
    @Test
    void boundTerminalOpensInRange() {
        TestWorld w = new TestWorld();
        w.storage(CONTROLLER, new ItemStack(Items.DIAMOND, 3));
        ItemStack terminal = bind(w.player, new ItemStack(Registration.WIRELESS_TERMINAL.get()));
        assertEquals(CONTROLLER, terminal.get(Registration.BOUND_POS.get()).pos());
        w.player.useItem();
        assertInstanceOf(TerminalScreen.class, Minecraft.getInstance().screen);
        w.tick(5);
        // The first client entry holds the three diamonds stocked at the controller.
        assertEquals(3, ((TerminalMenu) w.player.clientPlayer().containerMenu).clientEntries.get(0).count());
        w.player.clientPlayer().closeContainer();
        // After one tick, the Y key opens the terminal menu on the server without the item being
        // used.
        KeyMapping.click(GLFW.GLFW_KEY_Y);
        w.tick(1);
        assertInstanceOf(TerminalMenu.class, w.player.containerMenu);
        w.player.clientPlayer().closeContainer();

        // At x 500 the terminal is out of range, so the inventory menu stays open and the message
        // says so.
        w.player.setPos(500, 64, 0);
        w.player.useItem();
        assertInstanceOf(InventoryMenu.class, w.player.containerMenu);
        assertEquals("Out of range", lastMessage(w.player));

        ItemStack singular = new ItemStack(Registration.SINGULARITY_TERMINAL.get());
        // The singularity terminal gets its bound position copied rather than bound by sneak-use,
        // and it still opens from the nether at x 5000.
        singular.set(Registration.BOUND_POS.get(), terminal.get(Registration.BOUND_POS.get()));
        w.player.teleportTo(w.game.nether(), 5000, 64, 0, 0, 0);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, singular);
        KeyMapping.click(GLFW.GLFW_KEY_Y);
        w.tick(5);
        assertEquals(3, ((TerminalMenu) w.player.clientPlayer().containerMenu).clientEntries.get(0).count());
    }

    /** J6: unbound, stranger and offline terminals refuse to open, and an open one closes when its network goes. */
    @Test
    void refusals() {
        TestWorld w = new TestWorld();
        w.drive();
        w.useItem(new ItemStack(Registration.WIRELESS_TERMINAL.get()));
        assertEquals("Not bound: sneak-use it on a Network Controller", lastMessage(w.player));

        ServerPlayer alex = w.other("Alex", 1.5, 1.5);
        // The second player's bind is refused and leaves no bound position.
        assertNull(bind(alex, new ItemStack(Registration.WIRELESS_TERMINAL.get())).get(Registration.BOUND_POS.get()));
        // The second player holds a copy of a terminal bound by the owner, and using it is denied.
        alex.setItemInHand(InteractionHand.MAIN_HAND, bind(w.player, new ItemStack(Registration.WIRELESS_TERMINAL.get())).copy());
        alex.useItem();
        assertInstanceOf(InventoryMenu.class, alex.containerMenu);
        assertEquals("Access denied: this network belongs to Steve", lastMessage(alex));

        w.player.useItem();
        assertInstanceOf(TerminalMenu.class, w.player.containerMenu);
        // Removing the controller closes the open terminal within one tick, and a new use reports
        // the network as offline.
        w.level.removeBlock(CONTROLLER, false);
        w.tick(1);
        assertInstanceOf(InventoryMenu.class, w.player.containerMenu);
        w.player.useItem();
        assertEquals("The network is offline", lastMessage(w.player));
    }
}
