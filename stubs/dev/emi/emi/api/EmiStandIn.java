// Stand-in for EMI itself (not an EMI class): runs EMI plugins and acts as its recipe buttons and drag and drop.
package dev.emi.emi.api;

import java.util.List;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/** The EMI host for tests: {@link #start} runs each plugin's register on one registry. */
public final class EmiStandIn extends EmiRegistry {
    public static EmiStandIn start(EmiPlugin... plugins) {
        EmiStandIn emi = new EmiStandIn();
        for (EmiPlugin p : plugins) p.register(emi);
        return emi;
    }

    /** EMI's view of a vanilla crafting recipe: one input per ingredient, the result as output. */
    public static EmiRecipe crafting(RecipeHolder<? extends CraftingRecipe> holder) {
        CraftingRecipe r = holder.value();
        return new EmiRecipe(VanillaEmiRecipeCategories.CRAFTING, holder.id(),
                r.getIngredients().stream().map(EmiIngredient::of).toList(),
                List.of(EmiStack.of(r.getResultItem(Minecraft.getInstance().level.registryAccess()))));
    }

    /** The recipe button: the handler registered for the screen's menu type fills the recipe in. */
    @SuppressWarnings("unchecked")
    public <T extends AbstractContainerMenu> boolean craft(AbstractContainerScreen<T> screen, EmiRecipe recipe) {
        var handler = (EmiRecipeHandler<T>) recipeHandlers.get(screen.getMenu().getType());
        if (handler == null || !handler.supportsRecipe(recipe)) return false;
        // The inventory is fetched but dropped here; EMI hands it to the handler through the craft
        // context.
        handler.getInventory(screen);
        EmiCraftContext<T> context = new EmiCraftContext<>(screen);
        return handler.canCraft(recipe, context) && handler.craft(recipe, context);
    }

    /** A drop of a dragged ingredient at (x, y) on the screen; true when a handler took it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean drop(Screen screen, EmiIngredient ingredient, int x, int y) {
        for (var e : dragDropHandlers.entrySet()) {
            if (e.getKey().isInstance(screen) && ((EmiDragDropHandler) e.getValue()).dropStack(screen, ingredient, x, y)) {
                return true;
            }
        }
        return false;
    }
}
