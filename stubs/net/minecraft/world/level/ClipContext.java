// Stand-in for Minecraft's ClipContext: only what Grim Storage calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another; Level.clip stops it at the first non-air block. */
public class ClipContext {
    private final Vec3 from, to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public enum Block {
        OUTLINE
    }

    public enum Fluid {
        NONE
    }
}
