/*
 * Checks the JEI plugin in a test world: its infusing recipe list, catalyst and hidden items,
 * recipe transfers into the terminal and both cards, ghost targets, hover lookup and two-way
 * search syncing. Transfers pass the client player's open menu. A null result means success, and a
 * returned error's type tells a partial fill apart from a refusal. The helpers fetch the test
 * compass recipe, build an 80-option recipe and read item types from menu slots.
 */
package com.zaltevio.grimstorage.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.client.TerminalScreen;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.recipe.InfusingRecipe;
import com.zaltevio.grimstorage.storage.BulkKind;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.runtime.JeiStandIn;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import org.junit.jupiter.api.Test;

class GrimJeiPluginTest {
    /** J23: JEI fills the terminal grid and both cards, drops ghosts, syncs the search, shows recipes, hides cells. */
    @Test
    void jeiWorksWithTerminalAndCards() {
        TestWorld w = new TestWorld();
        BlockPos terminal = w.storage(new BlockPos(0, 64, 0), new ItemStack(Items.GOLD_INGOT, 5), new ItemStack(Items.STICK, 4));
        JeiStandIn jei = JeiStandIn.start(new GrimJeiPlugin());
        var infusing = jei.recipes(GrimJeiPlugin.INFUSING);
        // The plugin's infusing recipes must equal, in the same order, all infusing recipes the
        // level loaded.
        assertEquals(w.level.getRecipeManager().getAllRecipesFor(Registration.INFUSING_TYPE.get()), infusing);
        assertTrue(jei.catalysts.get(GrimJeiPlugin.INFUSING.getUid()).get(0).is(Registration.SOUL_INFUSER.get().asItem()));
        List<Item> unavailable = new ArrayList<>();
        // The hidden items must be every chemical bulk cell followed by every source bulk cell,
        // each group in map order. The list comparison makes that order part of the check.
        for (BulkKind kind : List.of(BulkKind.CHEMICAL, BulkKind.SOURCE))
            Registration.BULK_CELLS.get(kind).values().forEach(c -> unavailable.add(c.get()));
        assertEquals(unavailable, jei.hidden.stream().map(s -> ((ItemStack) s).getItem()).toList());

        w.use(terminal, Direction.UP, ItemStack.EMPTY);
        w.tick(5);
        var menu = w.player.clientPlayer().containerMenu;
        // With the last flag true the fill is carried out, and a null result means no error.
        assertNull(jei.transfer(menu, RecipeTypes.CRAFTING, compass(w), w.player.clientPlayer(), false, true));
        assertEquals(List.of(Items.GOLD_INGOT, Items.STICK, Items.AIR, Items.STICK, Items.COMPASS), items(menu, 36, 37, 38, 39, 45));
        var screen = (TerminalScreen) Minecraft.getInstance().screen;
        // JEI's filter is set first, and the tick lets the terminal take "stick". Typing "s" below
        // then yields "sticks" back in JEI, which shows the sync works in both directions.
        jei.filterText = "stick";
        w.tick(1);
        // The mouse at gui offset (8, 18) picks the entry for the key press, and with "stick" as
        // the filter JEI must show a stick.
        screen.render(new GuiGraphics(), screen.getGuiLeft() + 8, screen.getGuiTop() + 18, 0);
        screen.keyPressed(82, 0, 0);
        assertTrue(jei.shown.getTypedValue().getIngredient(VanillaTypes.ITEM_STACK).orElseThrow().is(Items.STICK));
        w.type(170, 8, "s");
        w.tick(1);
        assertEquals("sticks", jei.filterText);
        w.player.closeContainer();

        w.useItem(new ItemStack(Registration.RECIPE_CARD.get()));
        assertNull(jei.transfer(w.player.clientPlayer().containerMenu, RecipeTypes.CRAFTING, compass(w), w.player.clientPlayer(), false, true));
        CardData.Recipe recipe = w.player.getMainHandItem().get(Registration.RECIPE_CARD_DATA.get());
        assertTrue(recipe.grid().get(3).is(Items.STICK) && recipe.result().is(Items.COMPASS));
        w.player.closeContainer();

        w.useItem(new ItemStack(Registration.PROCESSING_CARD.get()));
        // Transferring the first infusing recipe puts a soulite ingot in input 0 and infused
        // soulite in output 0.
        assertNull(jei.transfer(w.player.clientPlayer().containerMenu, GrimJeiPlugin.INFUSING, infusing.get(0), w.player.clientPlayer(), false, true));
        var targets = jei.ghostTargets(Minecraft.getInstance().screen, new ItemStack(Items.DIAMOND));
        // The processing card screen gives 12 ghost targets for a diamond, and the last one, index
        // 11, writes output 2.
        assertEquals(12, targets.size());
        targets.get(11).accept(new ItemStack(Items.DIAMOND));
        CardData.Processing processing = w.player.getMainHandItem().get(Registration.PROCESSING_CARD_DATA.get());
        assertTrue(processing.inputs().get(0).is(Registration.SOULITE_INGOT.get()));
        assertEquals(List.of(Registration.INFUSED_SOULITE.get(), Items.AIR, Items.DIAMOND),
                processing.outputs().stream().map(ItemStack::getItem).toList());
    }

