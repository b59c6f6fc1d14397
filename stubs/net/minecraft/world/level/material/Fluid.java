// Stand-in for Minecraft's Fluid: only what Grim Storage calls.
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public abstract class Fluid {
    /** The filled bucket of each fluid, recorded by BucketItem. */
    public static final Map<Fluid, Item> BUCKETS = new HashMap<>();

    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() { return defaultState; }

    public abstract boolean isSource(FluidState state);

    public Item getBucket() { return BUCKETS.getOrDefault(this, Items.AIR); }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.FLUID.getKey(this)); }
}
