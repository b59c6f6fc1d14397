/*
 * Checks the EMI plugin in a test world. A terminal is stocked with items and an EMI session is
 * started with the plugin, then a terminal screen, a recipe card screen or a processing card
 * screen is opened by a block or item use. EMI fills, ghost drops, hover lookups and search
 * syncing are run on that screen. Results are read back from menu slots or from the card data on
 * the held item.
 */
package com.zaltevio.grimstorage.compat.emi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.client.TerminalScreen;
import com.zaltevio.grimstorage.item.CardData;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.EmiStandIn;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import org.junit.jupiter.api.Test;

class GrimEmiPluginTest {
    /**
     * Every recipe built by smelting() gets this vanilla smelting category instead of a crafting
     * one, and the terminal test expects such recipes to be refused.
     */
    private static final EmiRecipeCategory SMELTING = new EmiRecipeCategory(ResourceLocation.withDefaultNamespace("smelting"));

    /** J24: EMI fills the terminal grid and both cards, drops ghosts, syncs the search and shows recipes. */
    @Test
    void emiWorksWithTerminalAndCards() {
        TestWorld w = new TestWorld();
        // Five gold and four sticks are stocked, enough for the compass recipe used below.
        BlockPos terminal = w.storage(new BlockPos(0, 64, 0), new ItemStack(Items.GOLD_INGOT, 5), new ItemStack(Items.STICK, 4));
        EmiStandIn emi = EmiStandIn.start(new GrimEmiPlugin());
        EmiRecipe compass = EmiStandIn.crafting(compass(w));
        w.use(terminal, Direction.UP, ItemStack.EMPTY);
        w.tick(5);
        var screen = (TerminalScreen) Minecraft.getInstance().screen;
        assertTrue(emi.craft(screen, compass));
        var slots = screen.getMenu().slots;
        // The expected layout puts gold at 36, sticks at 37 and 39, nothing at 38 and the compass
        // at 45. The recipe card check later finds the stick at grid index 3, which matches slot
        // 36 + 3.
        assertEquals(List.of(Items.GOLD_INGOT, Items.STICK, Items.AIR, Items.STICK, Items.COMPASS),
                List.of(36, 37, 38, 39, 45).stream().map(i -> slots.get(i).getItem().getItem()).toList());
        // Rendering with the mouse at gui offset (8, 18) sets where the next key press acts, and
        // that spot must hand the gold ingot to EMI as the displayed stack.
        screen.render(new GuiGraphics(), screen.getGuiLeft() + 8, screen.getGuiTop() + 18, 0);
        screen.keyPressed(82, 0, 0);
        assertTrue(((EmiStack) EmiApi.displayed).getItemStack().is(Items.GOLD_INGOT));
        // Typing "g" at (170, 8) on the terminal, followed by one tick, must show up as EMI's
        // search text.
        w.type(170, 8, "g");
        w.tick(1);
        assertEquals("g", EmiApi.searchText);
        w.player.closeContainer();

        // The recipe card screen takes the same compass fill and stores its grid and result as
        // data on the held card item.
        w.useItem(new ItemStack(Registration.RECIPE_CARD.get()));
        assertTrue(emi.craft((AbstractContainerScreen<?>) Minecraft.getInstance().screen, compass));
        CardData.Recipe recipe = w.player.getMainHandItem().get(Registration.RECIPE_CARD_DATA.get());
        assertTrue(recipe.grid().get(3).is(Items.STICK) && recipe.result().is(Items.COMPASS));
        w.player.closeContainer();

        w.useItem(new ItemStack(Registration.PROCESSING_CARD.get()));
        var card = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        // The two raw iron inputs merge into card input 0 with a count of 2, so input 1 stays
        // empty.
        assertTrue(emi.craft(card, smelting(Items.RAW_IRON, Items.RAW_IRON, Items.IRON_INGOT)));
        // A diamond dropped at gui offset (125, 54) lands in output 2, after the iron ingot in
        // output 0 and an empty output 1.
        assertTrue(emi.drop(card, EmiStack.of(new ItemStack(Items.DIAMOND)), card.getGuiLeft() + 125, card.getGuiTop() + 54));
        CardData.Processing processing = w.player.getMainHandItem().get(Registration.PROCESSING_CARD_DATA.get());
        assertEquals(2, processing.inputs().get(0).getCount());
        assertTrue(processing.inputs().get(0).is(Items.RAW_IRON) && processing.inputs().get(1).isEmpty());
        assertEquals(List.of(Items.IRON_INGOT, Items.AIR, Items.DIAMOND), processing.outputs().stream().map(ItemStack::getItem).toList());
    }

    /** EMI into the terminal: crafting recipes only, and an ingredient of 80 items still fills the grid. */
    @Test
    void emiTerminalTakesCraftingRecipesOfAnyWidth() {
        TestWorld w = new TestWorld();
        BlockPos terminal = w.storage(new BlockPos(0, 64, 0), new ItemStack(Items.GOLD_INGOT, 5));
        EmiStandIn emi = EmiStandIn.start(new GrimEmiPlugin());
        // One ingredient takes the first 80 registered items other than air, and the stocked gold
        // ingot must be among them for the slot 36 check to hold.
        Ingredient any = Ingredient.of(BuiltInRegistries.ITEM.stream().filter(i -> i != Items.AIR).limit(80).toArray(Item[]::new));
        var wide = new RecipeHolder<CraftingRecipe>(ResourceLocation.fromNamespaceAndPath("viewers", "wide"),
                new ShapelessRecipe("", new ItemStack(Items.DIAMOND), NonNullList.of(Ingredient.EMPTY, any)));
        // The loaded recipes are copied before the wide recipe is added, so the replacement keeps
        // every existing recipe.
        List<RecipeHolder<?>> recipes = new ArrayList<>(w.level.getRecipeManager().getRecipes());
        recipes.add(wide);
        w.level.getRecipeManager().replaceRecipes(recipes);
        w.use(terminal, Direction.UP, ItemStack.EMPTY);
        var screen = (TerminalScreen) Minecraft.getInstance().screen;
        // A smelting-category recipe is refused by the terminal, so craft returns false.
        assertFalse(emi.craft(screen, smelting(Items.RAW_IRON, Items.IRON_INGOT)));
        // The 80-option ingredient still resolves to the one stocked item, gold, in slot 36.
        assertTrue(emi.craft(screen, EmiStandIn.crafting(wide)));
        assertTrue(screen.getMenu().slots.get(36).getItem().is(Items.GOLD_INGOT));
    }

    @SuppressWarnings("unchecked")
    private static RecipeHolder<CraftingRecipe> compass(TestWorld w) {
        // The test recipe viewers:compass is looked up in the level's recipe manager, and
        // orElseThrow fails the test if it is not loaded.
        return (RecipeHolder<CraftingRecipe>) w.level.getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("viewers", "compass")).orElseThrow();
    }

    /** A smelting recipe as EMI shows it: one input per item given, the last item the output. */
    private static EmiRecipe smelting(Item... items) {
        // Every item except the last becomes one input and the last is the only output, so at
        // least one item is needed; for example, smelting(a, a, b) has inputs a and a and output
        // b.
        List<EmiIngredient> in = new ArrayList<>();
        for (int i = 0; i < items.length - 1; i++) in.add(EmiIngredient.of(Ingredient.of(items[i])));
        return new EmiRecipe(SMELTING, null, in, List.of(EmiStack.of(new ItemStack(items[items.length - 1]))));
    }
}
