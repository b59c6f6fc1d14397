// Stand-in for Minecraft's Enchantment: only what Grim Storage calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/** An enchantment, known here by its name. */
public record Enchantment(Component description) {}
