/*
 * Checks the network wrench and the soul wrench. A sneak-use of the network wrench on a controller
 * copies its network into the wrench, a plain use binds a wireless export bus to it, and a
 * sneak-use unbinds. Binding follows range card reach, the cross-dimension and infinite-range
 * config switches and the bind limit. The soul wrench removes a bus part from a cable side, cuts
 * and rejoins cable arms, rotates blocks and picks them up on sneak. The helpers place the
 * controller and the buses, and membership is checked after ticks.
 */
package com.zaltevio.grimstorage.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.BalanceConfig;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.block.BusBlock;
import com.zaltevio.grimstorage.block.CableBlock;
import com.zaltevio.grimstorage.block.FacingDeviceBlock;
import com.zaltevio.grimstorage.block.entity.WirelessDevice;
import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J17: the network wrench and the soul wrench. */
class WrenchTest {
    /**
     * Bus distances in these tests are measured along x from this controller.
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);

    /** J17: the network wrench copies a controller's network, binds a wireless bus to it and unbinds it. */
    @Test
    void networkWrenchBindsAndUnbindsWirelessBus() {
        TestWorld w = new TestWorld();
        BlockPos bus = new BlockPos(10, 64, 0);
        ItemStack wrench = copiedWrench(w);
        // This bus is 10 blocks away and has a low range card.
        wirelessBus(w, bus, Registration.WIRELESS_RANGE_LOW.get());
        w.use(bus, Direction.UP, wrench);
        w.tick(2);
        assertNotNull(w.network(CONTROLLER));
        assertSame(w.network(CONTROLLER), w.network(bus));
        // A sneak-use unbinds the bus, so after two ticks it has no network.
        w.player.setShiftKeyDown(true);
        w.use(bus, Direction.UP, wrench);
        w.tick(2);
        assertNull(w.network(bus));
    }

    /** Wireless rules: reach follows the range card; only an infinite card crosses dimensions, when the config allows. */
    @Test
    void wirelessReachFollowsRangeCardAndDimension() {
        TestWorld w = new TestWorld();
        ItemStack wrench = copiedWrench(w);
        // Near is 20 blocks out, far is 40 and bare is 5. The low card reaches 20 but not 40, and
        // a bus without a card stays unbound even at 5.
        BlockPos near = new BlockPos(20, 64, 0), far = new BlockPos(40, 64, 0), bare = new BlockPos(5, 64, 0);
        wirelessBus(w, near, Registration.WIRELESS_RANGE_LOW.get());
        wirelessBus(w, far, Registration.WIRELESS_RANGE_LOW.get());
        wirelessBus(w, bare, null);
        for (BlockPos p : List.of(near, far, bare)) w.use(p, Direction.UP, wrench);
        w.tick(2);
        StorageNetwork net = w.network(CONTROLLER);
        assertSame(net, w.network(near));
        assertNull(w.network(far));
        assertNull(w.network(bare));

        ServerLevel nether = w.game.nether();
        w.player.teleportTo(nether, 0.5, 64, 0.5, 0, 0);
        BlockPos high = new BlockPos(0, 64, 0), infinite = new BlockPos(2, 64, 0);
        wirelessBus(w, high, Registration.WIRELESS_RANGE_HIGH.get());
        wirelessBus(w, infinite, Registration.WIRELESS_RANGE_INFINITE.get());
        // With cross-dimension turned off, the infinite bus in the nether is not bound.
        BalanceConfig.WIRELESS_CROSS_DIMENSION.set(false);
        w.use(high, Direction.UP, wrench);
        w.use(infinite, Direction.UP, wrench);
        w.tick(2);
        assertNull(NetworkManager.get(nether, infinite));
        // With it on, the infinite bus joins the overworld network and the high bus still does
        // not.
        BalanceConfig.WIRELESS_CROSS_DIMENSION.set(true);
        w.use(infinite, Direction.UP, wrench);
        w.tick(2);
        assertSame(net, NetworkManager.get(nether, infinite));
        assertNull(NetworkManager.get(nether, high));
        // With infinite wireless turned off, using the wrench again leaves the infinite bus
        // unbound.
        BalanceConfig.INFINITE_WIRELESS.set(false);
        w.use(infinite, Direction.UP, wrench);
        w.tick(2);
        assertNull(NetworkManager.get(nether, infinite));
    }

    /** Bind limit: a full network refuses a new device but lets a bound one rebind. */
    @Test
    void bindLimitRefusesNewDevicesOnly() {
        TestWorld w = new TestWorld();
        // The network allows only one bound device.
        BalanceConfig.WIRELESS_BIND_LIMIT.set(1);
        ItemStack wrench = copiedWrench(w);
        BlockPos first = new BlockPos(3, 64, 0), second = new BlockPos(5, 64, 0);
        wirelessBus(w, first, null);
        wirelessBus(w, second, null);
        w.use(first, Direction.UP, wrench);
        w.use(second, Direction.UP, wrench);
        assertNull(((WirelessDevice) w.level.getBlockEntity(second)).boundNetwork());
        // At the limit, another use on the already bound device still succeeds.
        assertEquals(InteractionResult.SUCCESS, w.player.useOn(first, Direction.UP));
        w.player.setShiftKeyDown(true);
        // Unbinding the first device frees the one place, so the second then binds to the wrench's
        // held network.
        w.use(first, Direction.UP, wrench);
        w.player.setShiftKeyDown(false);
        w.use(second, Direction.UP, wrench);
        assertEquals(NetworkWrenchItem.held(wrench), ((WirelessDevice) w.level.getBlockEntity(second)).boundNetwork());
    }

