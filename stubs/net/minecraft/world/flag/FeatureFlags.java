// Stand-in for Minecraft's FeatureFlags: only what Grim Storage and the host stand-ins call.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
