package com.zaltevio.grimstorage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.ClientConfig;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.ItemKey;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Drives one TerminalScreen by pixel offsets from getGuiLeft/getGuiTop. Moving a widget in the
 * screen means changing the offsets here.
 */
class TerminalScreenTest {
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 2), TERMINAL = new BlockPos(2, 64, 2);
    private final Minecraft mc = Minecraft.getInstance();
    private TestWorld w;
    private TerminalScreen s;

    /** J22: the terminal sorts, searches, filters by tab and pins; its popup orders a craft, its jobs tab pauses it. */
    @Test
    void terminalSortsSearchesFiltersPinsAndCrafts() {
        network();
        open(new ItemStack(Items.DIRT, 64), new ItemStack(Items.IRON_INGOT, 10), new ItemStack(Items.DIAMOND, 5),
                new ItemStack(Registration.SOULITE_INGOT.get(), 2), new ItemStack(Items.COBBLESTONE, 32));

        // Sorted by count, the 64 dirt lead.
        assertEquals(Items.DIRT, first());
        sort("Sort: Name");
        // the host has no English for Minecraft's items: their keys sort after "Soulite Ingot"
        assertEquals(Registration.SOULITE_INGOT.get(), first());
        sort("Sort: Mod");
        assertEquals(Registration.SOULITE_INGOT.get(), first());
        click(slot(3), 0);
        click(slot(3), 0);
        sort("Sort: Recently Added");
        assertEquals(Items.DIRT, first());
        // Back to count order, which the search, tab and pin checks below rely on.
        sort("Sort: Count");

        // The search box is at (110, 8) inside the screen. The left click focuses it. The right
        // click below clears it again, and slot 3 is the diamond only once the search is empty.
        s.mouseClicked(s.getGuiLeft() + 110, s.getGuiTop() + 8, 0);
        for (char c : "dia".toCharArray()) s.charTyped(c, 0);
        assertEquals(Items.DIAMOND, first());
        s.mouseClicked(s.getGuiLeft() + 110, s.getGuiTop() + 8, 1);

        click(tab(ItemCategories.Category.INGOTS), 0);
        assertEquals(Items.IRON_INGOT, first());
        click(tab(ItemCategories.Category.ALL), 0);

        // By count the grid reads dirt 64, cobblestone 32, iron 10, diamond 5, soulite 2, so slot
        // 3 is the diamond. Once pinned it moves to slot 0, which the next Alt-click unpins.
        altClick(3);
        assertEquals(List.of("minecraft:diamond"), ClientConfig.pinned());
        assertEquals(Items.DIAMOND, first());
        altClick(0);
        assertEquals(List.of(), ClientConfig.pinned());

        s.onClose();
        // A card for 2 bricks from one cobblestone and one dirt.
        ItemStack card = TestWorld.recipeCard(new ItemStack(Items.BRICKS, 2), new ItemStack(Items.COBBLESTONE),
                new ItemStack(Items.DIRT));
        w.place(new BlockPos(0, 64, 3), Registration.ASSEMBLER.get());
        w.use(new BlockPos(0, 64, 3), Direction.UP, card);
        // Shift-moves the card from the player's inventory into the assembler's menu opened above.
        w.clickInventory(Registration.RECIPE_CARD.get(), ClickType.QUICK_MOVE);
        w.use(TERMINAL, Direction.UP, ItemStack.EMPTY);
        s = (TerminalScreen) mc.screen;
        frame(5);
        ItemKey bricks = ItemKey.of(new ItemStack(Items.BRICKS));
        click(tab(ItemCategories.Category.CRAFTABLE), 0);
        click(slot(0), 0);
        // Typing 40 into the craft popup orders forty bricks, made two at a time: 20 crafts.
        s.charTyped('4', 0);
        s.charTyped('0', 0);
        frame(10);
        s.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        // The jobs tab is the sixth tab along the top: 8 + 5 * 26 to its left edge, plus 12 to its
        // middle, 8 px above the screen.
        click(s.getGuiLeft() + 8 + 5 * 26 + 12, s.getGuiTop() - 8, 0);
        frame(10);
        // Pauses the first job. The brick count must then stay still for 100 ticks, and the second
        // click resumes it.
        click(s.getGuiLeft() + 153, s.getGuiTop() + 22, 0);
        long held = w.network(CONTROLLER).count(bricks);
        frame(100);
        assertEquals(held, w.network(CONTROLLER).count(bricks));
        click(s.getGuiLeft() + 153, s.getGuiTop() + 22, 0);
        frame(400);
        // All 40 ordered bricks are stored once the job runs on.
        assertEquals(40, w.network(CONTROLLER).count(bricks));
        itemsView();
    }

    /** J22: craft alerts turned off in the terminal's settings show no toast; on, they do, for five seconds. */
    @Test
    void craftToastFollowsTheSetting() {
        network();
        open();
        List<Toast> toasts = mc.getToasts().toasts();
        int before = toasts.size();
        Payloads.CraftAlert alert = new Payloads.CraftAlert(new ItemStack(Items.BRICKS), 4, true, Component.empty());
        // Opens the terminal's settings, then presses the craft-alerts toggle inside it.
        click(s.getGuiLeft() + 246, s.getGuiTop() + 10, 0);
        click(s.getGuiLeft() + 75, s.getGuiTop() + 102, 0);
        assertFalse(ClientConfig.craftAlerts());
        PacketDistributor.sendToPlayer(w.player, alert);
        // With alerts off, the toast list must not grow.
        assertEquals(before, toasts.size());
        click(s.getGuiLeft() + 75, s.getGuiTop() + 102, 0);
        PacketDistributor.sendToPlayer(w.player, alert);
        assertEquals(before + 1, toasts.size());
        // The toast shows at 4,999 ms and hides at 5,000: five seconds.
        assertEquals(Toast.Visibility.SHOW, toasts.get(before).render(new GuiGraphics(), mc.getToasts(), 4999));
        assertEquals(Toast.Visibility.HIDE, toasts.get(before).render(new GuiGraphics(), mc.getToasts(), 5000));
    }

    /** The terminal's search: every word must appear, in any order; a blank search matches everything. */
    @Test
    void searchMatchesEveryWordInAnyOrder() {
        assertTrue(SearchMatch.matches("iron ingot", "ingot iron"));
        assertTrue(SearchMatch.matches("iron ingot", " "));
        assertFalse(SearchMatch.matches("iron ingot", "iron gold"));
    }

    /** ItemCategories: tags, item classes, the explicit lists and the creative tabs put an item in each tab it fits. */
    @Test
    void itemCategories() {
        new TestWorld();
        ItemCategories.reset();
        categories(Items.IRON_ORE, ItemCategories.Category.ORES);
        categories(Items.RAW_IRON, ItemCategories.Category.ORES);
        categories(Items.IRON_INGOT, ItemCategories.Category.INGOTS);
        categories(Items.DIAMOND, ItemCategories.Category.INGOTS);
        categories(Items.IRON_SWORD, ItemCategories.Category.TOOLS);
        categories(Items.IRON_CHESTPLATE, ItemCategories.Category.ARMOR);
        categories(Items.BREAD, ItemCategories.Category.FOOD);
        categories(Items.BONE, ItemCategories.Category.MOB_DROPS);
        categories(Items.BONE_MEAL, ItemCategories.Category.MOB_DROPS, ItemCategories.Category.FARMING);
        categories(Items.MELON, ItemCategories.Category.FARMING);
        categories(Items.STONE, ItemCategories.Category.BUILDING);
        categories(Items.COMPASS, ItemCategories.Category.MISC);
    }

    private static void categories(Item item, ItemCategories.Category... in) {
        for (ItemCategories.Category c : ItemCategories.Category.values()) {
            // ALL holds every item, so it is always expected. Every other tab must match exactly
            // the ones listed.
            boolean expected = c == ItemCategories.Category.ALL || List.of(in).contains(c);
            assertEquals(expected, ItemCategories.matches(c, new ItemStack(item)), item + " in " + c);
        }
    }

    /** A controller, a drive with a cell and a terminal beside the player. */
    private void network() {
        w = new TestWorld();
        w.storage(CONTROLLER);
        // Two ticks let the network form before the terminal is opened.
        w.tick(2);
    }

    /** Opens the terminal, stores the stacks through it (shift-clicks) and shows the items view. */
    private void open(ItemStack... stacks) {
        w.use(TERMINAL, Direction.UP, ItemStack.EMPTY);
        s = assertInstanceOf(TerminalScreen.class, mc.screen);
        for (ItemStack stack : stacks) {
            // add() takes from the stack it is given, so a copy keeps the caller's stacks whole.
            w.player.getInventory().add(stack.copy());
            // The client must hold the stack before the shift-click names it.
            w.player.syncClient();
            w.clickInventory(stack.getItem(), ClickType.QUICK_MOVE);
        }
        itemsView();
    }

    /** The items view with every category, sorted by count (as the terminal reopens after this test). */
    private void itemsView() {
        click(s.getGuiLeft() + 46, s.getGuiTop() - 8, 0);
        click(tab(ItemCategories.Category.ALL), 0);
        sort("Sort: Count");
    }

    /** The item of the first grid slot: taken by a click, then put back (and the stock sent again). */
    private Item first() {
        frame(1);
        click(slot(0), 0);
        // Read from the server player's menu, which carries the stack taken.
        Item item = w.player.containerMenu.getCarried().getItem();
        click(slot(0), 0);
        frame(5);
        return item;
    }

    /** Once the stock is sent, presses the sort button until its tooltip names the sort. */
    private void sort(String name) {
        frame(5);
        // The sort button is the screen's fourth child. At most four presses are made, so a name
        // no sort carries stops the loop instead of spinning.
        for (int i = 0; i < 4 && !mc.screen.children().get(3).getTooltip().message().getString().equals(name); i++) {
            click(s.getGuiLeft() + 182 + 7, s.getGuiTop() + 10, 0);
        }
    }

    /** An Alt-click on a grid slot: pins or unpins its item. */
    private void altClick(int i) {
        // Alt must be held while the click goes in. Clearing all held keys afterwards keeps later
        // clicks plain.
        mc.heldKeys.add(GLFW.GLFW_KEY_LEFT_ALT);
        click(slot(i), 0);
        mc.heldKeys.clear();
    }

    private int[] slot(int i) {
        // Nine columns of 18 px from (16, 26). For example, slot 10 is column 1, row 1, at (34,
        // 44).
        return new int[] {s.getGuiLeft() + 16 + i % 9 * 18, s.getGuiTop() + 26 + i / 9 * 18};
    }

    private int[] tab(ItemCategories.Category c) {
        // Category tabs stack down the left side in enum order, 19 px apart from y 15. Reordering
        // Category moves them.
        return new int[] {s.getGuiLeft() - 10, s.getGuiTop() + 15 + c.ordinal() * 19};
    }

    private void click(int[] at, int button) {
        click(at[0], at[1], button);
    }

    private void click(int x, int y, int button) {
        s.mouseClicked(x, y, button);
        frame(1);
    }

    private void frame(int ticks) {
        w.tick(ticks);
        s.render(new GuiGraphics(), 0, 0, 0);
    }
}
