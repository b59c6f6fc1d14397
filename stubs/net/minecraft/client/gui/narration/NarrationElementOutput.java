// Stand-in for Minecraft's NarrationElementOutput: only what Grim Storage calls (nothing is narrated).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
