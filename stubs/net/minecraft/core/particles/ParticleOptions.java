// Stand-in for Minecraft's ParticleOptions: a particle kind (particles draw nothing here).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
