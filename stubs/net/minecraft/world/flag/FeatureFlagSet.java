// Stand-in for Minecraft's FeatureFlagSet: the enabled feature set the level and client hand out.
package net.minecraft.world.flag;

/** No experimental features exist in the stand-in host, so every item and block is enabled. */
public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
