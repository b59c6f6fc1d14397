// Stand-in for Minecraft's Bootstrap: only what Grim Storage calls.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;

/** Registers the vanilla content: loading each content class runs its registrations, once per JVM. */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        Object[] loaded = {Fluids.EMPTY, Blocks.AIR, Items.AIR, BlockEntityType.CHEST, DataComponents.ENCHANTMENTS,
                RecipeType.CRAFTING, RecipeSerializer.SHAPED_RECIPE, CreativeModeTabs.BUILDING_BLOCKS};
    }
}
