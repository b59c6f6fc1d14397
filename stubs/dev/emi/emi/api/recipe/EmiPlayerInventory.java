// Stand-in for EMI's EmiPlayerInventory: only what Grim Storage calls.
package dev.emi.emi.api.recipe;

import java.util.List;

import dev.emi.emi.api.stack.EmiStack;

/** The stacks a recipe handler says the player can draw from. */
public record EmiPlayerInventory(List<EmiStack> stacks) {}
