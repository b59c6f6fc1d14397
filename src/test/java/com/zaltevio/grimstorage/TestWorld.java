package com.zaltevio.grimstorage;

import com.zaltevio.grimstorage.client.TerminalScreen;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.CellTier;
import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLoader;

/** A fresh stand-in server with one player, and the moves a player makes in it. */
public class TestWorld {
    public final StandInLoader game = StandInLoader.start();
    public final ServerLevel level = game.overworld();
    public final ServerPlayer player = game.join("Steve");

    /** Places the block item at pos, in the player's level, as a click on the top face of the block below
     *  (stone, if it was air). */
    public void place(BlockPos pos, ItemLike item) {
        ServerLevel here = player.serverLevel();
        // Flag 3 updates the neighbours and sends the change to clients.
        if (here.getBlockState(pos.below()).isAir()) here.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        // A block is placed by using its item on the top face of the block below, as a player
        // does.
        use(pos.below(), Direction.UP, new ItemStack(item));
    }

    /** The player holds the stack in the main hand and uses it on a face of the block at pos. */
    public void use(BlockPos pos, Direction face, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.useOn(pos, face);
    }

    /** The player holds the stack in the main hand and uses it in the air. */
    public void useItem(ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.useItem();
    }

    /** A click of the given type on the open screen's slot that holds the item in the player's inventory. */
    public void clickInventory(ItemLike item, ClickType type) {
        var client = player.clientPlayer();
        for (Slot slot : client.containerMenu.slots) {
            // Only slots of the player's own inventory match, so the menu's own slots holding the
            // same item are skipped.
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

    /** A controller at pos, a drive with a copper item cell east of it and a terminal east of that, the stacks
     *  stored in the network; returns the terminal's position. */
    public BlockPos storage(BlockPos pos, ItemStack... stock) {
        place(pos, Registration.CONTROLLER.get());
        place(pos.offset(1, 0, 0), Registration.DRIVE.get());
        place(pos.offset(2, 0, 0), Registration.TERMINAL.get());
        tick(2);
        // Using the drive with the cell in hand opens its menu; the shift-click moves the cell in.
        use(pos.offset(1, 0, 0), Direction.UP, new ItemStack(Registration.CELLS.get(CellTier.COPPER).get()));
        clickInventory(Registration.CELLS.get(CellTier.COPPER).get(), ClickType.QUICK_MOVE);
        player.closeContainer();
        // The stock is inserted straight into the network, not through the terminal.
        for (ItemStack s : stock) network(pos).insert(s, false);
        return pos.offset(2, 0, 0);
    }

    /** Clicks the terminal's top tab of a bulk kind, then the first cell of its grid with the given button. */
    public void clickBulk(BulkKind kind, int button) {
        TerminalScreen s = (TerminalScreen) Minecraft.getInstance().screen;
        // The item tabs come first, then one tab for each available bulk kind before this one.
        // Unavailable kinds have no tab.
        int tab = 2 + (int) Arrays.stream(BulkKind.values()).filter(k -> k.available() && k.ordinal() < kind.ordinal()).count();
        // Tabs are 26 px apart, starting 13 px in and 5 px above the screen; tab 2 is at x + 65.
        s.mouseClicked(s.getGuiLeft() + 13 + tab * 26, s.getGuiTop() - 5, 0);
        s.mouseClicked(s.getGuiLeft() + 9, s.getGuiTop() + 19, button);
    }

    /** Clicks the open screen at (x, y) from its top left corner, then types the text. */
    public void type(int x, int y, String text) {
        var screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        screen.mouseClicked(screen.getGuiLeft() + x, screen.getGuiTop() + y, 0);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    /** Another player joins at the given spot; the client stays Steve's. */
    public ServerPlayer other(String name, double x, double z) {
        ServerPlayer p = game.join(name);
        p.setPos(x, 64, z);
        // Joining may switch the client player, so it is set back to the first player.
        Minecraft.getInstance().player = player.clientPlayer();
        return p;
    }

    /** Opens the drive at pos, shift-clicks the cell in from the hand and closes the menu. */
    public void insertCell(BlockPos drive, ItemStack cell) {
        use(drive, Direction.UP, cell);
        clickInventory(cell.getItem(), ClickType.QUICK_MOVE);
        player.clientPlayer().closeContainer();
    }

    /** A controller at (0, 64, 2) and a drive east of it holding the given cells; gives the drive's position. */
    public BlockPos drive(ItemLike... cells) {
        // The controller sits west of the drive, at (0, 64, 2).
        BlockPos drive = new BlockPos(1, 64, 2);
        place(drive.offset(-1, 0, 0), Registration.CONTROLLER.get());
        place(drive, Registration.DRIVE.get());
        for (ItemLike cell : cells) insertCell(drive, new ItemStack(cell));
        // The ticks come after the cells are in, so the network sees them.
        tick(2);
        return drive;
    }

    /** A recipe card written for the grid (row by row, up to nine stacks) and its result. */
    public static ItemStack recipeCard(ItemStack result, ItemStack... grid) {
        ItemStack card = new ItemStack(Registration.RECIPE_CARD.get());
        card.set(Registration.RECIPE_CARD_DATA.get(), new CardData.Recipe(Arrays.asList(grid), result));
        return card;
    }
}
