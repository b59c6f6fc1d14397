/*
 * Checks how placed blocks form a storage network and how it guards access. Blocks are placed east
 * of C and the world ticked, then the network is read through w.network or NetworkManager.getAny.
 * One controller joins cable, soul glass, drive and terminal. A second controller gives no usable
 * network, and going over the block cap records a problem text. The owner, trust list, open flag
 * and operator permission decide who may use, break or build onto the network.
 */
package com.zaltevio.grimstorage.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.ServerConfig;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.block.entity.ControllerBlockEntity;
import com.zaltevio.grimstorage.menu.TerminalMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class NetworkFormingTest {
    /**
     * Controller position used by all three tests; each test starts a fresh TestWorld.
     */
    private static final BlockPos C = new BlockPos(0, 64, 2);

    /** J2: controller, cable, soul glass and devices form one network; a second controller stops it. */
    @Test
    void blocksJoinOneNetworkWithOneController() {
        TestWorld w = new TestWorld();
        w.place(C, Registration.CONTROLLER.get());
        w.place(C.offset(1, 0, 0), Registration.CABLE.get());
        w.place(C.offset(2, 0, 0), Registration.SOUL_GLASS.get());
        w.place(C.offset(3, 0, 0), Registration.DRIVE.get());
        w.place(C.offset(4, 0, 0), Registration.TERMINAL.get());
        w.tick(2);
        StorageNetwork net = w.network(C.offset(4, 0, 0));
        assertNotNull(net);
        // Five members (controller, cable, soul glass, drive, terminal), of which one is a drive.
        assertEquals(5, net.memberCount());
        assertEquals(1, net.driveCount());
        assertEquals("Steve", net.ownerName());

        w.place(C.offset(5, 0, 0), Registration.CONTROLLER.get());
        w.tick(2);
        // With two controllers, w.network gives null, while getAny still returns an object
        // carrying the problem text.
        assertNull(w.network(C));
        assertEquals("More than one controller", NetworkManager.getAny(w.level, C).problem().getString());
        assertTrue(w.player.breakBlock(C.offset(5, 0, 0)));
        w.tick(2);
        assertNotNull(w.network(C));
    }

    /** J2: the walk stops at the configured member cap and says so. */
    @Test
    void walkStopsAtTheSizeCap() {
        TestWorld w = new TestWorld();
        // The old cap is put back in finally because MAX_BLOCKS is a shared config value that
        // later tests would otherwise see as 256.
        int cap = ServerConfig.maxBlocks();
        ServerConfig.MAX_BLOCKS.set(256);
        try {
            w.place(C, Registration.CONTROLLER.get());
            // Flag 3 on setBlock notifies neighbours and sends the change to clients; the walk
            // counts the controller plus 255 cables, 256 in all, and stops.
            for (int i = 1; i <= 300; i++) w.level.setBlock(C.offset(i, 0, 0), Registration.CABLE.get().defaultBlockState(), 3);
            w.tick(2);
            StorageNetwork net = w.network(C);
            assertEquals(256, net.memberCount());
            assertEquals("Network too big (over 256 blocks)", net.problem().getString());
            // The 300th cable lies past the cap, so it belongs to no network.
            assertNull(w.network(C.offset(300, 0, 0)));
        } finally {
            ServerConfig.MAX_BLOCKS.set(cap);
        }
    }

    /** J2: strangers may not use, break or build onto a private network, active or not; trusted, open and operators may. */
    @Test
    void accessRulesOnUseBreakAndPlace() {
        TestWorld w = new TestWorld();
        w.place(C, Registration.CONTROLLER.get());
        w.place(C.offset(1, 0, 0), Registration.CABLE.get());
        w.place(C.offset(2, 0, 0), Registration.TERMINAL.get());
        w.tick(2);
        ServerPlayer alex = w.other("Alex", 1.5, 1.5);
        alex.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Alex is neither trusted nor an operator, so using the terminal leaves the inventory menu
        // open with a denial message, and breaking the cable fails.
        alex.useOn(C.offset(2, 0, 0), Direction.UP);
        assertInstanceOf(InventoryMenu.class, alex.containerMenu);
        assertEquals("Access denied: this network belongs to Steve", alex.messages.get(alex.messages.size() - 1).getString());
        assertFalse(alex.breakBlock(C.offset(1, 0, 0)));
        w.level.setBlock(C.offset(0, -1, 1), Blocks.STONE.defaultBlockState(), 3);
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Registration.CABLE.get()));
        // The cable Alex places on the stone would stand at C.offset(0, 0, 1), beside the
        // controller; it is refused and the spot stays air.
        alex.useOn(C.offset(0, -1, 1), Direction.UP);
        assertTrue(w.level.getBlockState(C.offset(0, 0, 1)).isAir());

        ControllerBlockEntity controller = (ControllerBlockEntity) w.level.getBlockEntity(C);
        // Once trusted by UUID, Alex can open the terminal menu.
        controller.trust(alex.getUUID(), "Alex");
        alex.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        alex.useOn(C.offset(2, 0, 0), Direction.UP);
        assertInstanceOf(TerminalMenu.class, alex.containerMenu);
        alex.closeContainer();
        controller.untrust("alex");
        // toggleOpen flips the open flag; the break below succeeds while the network is open, and
        // the flag is flipped back so the operator check runs on a private network.
        controller.toggleOpen();
        assertTrue(alex.breakBlock(C.offset(2, 0, 0)));
        controller.toggleOpen();
        ServerPlayer op = w.other("Op", 1.5, 1.5);
        // Permission level 2 lets this operator break a cable of the private network.
        op.setPermissionLevel(2);
        assertTrue(op.breakBlock(C.offset(1, 0, 0)));

        // A second controller leaves C with no network, yet Alex still may not break the new
        // controller.
        w.place(C.offset(0, 0, 1), Registration.CONTROLLER.get());
        w.tick(2);
        assertNull(w.network(C));
        assertFalse(alex.breakBlock(C.offset(0, 0, 1)));
    }
}