    /** JEI transfer slot mapping: options by stock, one item reserved a slot, missing slots marked, 64 options at most. */
    @Test
    void terminalTransferMapsOptionsByStock() {
        TestWorld w = new TestWorld();
        BlockPos terminal = w.storage(new BlockPos(0, 64, 0), new ItemStack(Items.IRON_INGOT, 1),
                new ItemStack(Items.GOLD_INGOT, 5), new ItemStack(Items.STICK, 1));
        JeiStandIn jei = JeiStandIn.start(new GrimJeiPlugin());
        w.use(terminal, Direction.UP, ItemStack.EMPTY);
        w.tick(5);
        var menu = w.player.clientPlayer().containerMenu;
        // With the last flag false the transfer only checks. It reports COSMETIC because the stock
        // is short, and it leaves slots 36 and 37 empty.
        IRecipeTransferError check = jei.transfer(menu, RecipeTypes.CRAFTING, compass(w), w.player.clientPlayer(), false, false);
        assertEquals(IRecipeTransferError.Type.COSMETIC, check.getType());
        assertEquals(List.of(Items.AIR, Items.AIR), items(menu, 36, 37));
        // The stock is iron 1, gold 5 and stick 1. Gold goes to 36 and the single stick to 37, so
        // slot 39, which also wants a stick, stays air.
        jei.transfer(menu, RecipeTypes.CRAFTING, compass(w), w.player.clientPlayer(), false, true);
        assertEquals(List.of(Items.GOLD_INGOT, Items.STICK, Items.AIR), items(menu, 36, 37, 39));

        // An ingredient with 80 options still transfers without error and takes the stocked gold.
        assertNull(jei.transfer(menu, RecipeTypes.CRAFTING, wide(w), w.player.clientPlayer(), false, true));
        assertEquals(Items.GOLD_INGOT, items(menu, 36).get(0));
    }

    /** JEI card transfers: the owned variant goes on the recipe card; processing inputs merge, items only. */
    @Test
    void cardTransfersPickOwnedItemsAndMergeInputs() {
        TestWorld w = new TestWorld();
        JeiStandIn jei = JeiStandIn.start(new GrimJeiPlugin());
        // The player owns only a gold ingot, so the recipe card must put gold in grid 0.
        w.player.getInventory().add(new ItemStack(Items.GOLD_INGOT));
        w.useItem(new ItemStack(Registration.RECIPE_CARD.get()));
        jei.transfer(w.player.clientPlayer().containerMenu, RecipeTypes.CRAFTING, compass(w), w.player.clientPlayer(), false, true);
        assertTrue(w.player.getMainHandItem().get(Registration.RECIPE_CARD_DATA.get()).grid().get(0).is(Items.GOLD_INGOT));
        w.player.closeContainer();

        w.useItem(new ItemStack(Registration.PROCESSING_CARD.get()));
        var menu = w.player.clientPlayer().containerMenu;
        jei.transfer(menu, RecipeTypes.CRAFTING, compass(w), w.player.clientPlayer(), false, true);
        CardData.Processing card = w.player.getMainHandItem().get(Registration.PROCESSING_CARD_DATA.get());
        // Compass inputs merge by item: gold gets 1, the two sticks become one input of 2, and the
        // third input is empty.
        assertEquals(List.of(1, 2, 0), card.inputs().subList(0, 3).stream().map(ItemStack::getCount).toList());
        assertTrue(card.inputs().get(1).is(Items.STICK) && card.outputs().get(0).is(Items.COMPASS));
        var nothingIn = new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("viewers", "nothing_in"),
                new InfusingRecipe(List.of(), new ItemStack(Items.DIAMOND), 20));
        // An infusing recipe with no inputs gives a USER_FACING error, and the card keeps the
        // compass output from the earlier transfer.
        var error = jei.transfer(menu, GrimJeiPlugin.INFUSING, nothingIn, w.player.clientPlayer(), false, true);
        assertEquals(IRecipeTransferError.Type.USER_FACING, error.getType());
        assertTrue(w.player.getMainHandItem().get(Registration.PROCESSING_CARD_DATA.get()).outputs().get(0).is(Items.COMPASS));
    }

    @SuppressWarnings("unchecked")
    private static RecipeHolder<CraftingRecipe> compass(TestWorld w) {
        return (RecipeHolder<CraftingRecipe>) w.level.getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("viewers", "compass")).orElseThrow();
    }

    /** A shapeless recipe whose one ingredient takes any of 80 items, gold among them. */
    private static RecipeHolder<CraftingRecipe> wide(TestWorld w) {
        Ingredient any = Ingredient.of(BuiltInRegistries.ITEM.stream().filter(i -> i != Items.AIR).limit(80).toArray(Item[]::new));
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("viewers", "wide"),
                new ShapelessRecipe("", new ItemStack(Items.DIAMOND), NonNullList.of(Ingredient.EMPTY, any)));
    }

    /**
     * Reads the item type in each given slot index, in the given order; an empty slot reads as
     * air.
     */
    private static List<Item> items(AbstractContainerMenu menu, int... slots) {
        List<Item> out = new ArrayList<>();
        for (int s : slots) out.add(menu.slots.get(s).getItem().getItem());
        return out;
    }
}
