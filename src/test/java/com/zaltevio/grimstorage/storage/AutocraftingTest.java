/*
 * Builds storage, an assembler with recipe cards and a processing interface in a TestWorld, then
 * checks autocrafting end to end. The checks cover writing a card, previewing and requesting in
 * the terminal screen, job control by payload, keeping jobs through a save, the planner's plans,
 * and running or stalled jobs. world builds the shared setup, ticks once and returns the
 * controller's network. send posts payloads to the server, and command addresses a job by id
 * through the client's open menu, so a terminal must be open before it is used.
 */
package com.zaltevio.grimstorage.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.ServerConfig;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.block.entity.AssemblerBlockEntity;
import com.zaltevio.grimstorage.block.entity.ControllerBlockEntity;
import com.zaltevio.grimstorage.block.entity.ProcessingInterfaceBlockEntity;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.menu.TerminalMenu;
import com.zaltevio.grimstorage.net.Payloads;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** J7 autocrafting, and the planner and job rules it rests on. */
class AutocraftingTest {
    /**
     * The terminal and assembler sit east of the controller on one row; world puts the processing
     * interface one block further east of the assembler, at (4, 64, 0).
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0), TERMINAL = new BlockPos(2, 64, 0),
            ASSEMBLER = new BlockPos(3, 64, 0);
    /**
     * The product of card slot 2 in world, made from nine ingots.
     */
    private static final ItemKey BLOCK = ItemKey.of(new ItemStack(Items.IRON_BLOCK));

