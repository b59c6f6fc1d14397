// Stand-in for Minecraft's SoundManager: only what Grim Storage calls; nothing is heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {
    }
}
