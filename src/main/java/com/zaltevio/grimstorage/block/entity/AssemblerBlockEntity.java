/*
 * Block entity for the assembler, keeping recipe cards and speed upgrades in two handlers built by
 * the inherited handler helper, each with an item filter. cards() collects the occupied card
 * slots, and speed() turns the number of upgrades into a crafting rate. Both handlers are saved
 * and loaded under separate keys and dropped when the block is removed.
 */
package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.BalanceConfig;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.item.RecipeCardItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Assembler — holds recipe cards and speed upgrades in two item handlers.
 *  Speed is computed from the upgrade slots. */
public class AssemblerBlockEntity extends NetworkBlockEntity implements DropsContents {

    public static final int CARD_SLOTS = 9;
    public static final int UPGRADE_SLOTS = 4;

    private final ItemStackHandler cards = handler(CARD_SLOTS, 1, true,
            s -> s.getItem() instanceof RecipeCardItem);
    private final ItemStackHandler upgrades = handler(UPGRADE_SLOTS, 1, false,
            s -> s.is(Registration.SPEED_UPGRADE.get()));

    public AssemblerBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.ASSEMBLER_ENTITY.get(), pos, state);
    }

    public ItemStackHandler cardHandler() { return cards; }

    public ItemStackHandler upgradeHandler() { return upgrades; }

    public List<ItemStack> cards() {
        List<ItemStack> out = new ArrayList<>();
        // Empty slots are skipped, so list positions do not match slot numbers; cards in slots 0
        // and 5 come back at indexes 0 and 1.
        for (int i = 0; i < CARD_SLOTS; i++) if (!cards.getStackInSlot(i).isEmpty()) out.add(cards.getStackInSlot(i));
        return out;
    }

    /** Crafting speed: doubles per installed upgrade, then server balance scales it; at least 1. */
    public int speed() {
        int n = 0;
        // Counts occupied upgrade slots, not stack sizes.
        for (int i = 0; i < UPGRADE_SLOTS; i++) n += upgrades.getStackInSlot(i).isEmpty() ? 0 : 1;
        // Example: two upgrades give 1 << 2 = 4, and a balance factor of 0.5 rounds that to 2.
        // With no upgrades and a factor of 0.3, round gives 0, which is clamped to 1.
        return Math.max(1, (int) Math.round((1 << n) * BalanceConfig.assemblerSpeed()));
    }

    @Override
    public void dropContents(Level level, BlockPos pos) { drop(level, pos, cards); drop(level, pos, upgrades); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // These keys must match the ones read back in loadAdditional.
        tag.put("cards", cards.serializeNBT(registries));
        tag.put("upgrades", upgrades.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key makes getCompound return an empty compound rather than null.
        cards.deserializeNBT(registries, tag.getCompound("cards"));
        upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
    }
}