    /** J7: a card written in its editor, an assembler with speed upgrades, preview and request in the terminal. */
    @Test
    void craftsWhatTheTerminalRequests() {
        TestWorld w = new TestWorld();
        w.storage(CONTROLLER, new ItemStack(Items.IRON_INGOT, 20));
        w.place(ASSEMBLER, Registration.ASSEMBLER.get());
        LocalPlayer client = w.player.clientPlayer();
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Registration.RECIPE_CARD.get()));
        w.player.getInventory().add(new ItemStack(Items.IRON_INGOT));
        w.player.useItem();
        w.clickInventory(Items.IRON_INGOT, ClickType.PICKUP);
        // Carrying one ingot, clicking each of the menu's slots 0 to 8 lays out the nine-ingot
        // recipe, and slot 9 then shows the iron block.
        for (int i = 0; i < 9; i++) client.handleContainerClick(i, 0, ClickType.PICKUP);
        assertTrue(client.containerMenu.getSlot(9).getItem().is(Items.IRON_BLOCK));
        var editor = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        // The click at (120, 8) sets the exact flag on the card in hand.
        editor.mouseClicked(editor.getGuiLeft() + 120, editor.getGuiTop() + 8, 0);
        assertEquals(Boolean.TRUE, w.player.getMainHandItem().get(Registration.RECIPE_EXACT.get()));
        w.player.closeContainer();

        w.player.getInventory().add(new ItemStack(Registration.SPEED_UPGRADE.get(), 2));
        // Using the assembler with the written card in hand opens its menu; the card and both
        // upgrades are then shift-clicked in, giving the 8 crafts per second checked below.
        w.use(ASSEMBLER, Direction.UP, w.player.getMainHandItem());
        w.clickInventory(Registration.RECIPE_CARD.get(), ClickType.QUICK_MOVE);
        w.clickInventory(Registration.SPEED_UPGRADE.get(), ClickType.QUICK_MOVE);
        w.player.closeContainer();
        w.tick(1);
        StorageNetwork net = w.network(CONTROLLER);
        assertEquals(8.0, net.craftsPerSecond());

        w.use(TERMINAL, Direction.UP, ItemStack.EMPTY);
        w.player.getInventory().add(new ItemStack(Items.IRON_INGOT, 2));
        w.tick(5);
        var screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        var menu = (TerminalMenu) client.containerMenu;
        // Middle clicks (button 2) go at the first two entry positions of the top row, then 3 is
        // typed. Three blocks need 27 ingots against the 20 stored, so the preview is short by 7;
        // the 2 ingots in the player's inventory do not cover it.
        for (int col = 0; col < 2; col++) screen.mouseClicked(screen.getGuiLeft() + 17 + col * 18, screen.getGuiTop() + 27, 2);
        screen.charTyped('3', 0);
        w.tick(6);
        assertFalse(menu.clientPreview.ok());
        assertEquals(7, menu.clientPreview.missing().get(0).amount());
        assertTrue(menu.clientPreview.missing().stream().anyMatch(l -> l.by().toString().contains("missing.carried")));
        // 259 is GLFW's Backspace and 257 its Enter. Replacing 3 with 2 asks for 18 ingots, which
        // the 20 stored cover.
        screen.keyPressed(259, 0, 0);
        screen.charTyped('2', 0);
        w.tick(6);
        assertTrue(menu.clientPreview.ok());
        // The toast count is taken before Enter so that the finished job's one toast can be
        // counted.
        int toasts = Minecraft.getInstance().getToasts().toasts().size();
        screen.keyPressed(257, 0, 0);
        // Enter starts a single job before any tick; ten ticks then finish it with both blocks
        // stored.
        assertEquals(1, net.jobs().size());
        w.tick(10);
        assertTrue(net.jobs().isEmpty());
        assertEquals(2, net.count(BLOCK));
        assertEquals(toasts + 1, Minecraft.getInstance().getToasts().toasts().size());
    }

    /** J7 job control from the terminal (reorder, cancel, pause), and jobs kept when the controller is saved and loaded. */
    @Test
    void controlsJobsAndKeepsThemThroughASave() {
        TestWorld w = new TestWorld();
        StorageNetwork net = world(w, new ItemStack(Items.IRON_INGOT, 27));
        w.use(TERMINAL, Direction.UP, ItemStack.EMPTY);
        // Three one-block requests, each needing 9 of the 27 ingots, become jobs 0, 1 and 2 in
        // list order.
        for (int i = 0; i < 3; i++) send(new Payloads.TerminalCraft(menu(w), new ItemStack(Items.IRON_BLOCK), 1));
        List<CraftingJob> jobs = List.copyOf(net.jobs());
        // TOP moves job 2 to the front, giving 2, 0, 1. DOWN then moves job 0 past the one after
        // it, giving 2, 1, 0.
        command(w, jobs.get(2), StorageNetwork.JobAction.TOP);
        command(w, jobs.get(0), StorageNetwork.JobAction.DOWN);
        assertEquals(List.of(jobs.get(2), jobs.get(1), jobs.get(0)), net.jobs());
        // Cancelling job 1 and pausing job 0 leaves only job 2 to run, so 30 ticks craft one block
        // and the paused job stays listed.
        command(w, jobs.get(1), StorageNetwork.JobAction.CANCEL);
        command(w, jobs.get(0), StorageNetwork.JobAction.PAUSE);
        w.tick(30);
        assertEquals(List.of(jobs.get(0)), net.jobs());
        assertEquals(1, net.count(BLOCK));

        w.player.closeContainer();
        // The controller's data is saved, the block is removed and set back for a new block
        // entity, and the tag is loaded into it. net is then looked up again from the reloaded
        // controller.
        var tag = w.level.getBlockEntity(CONTROLLER).saveWithoutMetadata(w.level.registryAccess());
        var state = w.level.getBlockState(CONTROLLER);
        w.level.setBlock(CONTROLLER, Blocks.AIR.defaultBlockState(), 3);
        w.level.setBlock(CONTROLLER, state, 3);
        w.level.getBlockEntity(CONTROLLER).loadWithComponents(tag, w.level.registryAccess());
        w.tick(1);
        net = w.network(CONTROLLER);
        CraftingJob loaded = net.jobs().get(0);
        assertTrue(loaded.paused());
        w.use(TERMINAL, Direction.UP, ItemStack.EMPTY);
        // PAUSE on a paused job resumes it, so it crafts the second block with 9 of the remaining
        // ingots.
        command(w, loaded, StorageNetwork.JobAction.PAUSE);
        w.tick(30);
        assertTrue(net.jobs().isEmpty());
        assertEquals(2, net.count(BLOCK));
    }

    /** Job rules: only the owner, an operator or its player controls a job; a player's job limit holds. */
    @Test
    void limitsWhoControlsJobsAndHowManyAPlayerStarts() {
        TestWorld w = new TestWorld();
        StorageNetwork net = world(w, new ItemStack(Items.IRON_INGOT, 27));
        net.request(BLOCK, 1, "Steve");
        CraftingJob steves = net.jobs().get(0);
        // The test player's job is paused and listed first. The second player's cancel on it, sent
        // with that player's menu id, must leave it in the list, as checked at the end.
        net.jobAction(steves.id(), StorageNetwork.JobAction.PAUSE);
        ServerPlayer alex = w.game.join("Alex");
        ((ControllerBlockEntity) w.level.getBlockEntity(CONTROLLER)).trust(alex.getUUID(), "Alex");
        alex.useOn(TERMINAL, Direction.UP);
        int id = alex.clientPlayer().containerMenu.containerId;
        send(new Payloads.JobCommand(id, steves.id(), StorageNetwork.JobAction.CANCEL.ordinal()));
        // The loop sends one request more than the limit. The last is refused with a message
        // naming your_limit, so the second player holds exactly the limit.
        for (int i = 0; i <= ServerConfig.maxJobsPerPlayer(); i++) send(new Payloads.TerminalCraft(id, new ItemStack(Items.IRON_BLOCK), 1));
        assertEquals(ServerConfig.maxJobsPerPlayer(), net.jobsOf("Alex"));
        assertTrue(alex.messages.get(alex.messages.size() - 1).toString().contains("your_limit"));
        // Index 1 is the second player's first job, since the test player's job sits at index 0.
        // Cancelling it shows a player may cancel their own job, dropping their count by one.
        send(new Payloads.JobCommand(id, net.jobs().get(1).id(), StorageNetwork.JobAction.CANCEL.ordinal()));
        assertTrue(net.jobs().contains(steves));
        assertEquals(ServerConfig.maxJobsPerPlayer() - 1, net.jobsOf("Alex"));
    }

    /** Craft alerts: a job stuck for a minute tells its player once. */
    @Test
    void warnsOnceOfAStuckJob() {
        TestWorld w = new TestWorld();
        StorageNetwork net = world(w, new ItemStack(Items.IRON_INGOT, 9));
        net.request(BLOCK, 1, "Steve");
        // Taking one of the 9 ingots after the request leaves 8, so the nine-ingot job cannot
        // finish and stays stuck.
        net.extract(key(Items.IRON_INGOT), 1, false);
        var toasts = Minecraft.getInstance().getToasts().toasts();
        int before = toasts.size();
        // 2500 ticks are 125 seconds at 20 ticks a second, more than twice the minute, yet only
        // one toast appears.
        w.tick(2500);
        assertEquals(before + 1, toasts.size());
        assertEquals(1, net.jobs().size());
    }

    /** Planner: sub-crafts in build order, leftovers, byproducts, and what is missing at the bottom. */
    @Test
    void plansSubCraftsLeftoversByproductsAndMissing() {
        TestWorld w = new TestWorld();
        StorageNetwork net = world(w, new ItemStack(Items.IRON_INGOT, 4), new ItemStack(Items.OAK_PLANKS, 2),
                new ItemStack(Items.RAW_IRON));
        ItemKey sword = key(Items.IRON_SWORD);
        CraftingPlanner.Plan plan = net.plan(sword, 2);
        assertTrue(plan.ok());
        // Two swords need 4 ingots and 2 sticks. One stick craft turns the 2 planks into 4 sticks,
        // leaving 2 over, and is listed before the swords that use them.
        assertEquals(List.of("minecraft:stick x1", "minecraft:iron_sword x2"), steps(plan));
        assertEquals(Map.of(key(Items.IRON_INGOT), 4L, key(Items.OAK_PLANKS), 2L), plan.used());

        net.extract(key(Items.IRON_INGOT), 4, false);
        // With no ingots, one processing step turns the raw iron into 2 ingots and a stick
        // byproduct. That stick covers the sword's stick, so no stick craft is planned.
        assertEquals(List.of("minecraft:iron_ingot x1", "minecraft:iron_sword x1"), steps(net.plan(sword, 1)));
        // Two swords need 4 ingots, the output of two raw iron, but only one is stored, so the
        // shortfall is given as 1 raw iron, not as ingots.
        plan = net.plan(sword, 2);
        assertFalse(plan.ok() || plan.loop());
        assertEquals(Map.of(key(Items.RAW_IRON), 1L), plan.missing());
    }

    /** Planner: an input's alternatives stand in for it unless the card is exact; a variant's swaps stack; a pattern needing itself is a loop. */
    @Test
    void usesAlternativesUnlessExactAndFindsLoops() {
        TestWorld w = new TestWorld();
        StorageNetwork net = world(w, new ItemStack(Items.CHARCOAL, 9));
        // The 9 stored charcoal stand in for the coal the coal block card asks for.
        assertEquals(Map.of(key(Items.CHARCOAL), 9L), net.plan(key(Items.COAL_BLOCK), 1).used());
        var cards = ((AssemblerBlockEntity) w.level.getBlockEntity(ASSEMBLER)).cardHandler();
        // The coal block card in slot 4 is copied, marked exact and set back, and a tick runs
        // before planning again; now only coal counts, so all 9 are missing.
        ItemStack exact = cards.getStackInSlot(4).copy();
        exact.set(Registration.RECIPE_EXACT.get(), true);
        cards.setStackInSlot(4, exact);
        w.tick(1);
        assertEquals(Map.of(key(Items.COAL), 9L), net.plan(key(Items.COAL_BLOCK), 1).missing());

        // A learned pattern of 1 coal to 1 coal block. The second substitute acts on the first's
        // result, so coal becomes charcoal and then diamond.
        Pattern block = Pattern.learned(key(Items.COAL), 1, key(Items.COAL_BLOCK), 1, null);
        assertEquals(Map.of(key(Items.DIAMOND), 1L), block.substitute(Map.of(key(Items.COAL), key(Items.CHARCOAL)), null)
                .substitute(Map.of(key(Items.CHARCOAL), key(Items.DIAMOND)), null).inputs());

        // Only charcoal is stored, so the block's card needs ingots and the slot 3 card needs a
        // block, which brings planning back to the block it started from.
        CraftingPlanner.Plan plan = net.plan(BLOCK, 1);
        assertTrue(plan.loop());
        assertFalse(plan.ok());
    }

    /** Jobs: steps run in build order with leftovers stored; machine output is claimed by the job on top. */
    @Test
    void runsStepsInOrderAndGivesMachineOutputToTheTopJob() {
        TestWorld w = new TestWorld();
        StorageNetwork net = world(w, new ItemStack(Items.IRON_INGOT, 4), new ItemStack(Items.OAK_PLANKS, 2));
        net.request(key(Items.IRON_SWORD), 2, "Steve");
        w.tick(40);
        assertTrue(net.jobs().isEmpty());
        assertEquals(2, net.count(key(Items.IRON_SWORD)));
        // The stick craft makes 4 sticks, the swords use 2, and the 2 left over are stored.
        assertEquals(2, net.count(key(Items.STICK)));

        w = new TestWorld();
        w.storage(CONTROLLER, new ItemStack(Items.RAW_IRON, 2), new ItemStack(Items.COAL));
        BlockPos furnace = new BlockPos(4, 64, 0);
        w.place(furnace, Items.FURNACE);
        w.use(furnace, Direction.WEST, new ItemStack(Registration.MACHINE_BUS.get()));
        w.tick(1);
        net = w.network(CONTROLLER);
        net.request(key(Items.IRON_INGOT), 1, "Steve");
        net.request(key(Items.IRON_INGOT), 1, "Steve");
        List<CraftingJob> jobs = List.copyOf(net.jobs());
        // One tick lets job 0 start first. Job 1 is then moved to the top, finishes within the
        // next 30 ticks while job 0 remains, and so took the furnace's output ahead of the older
        // job.
        w.tick(1);
        net.jobAction(jobs.get(1).id(), StorageNetwork.JobAction.TOP);
        w.tick(30);
        assertEquals(List.of(jobs.get(0)), net.jobs());
        w.tick(30);
        assertTrue(net.jobs().isEmpty());
    }

    /**
     * Storage and an assembler with cards for a sword, sticks, an iron block, ingots from a block and a coal block,
     * a processing interface with a card for raw iron to two ingots and a stick, and the stock stored.
     */
    private static StorageNetwork world(TestWorld w, ItemStack... stock) {
        w.storage(CONTROLLER, stock);
        w.place(ASSEMBLER, Registration.ASSEMBLER.get());
        ItemStack i = new ItemStack(Items.IRON_INGOT), s = new ItemStack(Items.STICK), p = new ItemStack(Items.OAK_PLANKS),
                c = new ItemStack(Items.COAL), e = ItemStack.EMPTY;
        var cards = ((AssemblerBlockEntity) w.level.getBlockEntity(ASSEMBLER)).cardHandler();
        // recipeCard takes the result, then the grid slots in order; the sword card puts ingots in
        // slots 0 and 3 and a stick in slot 6, the grid's left column.
        cards.setStackInSlot(0, TestWorld.recipeCard(new ItemStack(Items.IRON_SWORD), i, e, e, i, e, e, s));
        cards.setStackInSlot(1, TestWorld.recipeCard(new ItemStack(Items.STICK, 4), p, e, e, p));
        // Slots 2 and 3 undo each other, nine ingots to a block and a block to nine ingots, which
        // makes the iron block plan a loop when no ingots are stored.
        cards.setStackInSlot(2, TestWorld.recipeCard(new ItemStack(Items.IRON_BLOCK), i, i, i, i, i, i, i, i, i));
        cards.setStackInSlot(3, TestWorld.recipeCard(new ItemStack(Items.IRON_INGOT, 9), new ItemStack(Items.IRON_BLOCK)));
        cards.setStackInSlot(4, TestWorld.recipeCard(new ItemStack(Items.COAL_BLOCK), c, c, c, c, c, c, c, c, c));
        BlockPos processing = ASSEMBLER.relative(Direction.EAST);
        w.place(processing, Registration.PROCESSING_INTERFACE.get());
        ItemStack card = new ItemStack(Registration.PROCESSING_CARD.get());
        // One raw iron gives 2 ingots plus a stick, the byproduct the planner tests rely on.
        card.set(Registration.PROCESSING_CARD_DATA.get(), new CardData.Processing(List.of(new ItemStack(Items.RAW_IRON)),
                List.of(new ItemStack(Items.IRON_INGOT, 2), s)));
        ((ProcessingInterfaceBlockEntity) w.level.getBlockEntity(processing)).cardHandler().setStackInSlot(0, card);
        // One tick runs after the cards are set and before the network is looked up.
        w.tick(1);
        return w.network(CONTROLLER);
    }

    private static ItemKey key(Item item) {
        return ItemKey.of(new ItemStack(item));
    }

    private static List<String> steps(CraftingPlanner.Plan plan) {
        // Formats each step as its pattern's primary key and run count, such as minecraft:stick
        // x1.
        return plan.steps().stream().map(s -> s.pattern().primaryKey() + " x" + s.times()).toList();
    }

    private static int menu(TestWorld w) {
        // The id of the client player's open menu, so a terminal must be open for commands and
        // crafts to name it.
        return w.player.clientPlayer().containerMenu.containerId;
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    private static void command(TestWorld w, CraftingJob job, StorageNetwork.JobAction action) {
        // The action is sent as its ordinal index in JobAction, so the order of its constants sets
        // the number sent.
        send(new Payloads.JobCommand(menu(w), job.id(), action.ordinal()));
    }
}
