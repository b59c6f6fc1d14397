// Stand-in for Minecraft's ParticleTypes: the particles Grim Storage spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final ParticleOptions PORTAL = new ParticleOptions() {};
    public static final ParticleOptions REVERSE_PORTAL = new ParticleOptions() {};
    public static final ParticleOptions SOUL_FIRE_FLAME = new ParticleOptions() {};
}
