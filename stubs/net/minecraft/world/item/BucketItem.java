// Stand-in for Minecraft's BucketItem: only what Grim Storage calls.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A bucket holding a fluid (or none, for the empty bucket). */
public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
        if (content != Fluids.EMPTY) Fluid.BUCKETS.put(content, this);
    }
}
