// Stand-in for Minecraft's SharedConstants: the game version.
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {}

    /**
     * Fixed here; Minecraft reports the running game's version.
     */
    public static Version getCurrentVersion() { return new Version("1.21.1"); }

    public record Version(String getName) {
    }
}
