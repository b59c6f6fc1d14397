// Stand-in for Minecraft's NoteBlockInstrument: only what Grim Storage calls.
package net.minecraft.world.level.block.state.properties;

public enum NoteBlockInstrument {
    HARP, BASEDRUM, CHIME, COW_BELL
}
