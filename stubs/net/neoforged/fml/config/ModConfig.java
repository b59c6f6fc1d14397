// Stand-in for FML's ModConfig: only what Grim Storage calls.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/** A config spec registered by a mod, with its type. */
public record ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }}
