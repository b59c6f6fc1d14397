// Stand-in for FML's FMLPaths: only what Grim Storage calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** GAMEDIR is the system property {@code standin.gameDir}, else {@code run/} under the working directory. */
public enum FMLPaths {
    GAMEDIR;

    public Path get() {
        return Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize();
    }
}
