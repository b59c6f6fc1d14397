package com.zaltevio.grimstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.net.Payloads;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** J1: the mod starts in the host with its content, configs, payloads, capabilities and commands. */
class StartupTest {
    @Test
    void modStartsWithEverythingRegistered() {
        TestWorld w = new TestWorld();
        // content: every block has its item, and the registries hold the mod's entries
        var blocks = BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals(GrimStorage.MODID)).toList();
        // The mod is expected to register more than 20 blocks.
        assertTrue(blocks.size() > 20);
        // Every block of the mod must have a block item.
        for (ResourceLocation id : blocks) assertNotNull(BlockItem.BY_BLOCK.get(BuiltInRegistries.BLOCK.get(id)), "item of " + id);
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath(GrimStorage.MODID, "network_controller")));
        assertNotNull(BuiltInRegistries.MENU.getKey(Registration.TERMINAL_MENU.get()));
        // configs are loaded with their defaults
        assertEquals(4_096L, BalanceConfig.itemCapacity(com.zaltevio.grimstorage.storage.CellTier.COPPER));
        // payloads both ways
        assertNotNull(PayloadRegistrar.find(Payloads.TerminalClick.TYPE, true));
        // capabilities: the network interface answers as an item handler
        BlockPos pos = new BlockPos(1, 64, 0);
        w.place(new BlockPos(0, 64, 0), Registration.CONTROLLER.get());
        w.place(pos, Registration.INTERFACE.get());
        // Two ticks before asking, so the network around the controller has formed.
        w.tick(2);
        // A null side asks for the capability without naming a face.
        assertNotNull(w.level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null));
        // commands: the debug command reports on the network for an operator
        w.player.setPermissionLevel(2);
        // A positive result means the command ran; the target is the controller's position.
        assertTrue(w.game.command(w.player, "/grimstorage debug 0 64 0") > 0);
    }
}
