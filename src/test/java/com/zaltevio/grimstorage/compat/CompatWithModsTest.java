/*
 * Runs the mod's Mekanism and Ars integration inside a test world. Chemicals and Source are pushed
 * through buses into a second network. A tank item whose chemical handler is defined here is
 * clicked in the terminal's chemicals view. Made-up Mekanism recipes let the machine bus show how
 * it learns patterns, and a Mekanism machine's side config shows how the bus sets up sides. Static
 * fields register the recipe type, the test tank item and its data component before any test runs.
 * Each test then builds its own TestWorld and reads its results from network counts, menus or the
 * machine's config.
 */
package com.zaltevio.grimstorage.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.block.entity.BusLogic;
import com.zaltevio.grimstorage.block.entity.DriveBlockEntity;
import com.zaltevio.grimstorage.block.entity.MachineBusBlockEntity;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.CellTier;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.Pattern;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mekanism.api.Action;
import mekanism.api.MekanismAPI;
import mekanism.api.RelativeSide;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;
import mekanism.api.recipes.ItemStackChemicalToItemStackRecipe;
import mekanism.api.recipes.ItemStackToChemicalRecipe;
import mekanism.api.recipes.MekanismRecipeTypes;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.component.config.DataType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class CompatWithModsTest {
    /**
     * Static initializers run in declaration order, so INJECTING_ID exists before INJECTING
     * registers the mekanism:injecting recipe type under it.
     */
    private static final ResourceLocation INJECTING_ID = ResourceLocation.fromNamespaceAndPath("mekanism", "injecting");
    private static final RecipeType<ItemStackChemicalToItemStackRecipe> INJECTING =
            Registry.register(BuiltInRegistries.RECIPE_TYPE, INJECTING_ID, RecipeType.simple(INJECTING_ID));
    /**
     * HYDROGEN's id() is what the tests use to look the chemical up in Mekanism's chemical
     * registry.
     */
    private static final BulkKey HYDROGEN = BulkKey.chemical(ResourceLocation.fromNamespaceAndPath("mekanism", "hydrogen"));
    private static final BulkKey SOURCE = BulkKey.flat(BulkKind.SOURCE);
    /**
     * The item and the data component share the grimtest:tank id. They sit in different
     * registries, so the two ids do not clash.
     */
    private static final Item TANK = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("grimtest", "tank"), new Item(new Item.Properties()));
    private static final DataComponentType<ChemicalStack> TANK_CONTENTS = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.fromNamespaceAndPath("grimtest", "tank"), DataComponentType.<ChemicalStack>builder().build());

    /** J25: chemicals and Source go into an import bus, out of a cable's export bus and into another network's interface;
     *  once that network is full of Source, the export bus reads FULL. A Source link moves none that its filter or
     *  candidates leave out. */
    @Test
    void chemicalsAndSourceMoveThroughBusesAndInterface() {
        TestWorld w = new TestWorld();
        // The layout runs along x: import bus at -1, controller a at 0, its drive at 1, a cable at
        // 2 with an export bus on its east face, an interface at 3, controller b at 4, and b's
        // drive at 5.
        BlockPos a = new BlockPos(0, 64, 0), bus = a.offset(-1, 0, 0), cable = a.offset(2, 0, 0), b = a.offset(4, 0, 0);
        w.place(a, Registration.CONTROLLER.get());
        w.place(bus, Registration.IMPORT_BUS.get());
        w.place(a.offset(1, 0, 0), Registration.DRIVE.get());
        w.place(cable, Registration.CABLE.get());
        w.use(cable, Direction.EAST, new ItemStack(Registration.EXPORT_BUS.get()));
        w.place(a.offset(3, 0, 0), Registration.INTERFACE.get());
        w.place(b, Registration.CONTROLLER.get());
        w.place(b.offset(1, 0, 0), Registration.DRIVE.get());
        w.tick(2);
        // Each drive gets a copper chemical cell and a copper Source cell, so both networks can
        // store both kinds.
        addCells(w, a.offset(1, 0, 0));
        addCells(w, b.offset(1, 0, 0));
        // Both buses start out not moving chemicals or Source; each toggle is turned on through
        // its own menu.
        moveChemicalsAndSource(w, bus, Direction.UP);
        moveChemicalsAndSource(w, cable, Direction.EAST);

        Chemical hydrogen = MekanismAPI.CHEMICAL_REGISTRY.get(HYDROGEN.id());
        var chemicals = w.level.getCapability(MekanismCompat.CHEMICAL_BLOCK, bus, Direction.UP);
        // An empty remainder means the import bus accepted all 5,000 hydrogen.
        assertTrue(chemicals.insertChemical(new ChemicalStack(hydrogen, 5_000), Action.EXECUTE).isEmpty());
        // receiveSource with false must return the full 3,000, so all of it went in.
        assertEquals(3_000, w.level.getCapability(ArsCompat.SOURCE, bus, Direction.UP).receiveSource(3_000, false));
        w.tick(40);
        long hydrogenMoved = w.network(b).countBulk(HYDROGEN), sourceMoved = w.network(b).countBulk(SOURCE);
        assertTrue(hydrogenMoved > 0 && sourceMoved > 0);
        // Nothing may be lost on the way. For example, if 2,000 hydrogen reached b, network a must
        // still hold 3,000.
        assertEquals(5_000 - hydrogenMoved, w.network(a).countBulk(HYDROGEN));
        assertEquals(3_000 - sourceMoved, w.network(a).countBulk(SOURCE));
        Compat.Source links = Compat.source();
        assertEquals(0, links.link(w.level, cable, Direction.EAST, () -> true, () -> {}).pull(w.network(b), 1_000, k -> false));
        // A push whose candidate list holds only HYDROGEN must move no Source.
        assertEquals(0, links.link(w.level, a.offset(3, 0, 0), Direction.WEST, () -> true, () -> {})
                .push(w.network(a), 1_000, List.of(HYDROGEN)));
        assertEquals(sourceMoved, w.network(b).countBulk(SOURCE));
        w.tick(100);
        // Network b receives 10,000 Source to fill it, and a receives 500 more so the export bus
        // still has Source to send.
        w.network(b).insertBulk(SOURCE, 10_000, false);
        w.network(a).insertBulk(SOURCE, 500, false);
        // The 41 ticks give the bus time to try again against the full network before its status
        // is read.
        w.tick(41);
        w.use(cable, Direction.EAST, ItemStack.EMPTY);
        // The status is read from the menu that the client player has open, so it checks what the
        // screen would show.
        assertEquals(BusLogic.Status.FULL, ((BlockMenus.Bus) w.player.clientPlayer().containerMenu).status());
    }

    /** J4 with Mekanism: a full tank clicked in the terminal's chemicals view empties into the chemical cell, an empty
     *  one fills from the stored chemical, and with no chemical cell a tank stays as it was. */
    @Test
    void chemicalTankClicksInTheTerminal() {
        // The chemical handler for the test tank is registered under Mekanism's
        // mekanism:chemical_handler capability id before the test world is built, with each stack
        // served by tank(stack).
        new RegisterCapabilitiesEvent().registerItem(ItemCapability.createVoid(
                ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"), IChemicalHandler.class),
                (stack, context) -> tank(stack), TANK);
        TestWorld w = new TestWorld();
        BlockPos drive = w.drive(Registration.BULK_CELLS.get(BulkKind.CHEMICAL).get(CellTier.COPPER).get());
        StorageNetwork net = w.network(drive);
        ItemStack full = new ItemStack(TANK);
        full.set(TANK_CONTENTS, new ChemicalStack(MekanismAPI.CHEMICAL_REGISTRY.get(HYDROGEN.id()), 1_000));
        w.place(drive.offset(1, 0, 0), Registration.TERMINAL.get());
        // Opening the terminal while holding the full tank, then picking the tank up, leaves it on
        // the cursor for the bulk clicks below.
        w.use(drive.offset(1, 0, 0), Direction.UP, full);
        w.clickInventory(TANK, ClickType.PICKUP);
        w.tick(5);
        // With a full tank on the cursor, clicking the first chemical entry must empty all 1,000
        // into the cell.
        w.clickBulk(BulkKind.CHEMICAL, 0);
        assertEquals(0, tank(w.player.containerMenu.getCarried()).getChemicalInTank(0).getAmount());
        assertEquals(1_000, net.countBulk(HYDROGEN));
        // Adding 500 brings the network to 1,500. The next click fills the empty tank up to its
        // 1,000 limit and leaves 500 stored.
        net.insertBulk(HYDROGEN, 500, false);
        w.tick(5);
        w.clickBulk(BulkKind.CHEMICAL, 0);
        assertEquals(1_000, tank(w.player.containerMenu.getCarried()).getChemicalInTank(0).getAmount());
        assertEquals(500, net.countBulk(HYDROGEN));
        ((DriveBlockEntity) w.level.getBlockEntity(drive)).cells().setStackInSlot(0, ItemStack.EMPTY);
        w.tick(5);
        w.clickBulk(BulkKind.CHEMICAL, 0);
        assertEquals(1_000, tank(w.player.containerMenu.getCarried()).getChemicalInTank(0).getAmount());
    }

    /** Mekanism's part: a tank of 1,000 holding one chemical stack in the item's data. */
    private static IChemicalHandler tank(ItemStack stack) {
        return new IChemicalHandler() {
            @Override public int getChemicalTanks() { return 1; }

            // The tank's contents live in the stack's TANK_CONTENTS component, and an empty stack
            // is returned when the component is absent.
            @Override public ChemicalStack getChemicalInTank(int t) { return stack.getOrDefault(TANK_CONTENTS, ChemicalStack.EMPTY); }

            @Override public ChemicalStack insertChemical(int t, ChemicalStack in, Action action) {
                ChemicalStack held = getChemicalInTank(t);
                // A different chemical is refused by returning the whole input stack as the
                // remainder.
                if (!held.isEmpty() && held.getChemical() != in.getChemical()) return in;
                // The amount taken is capped by the free space. For example, held 600 and offered
                // 700 gives n = 400 and a remainder of 300.
                long n = Math.min(in.getAmount(), 1_000 - held.getAmount());
                // Only an executed insert writes the component. A simulated one returns the same
                // remainder but leaves the stack unchanged.
                if (action.execute()) stack.set(TANK_CONTENTS, in.copyWithAmount(held.getAmount() + n));
                return in.copyWithAmount(in.getAmount() - n);
            }

            @Override public ChemicalStack extractChemical(int t, long amount, Action action) {
                ChemicalStack held = getChemicalInTank(t);
                // Extraction is capped by what is held: asking for 1,500 from a full tank returns
                // 1,000 and, on execute, leaves 0.
                long n = Math.min(amount, held.getAmount());
                if (action.execute()) stack.set(TANK_CONTENTS, held.copyWithAmount(held.getAmount() - n));
                return held.copyWithAmount(n);
            }
        };
    }

    /** Mekanism recipe reading: per-tick chemicals over 200 ticks, swapped for the least wasteful item up to 64. */
    @Test
    void machineBusReadsMekanismRecipes() {
        TestWorld w = new TestWorld();
        Chemical hydrogen = MekanismAPI.CHEMICAL_REGISTRY.get(HYDROGEN.id());
        // The list starts from the recipes already loaded, so replacing it below adds the four
        // test recipes and keeps every existing one.
        List<RecipeHolder<?>> recipes = new ArrayList<>(w.level.getRecipeManager().getRecipes());
        recipes.add(recipe("coal", new ItemStackToChemicalRecipe(MekanismRecipeTypes.TYPE_CHEMICAL_CONVERSION.get(),
                new ItemStackIngredient(Ingredient.of(Items.COAL), 1), List.of(new ChemicalStack(hydrogen, 30)))));
        recipes.add(recipe("charcoal", new ItemStackToChemicalRecipe(MekanismRecipeTypes.TYPE_CHEMICAL_CONVERSION.get(),
                new ItemStackIngredient(Ingredient.of(Items.CHARCOAL), 1), List.of(new ChemicalStack(hydrogen, 50)))));
        recipes.add(recipe("raw_iron", injecting(Items.RAW_IRON, 1, Items.IRON_INGOT)));
        recipes.add(recipe("iron_ore", injecting(Items.IRON_ORE, 20, Items.IRON_BLOCK)));
        w.level.getRecipeManager().replaceRecipes(recipes);
        BlockPos machine = new BlockPos(0, 64, 0);
        w.place(machine, Items.COMPOSTER);
        w.place(machine.above(), Registration.MACHINE_BUS.get());
        w.place(machine.offset(1, 1, 0), Registration.CONTROLLER.get());
        w.tick(2);
        List<Pattern> learned = ((MachineBusBlockEntity) w.level.getBlockEntity(machine.above())).learnedPatterns();
        // Raw iron needs 1 hydrogen per tick over 200 ticks, which is 200 hydrogen. Charcoal at 50
        // each covers that with exactly 4, while coal at 30 each would need 7 and make 210. So the
        // ingot gets a charcoal pattern, followed by the plain 200-hydrogen pattern.
        assertEquals(List.of(Map.of(ItemKey.of(new ItemStack(Items.CHARCOAL)), 4L, ItemKey.of(new ItemStack(Items.RAW_IRON)), 1L),
                Map.of(ItemKey.of(new ItemStack(Items.RAW_IRON)), 1L)), making(learned, Items.IRON_INGOT).stream().map(Pattern::inputs).toList());
        assertEquals(List.of(Map.of(), Map.of(HYDROGEN, 200L)), making(learned, Items.IRON_INGOT).stream().map(Pattern::bulkInputs).toList());
        // The iron block needs 20 × 200 = 4,000 hydrogen. That would take 80 charcoal or 134 coal,
        // both more than 64, so the block keeps only its bulk hydrogen input.
        assertEquals(List.of(Map.of(HYDROGEN, 4_000L)), making(learned, Items.IRON_BLOCK).stream().map(Pattern::bulkInputs).toList());
        // The bus must learn 5 patterns in all from these recipes.
        assertEquals(5, learned.size());
    }

    /** Side setup: a machine bus opens the Mekanism machine's free sides toward itself and gives outputs a free face. */
    @Test
    void machineBusOpensMekanismSides() {
        TestWorld w = new TestWorld();
        BlockPos machine = new BlockPos(0, 64, 0);
        w.level.setBlock(machine, TileEntityMekanism.BLOCK.defaultBlockState(), 3);
        var config = ((TileEntityMekanism) w.level.getBlockEntity(machine)).getConfig();
        // Item output is set on the top side before the bus arrives, so the test can check that a
        // side already in use is kept.
        config.getConfig(TransmissionType.ITEM).setDataType(DataType.OUTPUT, RelativeSide.TOP);
        w.place(machine.above(), Registration.MACHINE_BUS.get());
        w.place(machine.offset(1, 1, 0), Registration.CONTROLLER.get());
        w.tick(45);
        // Energy and chemical inputs are opened on the top, the side facing the bus, while item
        // output stays on top and items get their extra slot on the front.
        assertEquals(DataType.INPUT, config.getConfig(TransmissionType.ENERGY).getDataType(RelativeSide.TOP));
        assertEquals(DataType.INPUT, config.getConfig(TransmissionType.CHEMICAL).getDataType(RelativeSide.TOP));
        assertEquals(DataType.OUTPUT, config.getConfig(TransmissionType.CHEMICAL).getDataType(RelativeSide.FRONT));
        assertEquals(DataType.OUTPUT, config.getConfig(TransmissionType.ITEM).getDataType(RelativeSide.TOP));
        assertEquals(DataType.EXTRA, config.getConfig(TransmissionType.ITEM).getDataType(RelativeSide.FRONT));
    }

    /** A copper chemical cell and a copper Source cell go into the drive through its menu. */
    private static void addCells(TestWorld w, BlockPos drive) {
        Item chemical = Registration.BULK_CELLS.get(BulkKind.CHEMICAL).get(CellTier.COPPER).get();
        Item source = Registration.BULK_CELLS.get(BulkKind.SOURCE).get(CellTier.COPPER).get();
        // Using the drive with the chemical cell in hand opens its menu. The Source cell is added
        // and synced so the client-side quick moves can find both cells.
        w.use(drive, Direction.UP, new ItemStack(chemical));
        w.player.getInventory().add(new ItemStack(source));
        w.player.syncClient();
        w.clickInventory(chemical, ClickType.QUICK_MOVE);
        w.clickInventory(source, ClickType.QUICK_MOVE);
        w.player.closeContainer();
    }

    /** Opens the bus's menu on that face and turns chemicals and Source on, as its screen's toggles do. */
    private static void moveChemicalsAndSource(TestWorld w, BlockPos pos, Direction face) {
        w.use(pos, face, ItemStack.EMPTY);
        // The id of the menu the client has open tells the server which menu each setting applies
        // to.
        int id = w.player.clientPlayer().containerMenu.containerId;
        for (BulkKind kind : List.of(BulkKind.CHEMICAL, BulkKind.SOURCE))
            PacketDistributor.sendToServer(new Payloads.BusSetting(id, BlockMenus.Bus.RESOURCE + 1 + kind.ordinal()));
        w.player.closeContainer();
    }

    private static RecipeHolder<?> recipe(String name, Recipe<?> recipe) {
        // Every test recipe is held under the viewers namespace, with the given name as its path.
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("viewers", name), recipe);
    }

    /** Injects an item with hydrogen each tick into two of the result. */
    private static ItemStackChemicalToItemStackRecipe injecting(Item in, long perTick, Item out) {
        // The recipe takes one input item plus perTick hydrogen and makes two of the output item.
        return new ItemStackChemicalToItemStackRecipe(INJECTING, new ItemStackIngredient(Ingredient.of(in), 1),
                new ChemicalStackIngredient(List.of(MekanismAPI.CHEMICAL_REGISTRY.get(HYDROGEN.id())), perTick), true,
                List.of(new ItemStack(out, 2)));
    }

    private static List<Pattern> making(List<Pattern> patterns, Item item) {
        // A pattern counts as making the item when the item's key appears among its outputs, in
        // any amount.
        return patterns.stream().filter(p -> p.outputs().containsKey(ItemKey.of(new ItemStack(item)))).toList();
    }
}
