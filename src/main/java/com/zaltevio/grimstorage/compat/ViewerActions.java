package com.zaltevio.grimstorage.compat;

import com.zaltevio.grimstorage.menu.CardMenus;
import com.zaltevio.grimstorage.menu.GrimMenu;
import com.zaltevio.grimstorage.menu.TerminalMenu;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.ItemKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Actions a recipe viewer can take on an open screen: filling recipe and processing cards, filling
 * the terminal's crafting grid, and dropping a dragged item onto a ghost slot.
 */
public final class ViewerActions {
    private ViewerActions() {}

    /**
     * Nine slots' worth of ingredient options placed where a 3x3 grid expects them, or null for a
     * recipe this client can't see or that is not a crafting recipe.
     */
    @Nullable
    public static List<List<ItemStack>> craftingGrid(@Nullable ResourceLocation recipeId) {
        Minecraft mc = Minecraft.getInstance();
        if (recipeId == null || mc.level == null) return null;
        Optional<RecipeHolder<?>> holder = mc.level.getRecipeManager().byKey(recipeId);
        if (holder.isEmpty() || !(holder.get().value() instanceof CraftingRecipe recipe)) return null;
        List<List<ItemStack>> grid = new ArrayList<>();
        for (int i = 0; i < 9; i++) grid.add(List.of());
        NonNullList<Ingredient> ings = recipe.getIngredients();
        // Shaped recipes place by width; shapeless ones fill slots in order.
        int width = recipe instanceof ShapedRecipe s ? s.getWidth() : 3;
        for (int i = 0; i < ings.size() && i < 9; i++) {
            int slot = recipe instanceof ShapedRecipe ? (i / width) * 3 + i % width : i;
            if (slot < 9) grid.set(slot, List.of(ings.get(i).getItems()));
        }
        return grid;
    }

    /** The first option the player owns, or else the first option. */
    private static ItemStack pick(List<ItemStack> options, Player player) {
        for (ItemStack option : options) if (player.getInventory().contains(option)) return option;
        return options.isEmpty() ? ItemStack.EMPTY : options.get(0);
    }

    /** Fill a recipe card open in the given screen with the recipe's crafting grid. */
    public static boolean recipeCard(AbstractContainerScreen<?> screen, @Nullable ResourceLocation recipeId) {
        if (!(screen.getMenu() instanceof CardMenus.Recipe menu)) return false;
        List<List<ItemStack>> grid = craftingGrid(recipeId);
        if (grid == null || Minecraft.getInstance().player == null) return false;
        List<Integer> slots = new ArrayList<>();
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            slots.add(i);
            stacks.add(pick(grid.get(i), Minecraft.getInstance().player).copyWithCount(1));
        }
        PacketDistributor.sendToServer(new Payloads.SetGhosts(menu.containerId, true, slots, stacks));
        return true;
    }

    /**
     * Fill a processing card: up to 9 distinct inputs in slots 0-8 and up to 3 distinct products
     * from slot 9, each capped at 64.
     */
    public static boolean processingCard(AbstractContainerScreen<?> screen,
            List<List<ItemStack>> ownedInputs, List<ItemStack> products) {
        if (!(screen.getMenu() instanceof CardMenus.Processing menu)
                || Minecraft.getInstance().player == null) return false;
        Map<ItemKey, Integer> ins = new LinkedHashMap<>();
        for (List<ItemStack> options : ownedInputs) {
            ItemStack stack = pick(options, Minecraft.getInstance().player);
            ItemKey key = ItemKey.of(stack);
            if (key != null && (ins.containsKey(key) || ins.size() < 9)) {
                ins.merge(key, Math.max(1, stack.getCount()), Integer::sum);
            }
        }
        Map<ItemKey, Integer> outs = new LinkedHashMap<>();
        for (ItemStack stack : products) {
            ItemKey key = ItemKey.of(stack);
            if (key != null && (outs.containsKey(key) || outs.size() < 3)) {
                outs.merge(key, Math.max(1, stack.getCount()), Integer::sum);
            }
        }
        if (ins.isEmpty() || outs.isEmpty()) return false;
        List<Integer> slots = new ArrayList<>();
        List<ItemStack> stacks = new ArrayList<>();
        int i = 0;
        for (var e : ins.entrySet()) {
            slots.add(i++);
            stacks.add(e.getKey().toStack(Math.min(64, e.getValue())));
        }
        i = 9;
        for (var e : outs.entrySet()) {
            slots.add(i++);
            stacks.add(e.getKey().toStack(Math.min(64, e.getValue())));
        }
        PacketDistributor.sendToServer(new Payloads.SetGhosts(menu.containerId, true, slots, stacks));
        return true;
    }

    /** Fill the terminal's crafting grid with the recipe's grid. */
    public static boolean terminalGrid(AbstractContainerScreen<?> screen, @Nullable ResourceLocation recipeId) {
        if (!(screen.getMenu() instanceof TerminalMenu menu)) return false;
        List<List<ItemStack>> grid = craftingGrid(recipeId);
        if (grid == null) return false;
        grid.replaceAll(o -> o.size() > 64 ? o.subList(0, 64) : o); // the payload takes 64 options a slot
        PacketDistributor.sendToServer(new Payloads.FillGrid(menu.containerId, grid));
        return true;
    }

    /**
     * Item drag from a recipe viewer: drop it on the ghost slot under the cursor. Returns whether
     * a ghost slot took it.
     */
    public static boolean dropOnGhost(AbstractContainerScreen<?> screen, ItemStack dragged,
                                      double mouseX, double mouseY) {
        if (dragged.isEmpty() || !(screen.getMenu() instanceof GrimMenu menu)) return false;
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            int left = screen.getGuiLeft() + slot.x;
            int top = screen.getGuiTop() + slot.y;
            if (slot instanceof GrimMenu.GhostSlot && slot.isActive()
                    && mouseX >= left - 1 && mouseX < left + 17 && mouseY >= top - 1 && mouseY < top + 17) {
                PacketDistributor.sendToServer(new Payloads.SetGhosts(menu.containerId, false,
                        List.of(i), List.of(dragged.copyWithCount(1))));
                return true;
            }
        }
        return false;
    }
}
