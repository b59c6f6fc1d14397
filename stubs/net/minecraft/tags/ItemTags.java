// Stand-in for Minecraft's ItemTags: the vanilla item tags Grim Storage checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> SWORDS = tag("swords");
    public static final TagKey<Item> AXES = tag("axes");
    public static final TagKey<Item> PICKAXES = tag("pickaxes");
    public static final TagKey<Item> SHOVELS = tag("shovels");
    public static final TagKey<Item> HOES = tag("hoes");
    public static final TagKey<Item> SAPLINGS = tag("saplings");
    public static final TagKey<Item> FLOWERS = tag("flowers");

    private static TagKey<Item> tag(String name) { return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)); }
}
