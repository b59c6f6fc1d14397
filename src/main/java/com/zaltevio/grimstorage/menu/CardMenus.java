/*
 * Menus for editing recipe data stored on a card item held in the player's hand, with no block
 * behind them. The base class remembers which hand holds the card, and closes the menu once the
 * card is gone from that hand. Each subclass constructor copies the card's saved data component
 * into its ghost slots before adding the slots. Ghost edits then trigger a server-side save that
 * writes the slots back into the component, or removes it when the slots are all empty. The client
 * factories read the hand from the open buffer, so the server must write that enum when it opens
 * the menu.
 */
package com.zaltevio.grimstorage.menu;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.entity.GhostContainer;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.item.ProcessingCardItem;
import com.zaltevio.grimstorage.item.RecipeCardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Menus behind the crafting‑card and processing‑card items. These have no backing block — the item holds
 * the data. Each menu follows the card in the {@code player}'s hand and closes once it is gone; wiping the
 * grid removes the data from the card.
 */
public final class CardMenus {
    private CardMenus() {}

    /** A menu opened from a card in hand. Closes when the card leaves that hand, and refuses to move the
     *  held card (swapping it away or clicking its inventory slot is ignored). */
    abstract static class InHand extends GrimMenu {
        protected final Player player;
        protected final InteractionHand hand;
        /**
         * Hotbar index (0–8) of the card when it is held in the main hand; -1 for the off hand,
         * where no inventory slot needs locking.
         */
        private final int lockedSlot;

        InHand(MenuType<?> type, int id, Inventory inv, InteractionHand hand) {
            super(type, id);
            this.player = inv.player;
            this.hand = hand;
            this.lockedSlot = hand == InteractionHand.MAIN_HAND ? inv.selected : -1;
        }

        protected ItemStack card() {
            return player.getItemInHand(hand);
        }

        @Override
        public void clicked(int slotId, int button, ClickType type, Player p) {
            // For SWAP, the button is the pressed hotbar number or 40 for the off-hand key. This
            // blocks number-key swaps on the card's own slot and all off-hand swaps, so the card
            // can't be moved out of the hand.
            if (type == ClickType.SWAP && (button == lockedSlot || button == 40)) return;
            if (slotId >= playerStart && slotId < playerEnd && lockedSlot >= 0) {
                // Converts a menu slot to an inventory index, with the first 27 player slots being
                // inventory 9–35 and the next 9 being the hotbar 0–8. For example, playerStart+30
                // gives 3, and playerStart+0 gives 9.
                int invIndex = (slotId - playerStart) < 27 ? (slotId - playerStart) + 9 : (slotId - playerStart) - 27;
                if (invIndex == lockedSlot) return;
            }
            super.clicked(slotId, button, type, p);
        }
    }

    /** Crafting card: a 3×3 recipe in ghost slots plus one display slot for the crafted result, kept in
     *  sync with the vanilla recipe manager. Saving mirrors the grid into the card. An "exact" flag
     *  (menu button 0) is toggled on the card. */
    public static class Recipe extends InHand {
        private final GhostContainer grid;
        /**
         * Display-only slot holding the crafted output; only the server fills it.
         */
        private final SimpleContainer result = new SimpleContainer(1);

        public Recipe(int id, Inventory inv, InteractionHand hand) {
            super(Registration.RECIPE_CARD_MENU.get(), id, inv, hand);
            this.grid = new GhostContainer(9, false, () -> {});

            CardData.Recipe data = card().get(Registration.RECIPE_CARD_DATA.get());
            if (data != null) {
                // Copies are taken so that editing the slots does not change the stacks stored on
                // the card until a save writes new data.
                for (int i = 0; i < 9; i++) grid.items().set(i, data.grid().get(i).copy());
                result.setItem(0, data.result().copy());
            }

            // Lays out a 3×3 grid of 18-pixel cells; for example, i=4 lands at (48, 35), the
            // centre cell.
            for (int i = 0; i < 9; i++) addSlot(new GhostSlot(grid, i, 30 + (i % 3) * 18, 17 + (i / 3) * 18, false));
            addSlot(new DisplaySlot(result, 0, 124, 35));
            addPlayerInventory(inv, 8, 104);
        }

