/*
 * Turns a recipe shown in JEI into client-to-server packets that fill this mod's menus. The recipe
 * card sends crafting inputs as single-count ghost items. The processing card takes any category's
 * item inputs and outputs, merges them into counted entries, and sends inputs at ids 0 upward and
 * outputs from 9. The terminal sends, for each grid slot, candidate items ordered by
 * client-visible stock, and marks slots with no stock through a cosmetic error. Ghosts lets a
 * dragged item land on an active ghost slot. The shared helper pick decides which alternative of a
 * JEI slot is used.
 */
package com.zaltevio.grimstorage.compat.jei;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.client.GrimScreen;
import com.zaltevio.grimstorage.menu.CardMenus;
import com.zaltevio.grimstorage.menu.GrimMenu;
import com.zaltevio.grimstorage.menu.TerminalMenu;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.ItemKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;

/** JEI-specific transfer code; only ever loaded when JEI is present. */
public final class JeiTransfers {
    private JeiTransfers() {}

    /** Prefer a variant the player physically owns, else the displayed one. */
    private static ItemStack pick(IRecipeSlotView slot, Player player) {
        // The first listed variant that the player's inventory reports holding wins, so cards
        // prefer items the player actually has.
        List<ItemStack> all = slot.getItemStacks().toList();
        for (ItemStack s : all) {
            if (player.getInventory().contains(s)) {
                return s;
            }
        }
        // Fallback order is the stack JEI is currently displaying, then the first listed variant,
        // then EMPTY when the slot lists nothing.
        return slot.getDisplayedItemStack().orElse(all.isEmpty() ? ItemStack.EMPTY : all.get(0));
    }

    /** Fills a recipe card's ghost grid from a JEI crafting recipe. */
    public static final class RecipeCard implements IRecipeTransferHandler<CardMenus.Recipe, RecipeHolder<CraftingRecipe>> {
        @Override
        public Class<? extends CardMenus.Recipe> getContainerClass() {
            return CardMenus.Recipe.class;
        }

        @Override
        public Optional<MenuType<CardMenus.Recipe>> getMenuType() {
            return Optional.of(Registration.RECIPE_CARD_MENU.get());
        }

        @Override
        public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
            return RecipeTypes.CRAFTING;
        }

