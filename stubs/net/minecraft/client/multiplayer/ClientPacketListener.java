// Stand-in for Minecraft's ClientPacketListener: only what Grim Storage calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public class ClientPacketListener {
    public FeatureFlagSet enabledFeatures() {
        return FeatureFlags.DEFAULT_FLAGS;
    }
}
