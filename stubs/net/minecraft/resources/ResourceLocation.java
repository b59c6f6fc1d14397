// Stand-in for Minecraft's ResourceLocation: a namespaced id such as "grimstorage:controller".
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import javax.annotation.Nullable;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        // Throws IllegalArgumentException here, where Minecraft throws its
        // ResourceLocationException, which is not an IllegalArgumentException, so a catch written
        // for one type misses the other.
        if (!valid(namespace, "_-.") || !valid(path, "_-./")) throw new IllegalArgumentException("Bad id: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean valid(String s, String extra) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0)) return false;
        }
        return true;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }

    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation("minecraft", path); }

    /** "ns:path" or "path" (minecraft); throws on a bad id. */
    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? withDefaultNamespace(id) : new ResourceLocation(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
    }

    public static @Nullable ResourceLocation tryParse(String id) {
        try { return parse(id); }
        catch (IllegalArgumentException e) { return null; }
    }

    private static DataResult<ResourceLocation> read(String id) {
        ResourceLocation rl = tryParse(id);
        return rl != null ? DataResult.success(rl) : DataResult.error(() -> "Bad id: " + id);
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }

    @Override public int hashCode() { return namespace.hashCode() * 31 + path.hashCode(); }

    @Override public String toString() { return namespace + ":" + path; }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
