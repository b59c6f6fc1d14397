// Stand-in for Minecraft's SimpleSoundInstance: only what Grim Storage calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only sound, pitch and volume, while Minecraft's also holds a sound source and position.
 */
public record SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }
}