        public static Recipe client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            return new Recipe(id, inv, buf.readEnum(InteractionHand.class));
        }

        @Override
        protected void onGhostChanged() {
            Level level = player.level();
            // Only the server looks up the recipe; the client gets the result slot through the
            // sync below.
            if (level.isClientSide) return;
            // Snapshot of the grid, so the saved card data doesn't share the container's live
            // list.
            List<ItemStack> items = new ArrayList<>(grid.items());
            CraftingInput input = CraftingInput.of(3, 3, items);
            Optional<RecipeHolder<CraftingRecipe>> recipe =
                    level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
            // With no matching recipe, the result becomes EMPTY and is also saved that way.
            ItemStack out = recipe.map(r -> r.value().assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY);
            result.setItem(0, out);

            ItemStack card = card();
            // Checked again because the item in the hand may have changed since the menu opened.
            if (card.getItem() instanceof RecipeCardItem) {
                if (grid.isEmpty()) card.remove(Registration.RECIPE_CARD_DATA.get());
                else card.set(Registration.RECIPE_CARD_DATA.get(), new CardData.Recipe(items, out));
            }
            // Sends the new result slot to the client.
            broadcastChanges();
        }

        @Override
        public boolean clickMenuButton(Player p, int id) {
            // Only button 0 (the exact toggle) is handled; any other id is ignored.
            if (id != 0 || !(card().getItem() instanceof RecipeCardItem)) return false;
            ItemStack card = card();
            // "On" is stored as true and "off" by removing the component, so exact() reads a
            // missing value as false.
            if (exact()) card.remove(Registration.RECIPE_EXACT.get());
            else card.set(Registration.RECIPE_EXACT.get(), true);
            return true;
        }

        public boolean exact() {
            return Boolean.TRUE.equals(card().get(Registration.RECIPE_EXACT.get()));
        }

        @Override
        public boolean stillValid(Player p) {
            // Only the item type is checked, so swapping in another crafting card keeps the menu
            // open on that card.
            return card().getItem() instanceof RecipeCardItem;
        }

    }

    /** Processing card: nine input ghosts and three output ghosts. */
    public static class Processing extends InHand {
        private final GhostContainer inputs;
        private final GhostContainer outputs;

        public Processing(int id, Inventory inv, InteractionHand hand) {
            super(Registration.PROCESSING_CARD_MENU.get(), id, inv, hand);
            this.inputs = new GhostContainer(9, true, () -> {});
            this.outputs = new GhostContainer(3, true, () -> {});

            CardData.Processing data = card().get(Registration.PROCESSING_CARD_DATA.get());
            if (data != null) {
                for (int i = 0; i < 9; i++) inputs.items().set(i, data.inputs().get(i).copy());
                for (int i = 0; i < 3; i++) outputs.items().set(i, data.outputs().get(i).copy());
            }

            for (int i = 0; i < 9; i++) addSlot(new GhostSlot(inputs, i, 30 + (i % 3) * 18, 17 + (i / 3) * 18, true));
            // Output ghosts form a single column at x=124, with y at 17, 35 and 53.
            for (int i = 0; i < 3; i++) addSlot(new GhostSlot(outputs, i, 124, 17 + i * 18, true));
            addPlayerInventory(inv, 8, 104);
        }

        public static Processing client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
            return new Processing(id, inv, buf.readEnum(InteractionHand.class));
        }

        @Override
        protected void onGhostChanged() {
            if (player.level().isClientSide) return;
            ItemStack card = card();
            if (card.getItem() instanceof ProcessingCardItem) {
                // The data is removed only when both inputs and outputs are empty; one filled side
                // is enough to save.
                if (inputs.isEmpty() && outputs.isEmpty()) {
                    card.remove(Registration.PROCESSING_CARD_DATA.get());
                } else {
                    card.set(Registration.PROCESSING_CARD_DATA.get(),
                            new CardData.Processing(new ArrayList<>(inputs.items()),
                                    new ArrayList<>(outputs.items())));
                }
            }
            broadcastChanges();
        }

        @Override
        public boolean stillValid(Player p) {
            return card().getItem() instanceof ProcessingCardItem;
        }
    }
}
