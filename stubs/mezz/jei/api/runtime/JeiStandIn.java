// Stand-in for JEI itself (not a JEI class): runs JEI plugins in JEI's order and is their registrations and runtime.
package mezz.jei.api.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeCatalystLookup;
import mezz.jei.api.recipe.IRecipeCategoriesLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.ItemLike;

/**
 * The JEI host for tests. {@link #start} adds JEI's own crafting category with the client level's crafting
 * recipes, then calls each plugin's registerCategories, registerRecipes, registerRecipeCatalysts,
 * registerGuiHandlers, registerRecipeTransferHandlers and onRuntimeAvailable, this object being every
 * registration and the runtime. What the plugins register stays readable in the public fields; {@link #transfer}
 * and {@link #ghostTargets} act as JEI's transfer button and drag and drop do.
 */
public final class JeiStandIn implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IRecipeTransferRegistration, IJeiRuntime, IJeiHelpers, IGuiHelper, IFocusFactory,
        IRecipeTransferHandlerHelper, IIngredientFilter, IRecipesGui, IIngredientManager, IRecipeManager,
        IRecipeCategoriesLookup {
    public record ClickArea(Class<?> screenClass, int x, int y, int width, int height, List<RecipeType<?>> types) {}

    public record Transfer(IRecipeTransferHandler<?, ?> handler, RecipeType<?> type) {}

    private static final IFocusGroup NO_FOCUS = new IFocusGroup() {};

    public final Map<ResourceLocation, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<ResourceLocation, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<ResourceLocation, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<ClickArea> clickAreas = new ArrayList<>();
    public final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();
    public final List<Transfer> transfers = new ArrayList<>();
    public final List<IUniversalRecipeTransferHandler<?>> universalTransfers = new ArrayList<>();
    /** Ingredients removed from the ingredient list at runtime. */
    public final List<Object> hidden = new ArrayList<>();
    public String filterText = "";
    /** The focus the recipes GUI was last asked to show. */
    @Nullable public IFocus<?> shown;

    public static JeiStandIn start(IModPlugin... plugins) {
        JeiStandIn jei = new JeiStandIn();
        // Only the crafting category is built in here; JEI itself also adds its other vanilla
        // categories, such as smelting.
        jei.addRecipeCategories(new Crafting());
        var level = Minecraft.getInstance().level;
        if (level != null) {
            jei.recipes.put(RecipeTypes.CRAFTING.getUid(), new ArrayList<>(level.getRecipeManager()
                    .getAllRecipesFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING)));
        }
        for (IModPlugin p : plugins) p.registerCategories(jei);
        for (IModPlugin p : plugins) p.registerRecipes(jei);
        for (IModPlugin p : plugins) p.registerRecipeCatalysts(jei);
        for (IModPlugin p : plugins) p.registerGuiHandlers(jei);
        for (IModPlugin p : plugins) p.registerRecipeTransferHandlers(jei);
        for (IModPlugin p : plugins) p.onRuntimeAvailable(jei);
        return jei;
    }

    @SuppressWarnings("unchecked")
    public <R> List<R> recipes(RecipeType<R> type) {
        return (List<R>) recipes.getOrDefault(type.getUid(), List.of());
    }

    /** A recipe's slots, laid out by its category as JEI does when it shows the recipe. */
    @SuppressWarnings("unchecked")
    public <R> IRecipeSlotsView slots(RecipeType<R> type, R recipe) {
        Layout layout = new Layout();
        ((IRecipeCategory<R>) categories.get(type.getUid())).setRecipe(layout, recipe, NO_FOCUS);
        return layout;
    }

    /** The transfer button: the handler registered for the type and the menu's class, else a universal one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public <R> IRecipeTransferError transfer(AbstractContainerMenu menu, RecipeType<R> type, R recipe, Player player,
            boolean maxTransfer, boolean doTransfer) {
        IRecipeSlotsView view = slots(type, recipe);
        for (Transfer t : transfers) {
            if (t.type().getUid().equals(type.getUid()) && t.handler().getContainerClass().isInstance(menu)) {
                return ((IRecipeTransferHandler) t.handler()).transferRecipe(menu, recipe, view, player, maxTransfer,
                        doTransfer);
            }
        }
        for (IUniversalRecipeTransferHandler u : universalTransfers) {
            if (u.getContainerClass().isInstance(menu)) {
                return u.transferRecipe(menu, recipe, view, player, maxTransfer, doTransfer);
            }
        }
        // Where no handler fits, this throws, while JEI in that case shows no transfer button at
        // all.
        throw new IllegalArgumentException("no JEI transfer handler for " + menu.getClass().getName() + " and " + type);
    }

    /** Where an item stack dragged out of JEI can be dropped on the screen, from its ghost handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<IGhostIngredientHandler.Target<ItemStack>> ghostTargets(Screen screen, ItemStack stack) {
        for (var e : ghostHandlers.entrySet()) {
            if (e.getKey().isInstance(screen)) {
                return ((IGhostIngredientHandler) e.getValue()).getTargetsTyped(screen,
                        new Typed<>(VanillaTypes.ITEM_STACK, stack), true);
            }
        }
        return List.of();
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... list) {
        for (IRecipeCategory<?> c : list) categories.put(c.getRecipeType().getUid(), c);
    }

    @Override
    public <T> void addRecipes(RecipeType<T> type, List<T> list) {
        recipes.computeIfAbsent(type.getUid(), k -> new ArrayList<>()).addAll(list);
    }

    @Override
    public void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... types) {
        for (RecipeType<?> t : types) catalysts.computeIfAbsent(t.getUid(), k -> new ArrayList<>()).add(new ItemStack(catalyst));
    }

    @Override
    public void addRecipeClickArea(Class<? extends AbstractContainerScreen<?>> screenClass, int x, int y, int width,
            int height, RecipeType<?>... types) {
        clickAreas.add(new ClickArea(screenClass, x, y, width, height, List.of(types)));
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> screenClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(screenClass, handler);
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler,
            RecipeType<R> type) {
        transfers.add(new Transfer(handler, type));
    }

    @Override
    public <C extends AbstractContainerMenu> void addUniversalRecipeTransferHandler(
            IUniversalRecipeTransferHandler<C> handler) {
        universalTransfers.add(handler);
    }

    @Override public IRecipeTransferHandlerHelper getTransferHelper() { return this; }
    @Override public IJeiHelpers getJeiHelpers() { return this; }
    @Override public IGuiHelper getGuiHelper() { return this; }
    @Override public IFocusFactory getFocusFactory() { return this; }
    @Override public IIngredientFilter getIngredientFilter() { return this; }
    @Override public IRecipesGui getRecipesGui() { return this; }
    @Override public IIngredientManager getIngredientManager() { return this; }
    @Override public IRecipeManager getRecipeManager() { return this; }
    /**
     * The drawable draws nothing, whereas JEI's draws the item.
     */
    @Override public IDrawable createDrawableItemLike(ItemLike item) { return (g, x, y) -> {}; }
    /**
     * The arrow draws nothing and ignores its cycle length, whereas JEI's arrow animates over that
     * many ticks.
     */
    @Override public IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle) { return (g, x, y) -> {}; }
    @Override public String getFilterText() { return filterText; }
    /**
     * Only stores the text; JEI also refilters its ingredient list with it.
     */
    @Override public void setFilterText(String text) { filterText = text; }
    /**
     * Only records the focus; JEI opens its recipes screen on it.
     */
    @Override public <V> void show(IFocus<V> focus) { shown = focus; }
    @Override public IRecipeCategoriesLookup createRecipeCategoryLookup() { return this; }
    @Override public IRecipeCategoriesLookup includeHidden() { return this; }
    @Override public Stream<IRecipeCategory<?>> get() { return categories.values().stream(); }

    @Override
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
        // Only records the ingredients and ignores their type; JEI removes them from its
        // ingredient list.
        hidden.addAll(ingredients);
    }

    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
        return new Focus<>(role, new Typed<>(type, ingredient));
    }

    @Override
    public IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> type) {
        return new Catalysts(catalysts.getOrDefault(type.getUid(), List.of()));
    }

    @Override
    public IRecipeTransferError createUserErrorWithTooltip(Component tooltip) {
        return new IRecipeTransferError() {
            @Override public Type getType() { return Type.USER_FACING; }
            @Override public List<Component> getTooltip() { return List.of(tooltip); }
        };
    }

    record Typed<T>(IIngredientType<T> type, T value) implements ITypedIngredient<T> {
        @Override
        @SuppressWarnings("unchecked")
        public <V> Optional<V> getIngredient(IIngredientType<V> wanted) {
            return wanted == type ? Optional.of((V) value) : Optional.empty();
        }
    }

    record Focus<V>(RecipeIngredientRole getRole, ITypedIngredient<V> getTypedValue) implements IFocus<V> {}

    record Catalysts(List<ItemStack> stacks) implements IRecipeCatalystLookup {
        @Override public IRecipeCatalystLookup includeHidden() { return this; }
        @Override public Stream<ItemStack> getItemStack() { return stacks.stream(); }
    }

    /** The slots a category lays out, kept as their views. */
    static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        private final List<SlotView> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            SlotView s = new SlotView(role);
            slots.add(s);
            return s;
        }

        @Override
        public List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role) {
            return slots.stream().filter(s -> s.role == role).<IRecipeSlotView>map(s -> s).toList();
        }
    }

    static final class SlotView implements IRecipeSlotBuilder, IRecipeSlotView {
        final RecipeIngredientRole role;
        final List<ItemStack> stacks = new ArrayList<>();

        SlotView(RecipeIngredientRole role) { this.role = role; }

        /**
         * Both background setters draw nothing and only return the slot.
         */
        @Override public IRecipeSlotBuilder setStandardSlotBackground() { return this; }
        @Override public IRecipeSlotBuilder setOutputSlotBackground() { return this; }
        @Override public IRecipeSlotBuilder addIngredients(Ingredient i) { stacks.addAll(List.of(i.getItems())); return this; }
        @Override public IRecipeSlotBuilder addItemStack(ItemStack s) { stacks.add(s); return this; }
        @Override public Stream<ItemStack> getItemStacks() { return stacks.stream(); }
        /**
         * Always the first stack, whereas JEI cycles the displayed stack through the slot's
         * ingredients over time.
         */
        @Override public Optional<ItemStack> getDisplayedItemStack() { return stacks.stream().findFirst(); }
        /**
         * Draws nothing, unlike JEI, which paints the highlight over the slot.
         */
        @Override public void drawHighlight(net.minecraft.client.gui.GuiGraphics g, int color) {}
    }

    /** JEI's own crafting category: nine grid slots (shaped recipes placed by width) and the result. */
    static final class Crafting implements IRecipeCategory<RecipeHolder<CraftingRecipe>> {
        @Override public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() { return RecipeTypes.CRAFTING; }
        @Override public Component getTitle() { return Component.translatable("gui.jei.category.craftingTable"); }
        @Override public IDrawable getIcon() { return (g, x, y) -> {}; }
        @Override public int getWidth() { return 116; }
        @Override public int getHeight() { return 54; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<CraftingRecipe> holder, IFocusGroup focuses) {
            CraftingRecipe r = holder.value();
            List<Ingredient> ings = r.getIngredients();
            int width = r instanceof ShapedRecipe s ? s.getWidth() : 3;
            Ingredient[] grid = new Ingredient[9];
            for (int i = 0; i < ings.size() && i < 9; i++) {
                int slot = r instanceof ShapedRecipe ? i / width * 3 + i % width : i;
                if (slot < 9) grid[slot] = ings.get(i);
            }
            for (int i = 0; i < 9; i++) {
                IRecipeSlotBuilder slot = builder.addSlot(RecipeIngredientRole.INPUT, i % 3 * 18, i / 3 * 18);
                if (grid[i] != null) slot.addIngredients(grid[i]);
            }
            builder.addSlot(RecipeIngredientRole.OUTPUT, 94, 18)
                    .addItemStack(r.getResultItem(Minecraft.getInstance().level.registryAccess()));
        }
    }
}
