// Stand-in for NeoForge's KeyConflictContext: only what Grim Storage calls.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext { IN_GAME }
