// Stand-in for Minecraft's RegistryAccess: the registries of a running game.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The built-in registries (what the stand-in server and levels hand out). */
    RegistryAccess BUILTIN = new RegistryAccess() {};
}
