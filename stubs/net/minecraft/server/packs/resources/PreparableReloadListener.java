// Stand-in for Minecraft's PreparableReloadListener: the host reloads at once, without executors.
package net.minecraft.server.packs.resources;

/** Something the host feeds the data files to at start (AddReloadListenerEvent). */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
