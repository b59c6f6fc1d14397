/*
 * Opens a storage terminal on a given stock and works its items view and crafting grid through
 * screen clicks, container clicks, a key mapping and a grid-fill payload. open stores the world,
 * network and screen in fields that click, stored and held then read, so each test must call open
 * first. Results are checked on both sides: the carried stack and result slot on the menu, and
 * counts in the network and in the player's inventory.
 */
package com.zaltevio.grimstorage.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.client.TerminalScreen;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TerminalTest {
    private TestWorld w;
    private StorageNetwork net;
    private TerminalScreen screen;

    /** A network holding the given stock, with its terminal open on the items view. */
    private TerminalMenu open(ItemStack stock) {
        w = new TestWorld();
        // w.storage builds the storage at this position and returns the terminal's position, which
        // both the network lookup and the use act on.
        BlockPos terminal = w.storage(new BlockPos(0, 64, 2), stock);
        net = w.network(terminal);
        w.use(terminal, Direction.UP, ItemStack.EMPTY);
        screen = (TerminalScreen) Minecraft.getInstance().screen;
        // The two clicks switch the screen to the items view, and five ticks run before the tests
        // read the client entries.
        click(34, -5, 0);
        click(-17, 8, 0);
        w.tick(5);
        return (TerminalMenu) w.player.clientPlayer().containerMenu;
    }

    private void click(int x, int y, int button) {
        screen.mouseClicked(screen.getGuiLeft() + x, screen.getGuiTop() + y, button);
    }

    private long stored(Item item) {
        return net.count(ItemKey.of(new ItemStack(item)));
    }

    /**
     * Sums only the player's main item list, so the stack carried on the menu is not counted.
     */
    private int held(Item item) {
        return w.player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** J5: clicks on the stock take a stack, half, one back, all back, to the inventory; the dump key empties the bag. */
    @Test
    void stockClicksAndDumpKey() {
        TerminalMenu menu = open(new ItemStack(Items.DIRT, 100));
        assertEquals(100, menu.clientEntries.get(0).count());
        // Right click on the first entry takes half a full stack, 32 of the 100.
        click(9, 19, 1);
        assertEquals(32, menu.getCarried().getCount());
        // Left click puts all 32 back, restoring the stored count to 100.
        click(9, 19, 0);
        assertEquals(100, stored(Items.DIRT));
        // Left click with an empty hand takes a full stack of 64, leaving 36 stored.
        click(9, 19, 0);
        assertEquals(64, menu.getCarried().getCount());
        // Right click while carrying 64 returns one, so 37 are stored and 63 carried.
        click(9, 19, 1);
        assertEquals(37, stored(Items.DIRT));
        // Left click returns all 63, bringing the stock back to 100.
        click(9, 19, 0);
        assertEquals(0, menu.getCarried().getCount());
        // With left shift held, the same click moves a stack of 64 into the inventory. The held
        // keys are cleared so later clicks are plain.
        Minecraft.getInstance().heldKeys.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        click(9, 19, 0);
        Minecraft.getInstance().heldKeys.clear();
        assertEquals(64, held(Items.DIRT));
        assertEquals(36, stored(Items.DIRT));
        w.player.clientPlayer().closeContainer();

        w.player.setShiftKeyDown(true);
        // The wireless terminal is shift-used on the storage position before the dump key is
        // pressed. Slot 9 is the first main slot past the hotbar, and the press moves all 20
        // cobblestone from it into the network.
        w.use(new BlockPos(0, 64, 2), Direction.UP, new ItemStack(Registration.WIRELESS_TERMINAL.get()));
        w.player.setShiftKeyDown(false);
        w.player.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 20));
        KeyMapping.click(GLFW.GLFW_KEY_G);
        w.tick(1);
        assertEquals(20, stored(Items.COBBLESTONE));
        assertEquals(0, held(Items.COBBLESTONE));
    }

    /** J5: the crafting grid fills from stock, crafts and refills, shift-crafts from stock, writes a card, clears. */
    @Test
    void craftingGrid() {
        TerminalMenu menu = open(new ItemStack(Items.OAK_PLANKS, 20));
        w.player.getInventory().add(new ItemStack(Registration.RECIPE_CARD.get()));
        List<ItemStack> planks = List.of(new ItemStack(Items.OAK_PLANKS));
        // FillGrid gives the acceptable stacks for each grid slot, with empty lists for empty
        // slots. One plank is taken for each filled slot, so 20 becomes 18, and the result slot
        // shows sticks.
        PacketDistributor.sendToServer(new Payloads.FillGrid(menu.containerId, List.of(planks, List.of(), List.of(), planks)));
        assertEquals(18, stored(Items.OAK_PLANKS));
        assertTrue(menu.getSlot(menu.resultIndex).getItem().is(Items.STICK));

        // The click at (241, 19) writes the grid's recipe onto the blank card added above.
        click(241, 19, 0);
        ItemStack card = w.player.getInventory().items.stream().filter(s -> s.is(Registration.RECIPE_CARD.get())).findFirst().orElseThrow();
        assertEquals(Items.STICK, card.get(Registration.RECIPE_CARD_DATA.get()).result().getItem());

        // Taking the result carries 4 sticks and refills the grid's two planks from stock, so 18
        // becomes 16.
        w.player.clientPlayer().handleContainerClick(menu.resultIndex, 0, ClickType.PICKUP);
        assertEquals(4, menu.getCarried().getCount());
        assertEquals(16, stored(Items.OAK_PLANKS));
        // Shift-clicking crafts eight more times, 32 sticks into the inventory, refilling until
        // the stock is empty. The grid keeps its last 2 planks.
        w.player.clientPlayer().handleContainerClick(menu.resultIndex, 0, ClickType.QUICK_MOVE);
        assertEquals(32, held(Items.STICK));
        assertEquals(0, stored(Items.OAK_PLANKS));

        // The click at (254, 19) clears the grid, returning those 2 planks and emptying the
        // result.
        click(254, 19, 0);
        assertEquals(2, stored(Items.OAK_PLANKS));
        assertTrue(menu.getSlot(menu.resultIndex).getItem().isEmpty());
    }
}
