// Stand-in for Minecraft's HolderLookup: only its Provider (the registries handed to load/save code).
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries while loading and saving; the stand-in's registries are the built-in ones. */
    interface Provider {
    }
}
