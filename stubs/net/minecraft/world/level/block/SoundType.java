// Stand-in for Minecraft's SoundType: only what Grim Storage calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

/** A block's sounds; nothing plays here. */
public class SoundType {
    public static final SoundType METAL = new SoundType(1.0F, 1.5F, null, null, null, null, null);
    public static final SoundType COPPER = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F, null, null, null, null, null);

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {}
}
