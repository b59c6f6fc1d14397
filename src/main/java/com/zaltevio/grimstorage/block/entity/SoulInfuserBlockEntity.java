package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.recipe.InfusingRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Soul Infuser: slots 0-2 are the inputs, slot 3 the output. Each tick it looks up the infusing recipe its
 * inputs match; once that has run for the recipe's time, it uses one item per ingredient and puts the
 * result into the output. No recipe, or no room for the result, and the progress starts over.
 */
public class SoulInfuserBlockEntity extends BlockEntity implements Ticking, DropsContents {
    public static final int OUTPUT = InfusingRecipe.SLOTS;

    private final ItemStackHandler items = new ItemStackHandler(OUTPUT + 1) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return slot < OUTPUT; }
    };
    private final IItemHandler automation = new Automation();
    private int progress;
    private int total;

    /** For the menu: 0 the ticks done, 1 the ticks the current recipe takes. */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return index == 0 ? progress : total;
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) progress = value;
            else total = value;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    public SoulInfuserBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.SOUL_INFUSER_ENTITY.get(), pos, state);
    }

    public ItemStackHandler items() { return items; }

    public ContainerData data() { return data; }

    /** What pipes and hoppers see, on every face: they insert into the inputs and extract from the output. */
    public IItemHandler automation() { return automation; }

    private InfusingRecipe.Input input() {
        List<ItemStack> in = new ArrayList<>(OUTPUT);
        for (int i = 0; i < OUTPUT; i++) in.add(items.getStackInSlot(i));
        return new InfusingRecipe.Input(in);
    }

    @Override
    public void serverTick() {
        Level lvl = level;
        if (lvl == null) return;
        InfusingRecipe.Input input = input();
        InfusingRecipe recipe = lvl.getRecipeManager().getRecipeFor(Registration.INFUSING_TYPE.get(), input, lvl)
                .map(RecipeHolder::value).orElse(null);
        ItemStack result = recipe == null ? ItemStack.EMPTY : recipe.assemble(input, lvl.registryAccess());
        ItemStack out = items.getStackInSlot(OUTPUT);
        boolean fits = !result.isEmpty() && (out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
                && out.getCount() + result.getCount() <= out.getMaxStackSize());
        if (!fits) {
            if (progress != 0 || total != 0) {
                progress = 0;
                total = 0;
                setChanged();
            }
            return;
        }
        total = recipe.time();
        if (++progress >= total) {
            progress = 0;
            for (int slot : recipe.assign(input)) items.extractItem(slot, 1, false);
            items.setStackInSlot(OUTPUT, out.isEmpty() ? result : out.copyWithCount(out.getCount() + result.getCount()));
        }
        setChanged();
    }

    @Override
    public void dropContents(Level level, BlockPos pos) {
        NetworkBlockEntity.drop(level, pos, items);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("items", items.serializeNBT(registries));
        tag.putInt("progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("items"));
        progress = tag.getInt("progress");
    }

    /**
     * Inserts into the inputs, extracts from the output. An empty input takes a stack only when no other
     * input holds that item, so piped items stack up in one slot instead of filling slots the recipe
     * does not use.
     */
    private final class Automation implements IItemHandler {
        @Override public int getSlots() { return items.getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }
        @Override public int getSlotLimit(int slot) { return items.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return slot < OUTPUT; }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (slot >= OUTPUT) return stack;
            if (items.getStackInSlot(slot).isEmpty()) {
                for (int i = 0; i < OUTPUT; i++) {
                    if (ItemStack.isSameItemSameComponents(items.getStackInSlot(i), stack)) return stack;
                }
            }
            return items.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot == OUTPUT ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }
    }
}
