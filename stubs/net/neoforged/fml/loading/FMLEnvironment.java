// Stand-in for FML's FMLEnvironment: only what Grim Storage calls.
package net.neoforged.fml.loading;

/** The stand-in host always runs the client and an integrated server in one process. */
public final class FMLEnvironment {
    public enum Dist {
        CLIENT, DEDICATED_SERVER;

        public boolean isClient() { return this == CLIENT; }
    }

    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
