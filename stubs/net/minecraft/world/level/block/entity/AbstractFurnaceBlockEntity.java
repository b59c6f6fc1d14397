// Stand-in for Minecraft's AbstractFurnaceBlockEntity: only what Grim Storage calls.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * A furnace: slot 0 input, 1 fuel, 2 result. Each server tick it burns fuel while a recipe of its recipe type
 * (read from the level's RecipeManager) matches the input and the result fits, and smelts after the recipe's
 * cooking time. The recipe type is this class's first RecipeType field (the Machine Bus reads it by reflection).
 */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    public static final int SLOT_INPUT = 0, SLOT_FUEL = 1, SLOT_RESULT = 2;
    private static Map<Item, Integer> fuels;

    private final RecipeType<? extends AbstractCookingRecipe> recipeType;
    private int litTime, litDuration, cookingProgress, cookingTotalTime = 200;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                         RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state, 3);
        this.recipeType = recipeType;
    }

    /** Burn ticks per fuel item. */
    private static Map<Item, Integer> fuels() {
        // Only these seven items burn here; Minecraft's fuel table holds many more.
        if (fuels == null) fuels = Map.of(Items.COAL, 1600, Items.CHARCOAL, 1600, Items.COAL_BLOCK, 16000,
                Items.BLAZE_ROD, 2400, Items.DRIED_KELP_BLOCK, 4001, Items.OAK_PLANKS, 300, Items.STICK, 100);
        return fuels;
    }

    public static boolean isFuel(ItemStack stack) { return fuels().containsKey(stack.getItem()); }

    protected int getBurnDuration(ItemStack fuel) { return fuel.isEmpty() ? 0 : fuels().getOrDefault(fuel.getItem(), 0); }

    public boolean isLit() { return litTime > 0; }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // An empty bucket is refused in the fuel slot here, while Minecraft's furnace accepts one
        // there when that slot holds no bucket.
        return slot == SLOT_INPUT || slot == SLOT_FUEL && isFuel(stack);
    }

    @Override
    protected int[] getSlotsForFace(Direction side) {
        // From below only the result slot shows here; Minecraft also exposes the fuel slot
        // downward so empty buckets can be pulled out.
        return side == Direction.DOWN ? new int[]{SLOT_RESULT} : side == Direction.UP ? new int[]{SLOT_INPUT} : new int[]{SLOT_FUEL};
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity f) {
        boolean wasLit = f.isLit();
        if (f.isLit()) f.litTime--;
        ItemStack input = f.items.get(SLOT_INPUT), fuel = f.items.get(SLOT_FUEL);
        if (f.isLit() || !fuel.isEmpty() && !input.isEmpty()) {
            RecipeHolder<? extends AbstractCookingRecipe> recipe = input.isEmpty() ? null
                    : (RecipeHolder<? extends AbstractCookingRecipe>) level.getRecipeManager()
                            .getRecipeFor((RecipeType) f.recipeType, new SingleRecipeInput(input), level).orElse(null);
            ItemStack result = recipe == null ? ItemStack.EMPTY
                    : recipe.value().assemble(new SingleRecipeInput(input), level.registryAccess());
            boolean fits = f.fits(result);
            if (!f.isLit() && fits) {
                f.litTime = f.litDuration = f.getBurnDuration(fuel);
                // No crafting remainder of the fuel is put back here, unlike Minecraft.
                if (f.isLit()) fuel.shrink(1);
            }
            if (f.isLit() && fits) {
                if (f.cookingProgress == 0) f.cookingTotalTime = recipe.value().getCookingTime();
                if (++f.cookingProgress >= f.cookingTotalTime) {
                    f.cookingProgress = 0;
                    ItemStack out = f.items.get(SLOT_RESULT);
                    if (out.isEmpty()) f.items.set(SLOT_RESULT, result.copy());
                    else out.grow(result.getCount());
                    // The used recipe is not recorded, so no smelting experience builds up as it
                    // does in Minecraft.
                    input.shrink(1);
                }
            } else {
                f.cookingProgress = 0;
            }
            f.setChanged();
        } else if (f.cookingProgress > 0) {
            f.cookingProgress = Math.max(0, f.cookingProgress - 2);
        }
        if (wasLit != f.isLit() && state.hasProperty(BlockStateProperties.LIT)) {
            level.setBlock(pos, state.setValue(BlockStateProperties.LIT, f.isLit()), 3);
        }
    }

    private boolean fits(ItemStack result) {
        if (result.isEmpty()) return false;
        ItemStack out = items.get(SLOT_RESULT);
        return out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
                && out.getCount() + result.getCount() <= Math.min(getMaxStackSize(), out.getMaxStackSize());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("BurnTime", litTime);
        tag.putInt("BurnDuration", litDuration);
        tag.putInt("CookTime", cookingProgress);
        tag.putInt("CookTimeTotal", cookingTotalTime);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        litTime = tag.getInt("BurnTime");
        litDuration = tag.getInt("BurnDuration");
        cookingProgress = tag.getInt("CookTime");
        cookingTotalTime = tag.getInt("CookTimeTotal");
    }
}
