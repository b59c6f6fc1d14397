/*
 * Connects the storage mod's recipe-viewer hooks to EMI when EMI loads the plug-in. The "show
 * recipes" hook and search sync are wired to EMI's API. Each of three container menus gets a
 * recipe handler, and GrimScreen gets a drag-and-drop handler. Every recipe handler is a Handler
 * record that wraps an Action. When EMI asks to craft, the Action receives the current screen and
 * the recipe and hands the work to ViewerActions, whose boolean result goes back to EMI.
 */
package com.zaltevio.grimstorage.compat.emi;

import com.zaltevio.grimstorage.GrimStorage;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.client.GrimScreen;
import com.zaltevio.grimstorage.client.RecipeViewerSearch;
import com.zaltevio.grimstorage.client.ViewerShow;
import com.zaltevio.grimstorage.compat.ViewerActions;

import java.util.ArrayList;
import java.util.List;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiPlayerInventory;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * EMI plug-in: recipe handlers, drag and drop onto ghost slots and search sync. EMI discovers the
 * entrypoint itself, so it is only reached when EMI is present.
 */
@EmiEntrypoint
public final class GrimEmiPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry reg) {
        // Shows the recipes for a stack in EMI's own UI.
        ViewerShow.connect(stack -> EmiApi.displayRecipes(EmiStack.of(stack)));

        // Recipe handlers for the recipe card and terminal (crafting only) and the processing card (any recipe).
        reg.addRecipeHandler(Registration.RECIPE_CARD_MENU.get(), new Handler<>(true,
                (screen, recipe) -> ViewerActions.recipeCard(screen, recipe.getId())));
        // The terminal takes crafting recipes only and is sent just the recipe id, the same as the
        // recipe card.
        reg.addRecipeHandler(Registration.TERMINAL_MENU.get(),
                new Handler<>(true, (screen, recipe) -> ViewerActions.terminalGrid(screen, recipe.getId())));
        reg.addRecipeHandler(Registration.PROCESSING_CARD_MENU.get(),
                new Handler<>(false, (screen, recipe) -> {
                    // Builds one list of alternative stacks per recipe input. Each count is
                    // clamped to 1..64 before the int cast: an amount of 0 becomes 1, 200 becomes
                    // 64 and 3 stays 3. An input with no non-empty stacks is dropped entirely, so
                    // positions in `in` can shift compared with the recipe's inputs.
                    var in = new ArrayList<List<ItemStack>>();
                    for (var ing : recipe.getInputs()) {
                        var options = new ArrayList<ItemStack>();
                        for (var s : ing.getEmiStacks()) {
                            var st = s.getItemStack();
                            if (!st.isEmpty()) {
                                options.add(st.copyWithCount((int) Math.max(1, Math.min(64, ing.getAmount()))));
                            }
                        }
                        if (!options.isEmpty()) {
                            in.add(options);
                        }
                    }
                    // Outputs use the same 1..64 clamp, and empty stacks are skipped.
                    var out = new ArrayList<ItemStack>();
                    for (var s : recipe.getOutputs()) {
                        var st = s.getItemStack();
                        if (!st.isEmpty()) {
                            out.add(st.copyWithCount((int) Math.max(1, Math.min(64, s.getAmount()))));
                        }
                    }
                    return ViewerActions.processingCard(screen, in, out);
                }));

        // Drag-and-drop of an EMI ingredient onto a ghost slot.
        reg.addDragDropHandler(GrimScreen.class, (screen, ingredient, x, y) -> {
            // Only the first stack of the dragged ingredient is offered to the ghost slot. An
            // ingredient with no stacks returns false, so the drop counts as not handled.
            var stacks = ingredient.getEmiStacks();
            return !stacks.isEmpty()
                    && ViewerActions.dropOnGhost(screen, stacks.get(0).getItemStack(), x, y);
        });

        // Two-way search sync with EMI's search text.
        RecipeViewerSearch.connect(EmiApi::getSearchText, EmiApi::setSearchText);

        GrimStorage.LOGGER.info("EMI found: recipe buttons, drag and drop and search sync enabled");
    }

    /** Bridges one Grim viewer-button action into EMI's recipe handler interface. */
    private interface Action {
        /**
         * The returned boolean is what Handler.craft reports back to EMI.
         */
        boolean run(AbstractContainerScreen<?> screen, EmiRecipe recipe);
    }

    /**
     * craftingOnly decides which recipes EMI will offer to this menu, and action does the work
     * when the player clicks.
     */
    private record Handler<T extends AbstractContainerMenu>(boolean craftingOnly, Action action)
            implements EmiRecipeHandler<T> {

        @Override
        public EmiPlayerInventory getInventory(AbstractContainerScreen<T> screen) {
            // Reports an empty player inventory, so EMI is given no player items to match against.
            return new EmiPlayerInventory(List.of());
        }

        @Override
        public boolean supportsRecipe(EmiRecipe recipe) {
            // With craftingOnly false, every recipe is accepted. With true, only recipes in EMI's
            // vanilla crafting category pass, so a smelting recipe is rejected.
            return !craftingOnly || recipe.getCategory() == VanillaEmiRecipeCategories.CRAFTING;
        }

        @Override
        public boolean canCraft(EmiRecipe recipe, EmiCraftContext<T> context) {
            // Always allowed; the action decides what happens.
            return true;
        }

        @Override
        public boolean craft(EmiRecipe recipe, EmiCraftContext<T> context) {
            // The screen comes from the craft context, and the action's result becomes the craft
            // result.
            return action.run(context.getScreen(), recipe);
        }
    }
}
