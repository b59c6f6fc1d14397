/*
 * Checks soul tether pairing of quantum links. Using the tether on one link and then on another
 * pairs them, and a sneak-use unpairs them. The tether holds a BOUND_POS between the two uses and
 * has none once pairing is done. Each link's partner is read from its block entity, and network
 * membership is checked through NetworkManager across the overworld and nether.
 */
package com.zaltevio.grimstorage.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.block.entity.QuantumLinkBlockEntity;
import com.zaltevio.grimstorage.storage.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J16: quantum links paired with the soul tether. */
class SoulTetherTest {
    /**
     * The overworld controller sits at the origin with a link next to it at x 1.
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0), LINK = new BlockPos(1, 64, 0);

    /** J16: a linked pair, one in the nether, joins the nether drive to the overworld network; a stranger can't pair it. */
    @Test
    void tetheredLinksJoinOneNetworkAcrossDimensions() {
        TestWorld w = new TestWorld();
        w.place(CONTROLLER, Registration.CONTROLLER.get());
        w.place(LINK, Registration.QUANTUM_LINK.get());
        var nether = w.game.nether();
        // The player moves first, so the far link and the drive placed next are in the nether,
        // where the NetworkManager lookups below expect them.
        w.player.teleportTo(nether, 0.5, 64, 0.5, 0, 0);
        BlockPos far = new BlockPos(5, 64, 5), drive = new BlockPos(6, 64, 5);
        w.place(far, Registration.QUANTUM_LINK.get());
        w.place(drive, Registration.DRIVE.get());
        ItemStack tether = new ItemStack(Registration.SOUL_TETHER.get());
        // The first tether use is on the nether link and the second on LINK back in the overworld.
        w.use(far, Direction.UP, tether);
        w.player.teleportTo(w.level, 0.5, 64, 0.5, 0, 0);
        w.use(LINK, Direction.UP, tether);
        w.tick(2);
        assertNotNull(w.network(CONTROLLER));
        assertSame(w.network(CONTROLLER), NetworkManager.get(nether, drive));
        // The only drive on the network is the nether one, which joined through the pair.
        assertEquals(1, w.network(CONTROLLER).driveCount());
        assertFalse(tether.has(Registration.BOUND_POS.get()));

        w.player.setShiftKeyDown(true);
        w.use(LINK, Direction.UP, tether);
        w.tick(2);
        // A sneak-use unpairs LINK, and the nether drive then belongs to no network.
        assertNull(link(w, LINK).partner());
        assertNull(NetworkManager.get(nether, drive));

        // a stranger's tether can't take a link of a private network
        BlockPos loose = new BlockPos(1, 64, 4);
        w.place(loose, Registration.QUANTUM_LINK.get());
        ServerPlayer alex = w.other("Alex", 1.5, 1.5);
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Registration.SOUL_TETHER.get()));
        // The refused use must bind nothing. If it had bound LINK, the next use on loose would
        // pair them and LINK would have a partner.
        alex.useOn(LINK, Direction.UP);
        assertEquals("Access denied: this network belongs to Steve", alex.messages.get(alex.messages.size() - 1).getString());
        alex.useOn(loose, Direction.UP);
        assertNull(link(w, LINK).partner());
    }

    /** Tether rules: the same link twice stays the first, re-pointing frees the old partner, a lost first link is forgotten. */
    @Test
    void tetherRepointsAndForgetsLostLinks() {
        TestWorld w = new TestWorld();
        BlockPos b = new BlockPos(3, 64, 0), c = new BlockPos(5, 64, 0);
        for (BlockPos p : new BlockPos[] {LINK, b, c}) w.place(p, Registration.QUANTUM_LINK.get());
        ItemStack tether = new ItemStack(Registration.SOUL_TETHER.get());
        w.use(LINK, Direction.UP, tether);
        // A second use on the same link keeps it as the first end, so no pair forms.
        w.use(LINK, Direction.UP, tether);
        assertNull(link(w, LINK).partner());
        w.use(b, Direction.UP, tether);
        assertEquals(GlobalPos.of(w.level.dimension(), b), link(w, LINK).partner());

        // With b used first and c second, b is re-pointed to c and LINK is left without a partner.
        w.use(b, Direction.UP, tether);
        w.use(c, Direction.UP, tether);
        assertNull(link(w, LINK).partner());
        assertEquals(GlobalPos.of(w.level.dimension(), b), link(w, c).linkedPartner(w.game.server()));

        // LINK is bound on the tether and then broken, so the use on c clears the bound position
        // and c keeps b.
        w.use(LINK, Direction.UP, tether);
        w.player.breakBlock(LINK);
        w.use(c, Direction.UP, tether);
        assertFalse(tether.has(Registration.BOUND_POS.get()));
        assertEquals(GlobalPos.of(w.level.dimension(), b), link(w, c).partner());
    }

    private static QuantumLinkBlockEntity link(TestWorld w, BlockPos pos) {
        return (QuantumLinkBlockEntity) w.level.getBlockEntity(pos);
    }
}
