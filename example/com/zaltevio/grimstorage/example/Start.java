package com.zaltevio.grimstorage.example;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.menu.TerminalMenu;
import com.zaltevio.grimstorage.storage.CellTier;
import com.zaltevio.grimstorage.storage.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLoader;

/**
 * The start: Grim Storage in the stand-in host. A player joins, builds a controller, a cable, a drive with an
 * item cell and a terminal, stores items through the terminal menu, and the network's contents are printed.
 */
public final class Start {
    public static void main(String[] args) {
        StandInLoader game = StandInLoader.start();
        ServerPlayer player = game.join("Steve");
        for (int x = 0; x < 4; x++) game.overworld().setBlock(new BlockPos(x, 63, 2), Blocks.STONE.defaultBlockState(), 3);

        place(player, Registration.CONTROLLER.get(), 0);
        place(player, Registration.CABLE.get(), 1);
        place(player, Registration.DRIVE.get(), 2);
        place(player, Registration.TERMINAL.get(), 3);
        game.tick(20);

        // The cell goes into the drive through the drive's menu, with a shift-click.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Registration.CELLS.get(CellTier.COPPER).get()));
        player.useOn(new BlockPos(2, 64, 2), Direction.UP);
        shiftClick(player, Registration.CELLS.get(CellTier.COPPER).get());
        player.clientPlayer().closeContainer();

        // Cobblestone and diamonds go into the network through the terminal's menu.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE, 64));
        player.getInventory().add(new ItemStack(Items.DIAMOND, 5));
        player.useOn(new BlockPos(3, 64, 2), Direction.UP);
        shiftClick(player, Items.COBBLESTONE);
        shiftClick(player, Items.DIAMOND);
        game.tick(20);

                System.out.println("The network holds:");
        NetworkManager.get(game.overworld(), new BlockPos(0, 64, 2)).contents().forEach((key, count) ->
                System.out.println("  " + count + " x " + BuiltInRegistries.ITEM.getKey(key.stack().getItem())));
        if (player.clientPlayer().containerMenu instanceof TerminalMenu terminal) {
            System.out.println("The terminal screen lists:");
            terminal.clientEntries.forEach(e ->
                    System.out.println("  " + e.count() + " x " + BuiltInRegistries.ITEM.getKey(e.key().stack().getItem())));
        }
    }

    /** Places the block item on the stone floor at x, as a player's click on the floor's top face. */
    private static void place(ServerPlayer player, ItemLike item, int x) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.useOn(new BlockPos(x, 63, 2), Direction.UP);
    }

    /** A shift-click, in the open screen, on the inventory slot that holds the item. */
    private static void shiftClick(ServerPlayer player, ItemLike item) {
        for (Slot slot : player.clientPlayer().containerMenu.slots) {
            if (slot.container == player.clientPlayer().getInventory() && slot.getItem().is(item.asItem())) {
                player.clientPlayer().handleContainerClick(slot.index, 0, ClickType.QUICK_MOVE);
                return;
            }
        }
    }
}
