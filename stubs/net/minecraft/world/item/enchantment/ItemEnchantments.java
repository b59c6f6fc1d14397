// Stand-in for Minecraft's ItemEnchantments: only what Grim Storage calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

/** The enchantments on a stack (or stored in a book), with their levels. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) { this.levels = new LinkedHashMap<>(levels); }

    public boolean isEmpty() { return levels.isEmpty(); }

    public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }

    public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

    @Override
    public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }

    @Override
    public int hashCode() { return levels.hashCode(); }
}
