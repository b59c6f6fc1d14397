// Stand-in for NeoForge's FluidUtil: only what Grim Storage calls.
package net.neoforged.neoforge.fluids;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** Fluid containers are buckets here: a filled bucket holds 1000 mB of its fluid, the empty bucket none. */
public final class FluidUtil {
    private static final int BUCKET = 1000;

    private FluidUtil() {}

    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.isEmpty()) return Optional.empty();
        for (Map.Entry<Fluid, net.minecraft.world.item.Item> e : Fluid.BUCKETS.entrySet()) {
            if (e.getValue() == container.getItem()) return Optional.of(new FluidStack(e.getKey(), BUCKET));
        }
        return Optional.empty();
    }

    public static ItemStack getFilledBucket(FluidStack fluid) {
        Fluid f = fluid.getFluid();
        return fluid.isEmpty() || !Fluid.BUCKETS.containsKey(f) ? ItemStack.EMPTY : new ItemStack(f.getBucket());
    }

    /** Empties one filled bucket of {@code container} into {@code target}; the empty bucket is stowed when more remain. */
    public static FluidActionResult tryEmptyContainerAndStow(ItemStack container, IFluidHandler target,
            IItemHandler inventory, int maxAmount, @Nullable Player player, boolean doDrain) {
        FluidStack inside = getFluidContained(container).orElse(FluidStack.EMPTY);
        if (inside.isEmpty() || maxAmount < BUCKET || target.fill(inside.copy(), FluidAction.SIMULATE) < BUCKET) {
            return FluidActionResult.FAILURE;
        }
        if (doDrain) target.fill(inside.copy(), FluidAction.EXECUTE);
        return stow(container, new ItemStack(Items.BUCKET), inventory, player, doDrain);
    }

    /** Fills one empty bucket of {@code container} from {@code source}; the filled one is stowed when more remain. */
    public static FluidActionResult tryFillContainerAndStow(ItemStack container, IFluidHandler source,
            IItemHandler inventory, int maxAmount, @Nullable Player player, boolean doFill) {
        if (container.isEmpty() || container.getItem() != Items.BUCKET || maxAmount < BUCKET) {
            return FluidActionResult.FAILURE;
        }
        FluidStack can = source.drain(BUCKET, FluidAction.SIMULATE);
        ItemStack filled = getFilledBucket(can);
        if (can.getAmount() < BUCKET || filled.isEmpty()) return FluidActionResult.FAILURE;
        if (doFill && source.drain(can.copyWithAmount(BUCKET), FluidAction.EXECUTE).getAmount() < BUCKET) {
            return FluidActionResult.FAILURE;
        }
        return stow(container, filled, inventory, player, doFill);
    }

    /** One container became {@code made}: alone it is the result, else it goes to the inventory (or is dropped). */
    private static FluidActionResult stow(ItemStack container, ItemStack made, IItemHandler inventory,
            @Nullable Player player, boolean execute) {
        if (container.getCount() == 1) return new FluidActionResult(made);
        if (execute) {
            ItemStack rest = ItemHandlerHelper.insertItemStacked(inventory, made, false);
            if (!rest.isEmpty() && player != null) player.drop(rest, false);
        }
        return new FluidActionResult(container.copyWithCount(container.getCount() - 1));
    }
}
