/*
 * Adds the soul infuser and the storage menus to JEI. An infusing category is keyed by the
 * INFUSING recipe type, filled from the client level's recipe manager, and given the soul infuser
 * as catalyst and a click area on the infuser screen. Transfer handlers cover the recipe card and
 * terminal for crafting, plus a universal processing-card handler, and a ghost handler covers
 * GrimScreen. Once JEI's runtime exists, onRuntimeAvailable stores it, connects search sync and
 * "show recipes", and hides the cells of unavailable bulk kinds. InfusingCategory lays out the
 * input and output slots and draws the arrow, the time and a note.
 */
package com.zaltevio.grimstorage.compat.jei;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.client.GrimScreen;
import com.zaltevio.grimstorage.client.RecipeViewerSearch;
import com.zaltevio.grimstorage.client.SimpleScreens;
import com.zaltevio.grimstorage.client.ViewerShow;
import com.zaltevio.grimstorage.recipe.InfusingRecipe;
import com.zaltevio.grimstorage.storage.BulkKind;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * JEI integration: the infusing category, recipe transfer handlers, ghost ingredient dropping and
 * search sync.
 */
@JeiPlugin
public final class GrimJeiPlugin implements IModPlugin {

    /**
     * The same type is used for category registration, recipe registration, the catalyst and the
     * click area, so they all point at one category.
     */
    public static final RecipeType<RecipeHolder<InfusingRecipe>> INFUSING =
            RecipeType.createRecipeHolderType(ResourceLocation.fromNamespaceAndPath("grimstorage", "infusing"));

    /**
     * Null until onRuntimeAvailable runs.
     */
    public static IJeiRuntime runtime;

    @Override
    public ResourceLocation getPluginUid() {
        // The plug-in id grimstorage:jei differs from the category id grimstorage:infusing.
        return ResourceLocation.fromNamespaceAndPath("grimstorage", "jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration reg) {
        reg.addRecipeCategories(new InfusingCategory(reg.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration reg) {
        // Without a client level there is no recipe manager, so no infusing recipes are
        // registered.
        if (Minecraft.getInstance().level == null) {
            return;
        }
        RecipeManager rm = Minecraft.getInstance().level.getRecipeManager();
        // The recipes come from the client's recipe manager, so JEI lists exactly what the client
        // has received.
        reg.addRecipes(INFUSING, new ArrayList<>(
                rm.getAllRecipesFor(Registration.INFUSING_TYPE.get())));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration reg) {
        reg.addRecipeCatalyst(Registration.SOUL_INFUSER.get(), INFUSING);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration reg) {
        // Clicking the 26x18 area at x 70, y 34 of the infuser screen opens the infusing category.
        reg.addRecipeClickArea(SimpleScreens.Infuser.class, 70, 34, 26, 18, INFUSING);
        reg.addGhostIngredientHandler(GrimScreen.class, new JeiTransfers.Ghosts());
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration reg) {
        // The recipe card and the terminal each handle only JEI's crafting recipe type.
        reg.addRecipeTransferHandler(new JeiTransfers.RecipeCard(), RecipeTypes.CRAFTING);
        reg.addRecipeTransferHandler(new JeiTransfers.Terminal(), RecipeTypes.CRAFTING);
        // The processing card accepts recipes of any type and needs JEI's transfer helper.
        reg.addUniversalRecipeTransferHandler(new JeiTransfers.ProcessingCard(reg.getTransferHelper()));
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // The runtime is stored before the hooks below, which capture the runtime parameter
        // directly.
        GrimJeiPlugin.runtime = runtime;
        // Two-way search sync with JEI's ingredient filter.
        RecipeViewerSearch.connect(
                () -> runtime.getIngredientFilter().getFilterText(),
                text -> runtime.getIngredientFilter().setFilterText(text));
        // Shows the recipes producing a stack.
        ViewerShow.connect(stack -> runtime.getRecipesGui().show(runtime.getJeiHelpers()
                .getFocusFactory().createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack)));
        // Hide the cells of bulk kinds that are not available.
        List<ItemStack> hide = new ArrayList<>();
        // Every registered cell of each unavailable kind is collected, and all of them are removed
        // in one call.
        for (BulkKind kind : BulkKind.values()) {
            if (!kind.available()) {
                Registration.BULK_CELLS.get(kind).values()
                        .forEach(c -> hide.add(new ItemStack(c.get())));
            }
        }
        // The removal call is skipped when every kind is available.
        if (!hide.isEmpty()) {
            runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hide);
        }
    }

    /** JEI category for the soul infuser's infusing recipes. */
    private static final class InfusingCategory implements IRecipeCategory<RecipeHolder<InfusingRecipe>> {
        private final IDrawable icon;
        private final IDrawableAnimated arrow;

        InfusingCategory(IGuiHelper gui) {
            this.icon = gui.createDrawableItemLike(Registration.SOUL_INFUSER.get());
            // The arrow animation runs over 100 ticks.
            this.arrow = gui.createAnimatedRecipeArrow(100);
        }

        @Override
        public RecipeType<RecipeHolder<InfusingRecipe>> getRecipeType() {
            return INFUSING;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("block.grimstorage.soul_infuser");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            // A width of 104 fits the input row starting at x 1 and the output slot at x 83.
            return 104;
        }

        @Override
        public int getHeight() {
            return 56;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<InfusingRecipe> holder, IFocusGroup focuses) {
            InfusingRecipe r = holder.value();
            // InfusingRecipe.SLOTS input slots are always drawn. Slots beyond the recipe's
            // ingredient count stay empty, and the third slot sits at x 1 + 2 * 18 = 37.
            for (int i = 0; i < InfusingRecipe.SLOTS; i++) {
                var slot = builder.addSlot(RecipeIngredientRole.INPUT, 1 + i * 18, 1).setStandardSlotBackground();
                if (i < r.ingredients().size()) {
                    slot.addIngredients(r.ingredients().get(i));
                }
            }
            // The output sits at y 20, level with the arrow drawn at x 50.
            builder.addSlot(RecipeIngredientRole.OUTPUT, 83, 20).setOutputSlotBackground().addItemStack(r.result());
        }

        @Override
        public void draw(RecipeHolder<InfusingRecipe> holder, IRecipeSlotsView slots, GuiGraphics g, double mouseX,
                double mouseY) {
            arrow.draw(g, 50, 20);
            // The recipe time is divided by 20 and shown with one decimal, so 100 becomes "5.0".
            String time = Component.translatable("jei.grimstorage.infusing.time",
                    String.format("%.1f", holder.value().time() / 20.0)).getString();
            // Drawn in opaque grey with no shadow, under the input row.
            g.drawString(Minecraft.getInstance().font, time, 1, 26, 0xFF808080, false);
            // An italic note at y 44 says the inputs can go in any order.
            g.drawString(Minecraft.getInstance().font,
                    Component.translatable("jei.grimstorage.infusing.any_order").withStyle(ChatFormatting.ITALIC),
                    1, 44, 0xFF808080, false);
        }
    }
}