    /** J17: the soul wrench takes a bus part off a cable, cuts and rejoins arms, rotates a bus and picks a block up. */
    @Test
    void soulWrenchEditsCablesRotatesAndPicksUp() {
        TestWorld w = new TestWorld();
        BlockPos cable = new BlockPos(1, 64, 0), drive = new BlockPos(2, 64, 0), bus = new BlockPos(4, 64, 0);
        w.place(CONTROLLER, Registration.CONTROLLER.get());
        w.place(cable, Registration.CABLE.get());
        w.place(drive, Registration.DRIVE.get());
        w.place(bus, Registration.EXPORT_BUS.get());
        // Using the export bus item on the cable's up face sets that side to EXPORT.
        w.use(cable, Direction.UP, new ItemStack(Registration.EXPORT_BUS_ITEM.get()));
        assertEquals(CableBlock.Side.EXPORT, w.level.getBlockState(cable).getValue(CableBlock.SIDES.get(Direction.UP)));
        ItemStack wrench = new ItemStack(Registration.SOUL_WRENCH.get());
        // The soul wrench on that face removes the part, sets the side to NONE and drops the
        // export bus item.
        w.use(cable, Direction.UP, wrench);
        assertEquals(CableBlock.Side.NONE, w.level.getBlockState(cable).getValue(CableBlock.SIDES.get(Direction.UP)));
        assertSame(Registration.EXPORT_BUS_ITEM.get(), w.level.drops.getLast().getItem());

        // The wrench on the east face cuts the arm toward the drive at x 2, so the network loses
        // the drive.
        w.use(cable, Direction.EAST, wrench);
        w.tick(2);
        assertEquals(0, w.network(CONTROLLER).driveCount());
        // The hit is on the north face at x 1.9 and z 5/16, near the east edge of the cable's
        // block. The test expects this to rejoin the east arm, bringing the drive back, while the
        // north side stays NONE.
        var armSide = new BlockHitResult(new Vec3(1.9, 64.5, 5 / 16.0), Direction.NORTH, cable, false);
        wrench.getItem().useOn(new UseOnContext(w.player, InteractionHand.MAIN_HAND, armSide));
        w.tick(2);
        assertEquals(1, w.network(CONTROLLER).driveCount());
        assertEquals(CableBlock.Side.NONE, w.level.getBlockState(cable).getValue(CableBlock.SIDES.get(Direction.NORTH)));

        // The bus turns to the clicked face, north.
        w.use(bus, Direction.NORTH, wrench);
        assertEquals(Direction.NORTH, w.level.getBlockState(bus).getValue(BusBlock.FACING));
        // One use on the drive's top must leave it facing east.
        w.use(drive, Direction.UP, wrench);
        assertEquals(Direction.EAST, w.level.getBlockState(drive).getValue(FacingDeviceBlock.Horizontal.FACING));
        // A sneak-use removes the drive and drops it as its item.
        w.player.setShiftKeyDown(true);
        w.use(drive, Direction.UP, wrench);
        assertTrue(w.level.getBlockState(drive).isAir());
        assertSame(Registration.DRIVE.get().asItem(), w.level.drops.getLast().getItem());
    }

    /** A network wrench holding the network of a controller placed at CONTROLLER, copied with a sneak-click. */
    private static ItemStack copiedWrench(TestWorld w) {
        w.place(CONTROLLER, Registration.CONTROLLER.get());
        ItemStack wrench = new ItemStack(Registration.NETWORK_WRENCH.get());
        w.player.setShiftKeyDown(true);
        w.use(CONTROLLER, Direction.UP, wrench);
        // Shift is released so that later uses of the wrench bind instead of copying.
        w.player.setShiftKeyDown(false);
        return wrench;
    }

    /** A wireless export bus placed in the player's level, with the range card (if any) put in through its menu. */
    private static void wirelessBus(TestWorld w, BlockPos pos, Item card) {
        w.place(pos, Registration.WIRELESS_EXPORT_BUS.get());
        // A null card leaves the bus placed with no range card.
        if (card == null) return;
        // Using the card stack on the bus opens its menu, a quick move shifts the card into the
        // bus, and then the client menu is closed.
        w.use(pos, Direction.UP, new ItemStack(card));
        w.clickInventory(card, ClickType.QUICK_MOVE);
        w.player.clientPlayer().closeContainer();
    }
}
