// Stand-in for EMI's EmiStack: only what Grim Storage calls.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** One item stack, its amount being the stack's count. */
public final class EmiStack implements EmiIngredient {
    private final ItemStack stack;

    private EmiStack(ItemStack stack) {
        this.stack = stack;
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack.copy());
    }

    public ItemStack getItemStack() { return stack.copy(); }
    @Override public long getAmount() { return stack.getCount(); }
    @Override public List<EmiStack> getEmiStacks() { return List.of(this); }
}
