package com.zaltevio.grimstorage;

import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.storage.CellTier;
import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLoader;

/** A fresh stand-in server with one player, and the moves a player makes in it. */
public class TestWorld {
    public final StandInLoader game = StandInLoader.start();
    public final ServerLevel level = game.overworld();
    public final ServerPlayer player = game.join("Steve");

    /** Places the block item at pos as a click on the top face of the block below (stone, if it was air). */
    public void place(BlockPos pos, ItemLike item) {
        if (level.getBlockState(pos.below()).isAir()) level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        use(pos.below(), Direction.UP, new ItemStack(item));
    }

    /** The player holds the stack in the main hand and uses it on a face of the block at pos. */
    public void use(BlockPos pos, Direction face, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.useOn(pos, face);
    }

    /** A click of the given type on the open screen's slot that holds the item in the player's inventory. */
    public void clickInventory(ItemLike item, ClickType type) {
        var client = player.clientPlayer();
        for (Slot slot : client.containerMenu.slots) {
            if (slot.container == client.getInventory() && slot.getItem().is(item.asItem())) {
                client.handleContainerClick(slot.index, 0, type);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the open screen's inventory slots");
    }

    public void tick(int n) {
        game.tick(n);
    }

    public StorageNetwork network(BlockPos pos) {
        return NetworkManager.get(level, pos);
    }

    public static final BlockPos CONTROLLER = new BlockPos(0, 64, 0), DRIVE = new BlockPos(1, 64, 0),
            TERMINAL = new BlockPos(2, 64, 0);

    /** A controller, a drive holding a copper cell and a terminal in a row at x = 0, 1, 2 (y 64, z 0). */
    public void storage() {
        place(CONTROLLER, Registration.CONTROLLER.get());
        place(DRIVE, Registration.DRIVE.get());
        place(TERMINAL, Registration.TERMINAL.get());
        tick(2);
        use(DRIVE, Direction.UP, new ItemStack(Registration.CELLS.get(CellTier.COPPER).get()));
        clickInventory(Registration.CELLS.get(CellTier.COPPER).get(), ClickType.QUICK_MOVE);
        player.closeContainer();
        tick(1);
    }

    /** Puts the stacks into the network: each is shift-clicked from the inventory in the terminal's screen. */
    public void store(ItemStack... stacks) {
        use(TERMINAL, Direction.UP, ItemStack.EMPTY);
        for (ItemStack stack : stacks) {
            Item item = stack.getItem();
            player.getInventory().add(stack);
            player.syncClient();
            clickInventory(item, ClickType.QUICK_MOVE);
        }
        player.closeContainer();
    }

    /** A recipe card written for the grid (row by row, up to nine stacks) and its result. */
    public static ItemStack recipeCard(ItemStack result, ItemStack... grid) {
        ItemStack card = new ItemStack(Registration.RECIPE_CARD.get());
        card.set(Registration.RECIPE_CARD_DATA.get(), new CardData.Recipe(Arrays.asList(grid), result));
        return card;
    }
}