        @Override
        public @Nullable IRecipeTransferError transferRecipe(CardMenus.Recipe menu, RecipeHolder<CraftingRecipe> recipe,
                IRecipeSlotsView slots, Player player, boolean maxTransfer, boolean doTransfer) {
            // During JEI's check pass nothing is sent and null is returned, so the button is
            // always enabled for this menu.
            if (doTransfer) {
                List<IRecipeSlotView> inputs = slots.getSlotViews(RecipeIngredientRole.INPUT);
                List<Integer> ids = new ArrayList<>();
                List<ItemStack> stacks = new ArrayList<>();
                // Only the first nine input views are used, and each id is its index among the
                // input views. An empty view yields an empty stack, so later inputs keep their
                // index.
                for (int i = 0; i < Math.min(9, inputs.size()); i++) {
                    ids.add(i);
                    stacks.add(pick(inputs.get(i), player).copyWithCount(1));
                }
                PacketDistributor.sendToServer(new Payloads.SetGhosts(menu.containerId, true, ids, stacks));
            }
            // Null tells JEI there is no error.
            return null;
        }
    }

    /** Processing-card patterns from any JEI category: multiset in, outputs out, items-only. */
    public static final class ProcessingCard implements IUniversalRecipeTransferHandler<CardMenus.Processing> {
        private final IRecipeTransferHandlerHelper helper;

        public ProcessingCard(IRecipeTransferHandlerHelper helper) {
            this.helper = helper;
        }

        @Override
        public Class<? extends CardMenus.Processing> getContainerClass() {
            return CardMenus.Processing.class;
        }

        @Override
        public Optional<MenuType<CardMenus.Processing>> getMenuType() {
            return Optional.of(Registration.PROCESSING_CARD_MENU.get());
        }

        @Override
        public @Nullable IRecipeTransferError transferRecipe(CardMenus.Processing menu, Object recipe,
                IRecipeSlotsView slots, Player player, boolean maxTransfer, boolean doTransfer) {
            // Inputs keep at most nine distinct items and outputs at most three, matching the id
            // ranges used below.
            Map<ItemKey, Integer> in = collect(slots.getSlotViews(RecipeIngredientRole.INPUT), player, 9);
            Map<ItemKey, Integer> out = collect(slots.getSlotViews(RecipeIngredientRole.OUTPUT), player, 3);
            // This runs in the check pass too, so a recipe with no item on either side, such as
            // one with only non-item outputs, gets a disabled button with this tooltip.
            if (in.isEmpty() || out.isEmpty()) {
                return helper.createUserErrorWithTooltip(Component.translatable("jei.grimstorage.processing.items_only"));
            }
            if (doTransfer) {
                List<Integer> ids = new ArrayList<>();
                List<ItemStack> stacks = new ArrayList<>();
                // Ids follow first-seen order in the LinkedHashMap: inputs take 0, 1, 2 and so on.
                int i = 0;
                for (var e : in.entrySet()) {
                    ids.add(i++);
                    // Merged counts are clamped to a single stack of 64. Two slots of 40 of the
                    // same item merge to 80 and are sent as 64.
                    stacks.add(e.getKey().toStack(Math.min(64, e.getValue())));
                }
                // Outputs always start at id 9, so three outputs use 9, 10 and 11 whatever the
                // input count.
                i = 9;
                for (var e : out.entrySet()) {
                    ids.add(i++);
                    stacks.add(e.getKey().toStack(Math.min(64, e.getValue())));
                }
                PacketDistributor.sendToServer(new Payloads.SetGhosts(menu.containerId, true, ids, stacks));
            }
            return null;
        }

        private static Map<ItemKey, Integer> collect(List<IRecipeSlotView> views, Player player, int max) {
            Map<ItemKey, Integer> out = new LinkedHashMap<>();
            for (IRecipeSlotView v : views) {
                ItemStack s = pick(v, player);
                ItemKey k = ItemKey.of(s);
                // An item already in the map always adds its count, while a new item is accepted
                // only while fewer than max distinct items are held. Stacks with a null key are
                // skipped. Inputs A×2, B×1, A×3 give {A=5, B=1}.
                if (k != null && (out.containsKey(k) || out.size() < max)) {
                    out.merge(k, s.getCount(), Integer::sum);
                }
            }
            return out;
        }
    }

    /** Fills the terminal's crafting grid: options per slot, sorted by stock, most first. */
    public static final class Terminal implements IRecipeTransferHandler<TerminalMenu, RecipeHolder<CraftingRecipe>> {
        @Override
        public Class<? extends TerminalMenu> getContainerClass() {
            return TerminalMenu.class;
        }

        @Override
        public Optional<MenuType<TerminalMenu>> getMenuType() {
            return Optional.of(Registration.TERMINAL_MENU.get());
        }

        @Override
        public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
            return RecipeTypes.CRAFTING;
        }

        @Override
        public @Nullable IRecipeTransferError transferRecipe(TerminalMenu menu, RecipeHolder<CraftingRecipe> recipe,
                IRecipeSlotsView slots, Player player, boolean maxTransfer, boolean doTransfer) {
            List<IRecipeSlotView> inputs = slots.getSlotViews(RecipeIngredientRole.INPUT);
            // Client-side stock: mirrored network entries plus inventory.
            Map<ItemKey, Long> stock = new LinkedHashMap<>();
            // Counts are summed per key as long, so the same item in the network and in the main
            // inventory adds up.
            for (var e : menu.clientEntries) {
                stock.merge(e.key(), e.count(), Long::sum);
            }
            for (ItemStack s : player.getInventory().items) {
                ItemKey k = ItemKey.of(s);
                if (k != null) {
                    stock.merge(k, (long) s.getCount(), Long::sum);
                }
            }
            List<List<ItemStack>> options = new ArrayList<>();
            List<IRecipeSlotView> missing = new ArrayList<>();
            for (int i = 0; i < Math.min(9, inputs.size()); i++) {
                IRecipeSlotView v = inputs.get(i);
                List<ItemStack> opts = new ArrayList<>(v.getItemStacks().toList());
                // The comparator compares b to a, so options are ordered by stock with the most
                // first. List.sort is stable, so ties keep JEI's order.
                opts.sort((a, b) -> Long.compare(
                        stock.getOrDefault(ItemKey.of(b), 0L), stock.getOrDefault(ItemKey.of(a), 0L)));
                // The cap applies after sorting, so the 64 best-stocked options survive.
                if (opts.size() > 64) {
                    opts = opts.subList(0, 64);
                }
                boolean have = false;
                // Only the first option with stock left is reserved. With one plank in stock and
                // two slots needing planks, the first slot takes it and leaves zero, and the
                // second is reported missing.
                for (ItemStack o : opts) {
                    ItemKey k = ItemKey.of(o);
                    if (k != null && stock.getOrDefault(k, 0L) > 0) {
                        stock.merge(k, -1L, Long::sum); // reserve one so two slots can't count the same item
                        have = true;
                        break;
                    }
                }
                // A slot with no options is an empty grid cell and is never counted as missing.
                if (!have && !opts.isEmpty()) {
                    missing.add(v);
                }
                // Every index gets an entry, even an empty one, so list positions match input
                // positions.
                options.add(opts);
            }
            if (doTransfer) {
                // The whole option list is sent rather than the locally reserved choice.
                PacketDistributor.sendToServer(new Payloads.FillGrid(menu.containerId, options));
            }
            // Missing slots are only highlighted; the transfer stays allowed.
            return missing.isEmpty() ? null : new Missing(missing);
        }
    }

    /** Cosmetic overlay highlighting the slots without stock; the transfer stays allowed. */
    private record Missing(List<IRecipeSlotView> slots) implements IRecipeTransferError {
        /**
         * COSMETIC keeps the transfer button usable while still showing the overlay and tooltip.
         */
        @Override
        public Type getType() {
            return Type.COSMETIC;
        }

        @Override
        public int getButtonHighlightColor() {
            return 0x80FFA000;
        }

        @Override
        public void showError(GuiGraphics g, int mouseX, int mouseY, IRecipeSlotsView view, int rx, int ry) {
            // Translating to the recipe's origin at rx, ry makes the slot highlights line up with
            // the recipe layout. Push and pop keep the shift from leaking into later drawing.
            g.pose().pushPose();
            g.pose().translate(rx, ry, 0);
            for (IRecipeSlotView s : slots) {
                s.drawHighlight(g, 0x66FF0000);
            }
            g.pose().popPose();
        }

        @Override
        public List<Component> getTooltip() {
            // The second line passes the number of missing slots as an argument and is shown in
            // red.
            return List.of(Component.translatable("jei.grimstorage.terminal.fill"),
                    Component.translatable("jei.grimstorage.terminal.missing", slots.size()).withStyle(ChatFormatting.RED));
        }
    }

    /** Lets JEI ingredients be dragged onto active ghost slots. */
    static final class Ghosts implements IGhostIngredientHandler<GrimScreen> {
        @Override
        public <I> List<Target<I>> getTargetsTyped(GrimScreen screen, ITypedIngredient<I> ingredient, boolean doStart) {
            List<Target<I>> out = new ArrayList<>();
            var item = ingredient.getIngredient(VanillaTypes.ITEM_STACK);
            if (item.isEmpty() || !(screen.getMenu() instanceof GrimMenu menu)) {
                return out;
            }
            Set<Integer> seen = new HashSet<>();
            for (int i = 0; i < menu.slots.size(); i++) {
                Slot s = menu.slots.get(i);
                // Only ghost slots that are currently active get a drop target.
                if (!(s instanceof GrimMenu.GhostSlot) || !s.isActive() || !seen.add(i)) {
                    continue;
                }
                // Copies the loop index into an effectively final local so the anonymous target
                // can capture it.
                int id = i;
                // The area is in screen coordinates: the GUI offset plus the slot position,
                // covering one 16×16 item cell.
                Rect2i area = new Rect2i(screen.getGuiLeft() + s.x, screen.getGuiTop() + s.y, 16, 16);
                out.add(new Target<>() {
                    @Override
                    public Rect2i getArea() {
                        return area;
                    }

                    @Override
                    public void accept(I ignored) {
                        // The accepted argument is ignored. The packet carries the item captured
                        // when the targets were built, at count 1, for this single menu slot
                        // index.
                        PacketDistributor.sendToServer(new Payloads.SetGhosts(
                                menu.containerId, false, List.of(id), List.of(item.get().copyWithCount(1))));
                    }
                });
            }
            return out;
        }

        @Override
        public void onComplete() {}
    }
}
