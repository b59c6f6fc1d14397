// Stand-in for Minecraft's ResourceManager: only what Grim Storage and the host call.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** Resources by id: {@code <root>/<namespace>/<path>} on the classpath. */
public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** Every resource under {@code <namespace>/<path>/} (any namespace) whose id passes the filter. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** The classpath's {@code assets} (client) or {@code data} (server) tree. */
    static ResourceManager classpath(String root) {
        // Minecraft reads resources from the loaded packs, with the top pack winning; this stub
        // reads the class loader instead, so getResource returns the first classpath entry that
        // holds the id.
        ClassLoader loader = ResourceManager.class.getClassLoader();
        return new ResourceManager() {
            @Override
            public Optional<Resource> getResource(ResourceLocation id) {
                URL url = loader.getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
                return Optional.ofNullable(url).map(Resource::new);
            }

            @Override
            public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new TreeMap<>();
                try {
                    for (Enumeration<URL> e = loader.getResources(root); e.hasMoreElements(); ) {
                        URL base = e.nextElement();
                        if (base.getProtocol().equals("file")) {
                            Path dir = Path.of(base.toURI());
                            try (Stream<Path> files = Files.walk(dir)) {
                                files.filter(Files::isRegularFile).forEach(f -> add(out, dir.relativize(f).toString()
                                        .replace('\\', '/'), path, filter));
                            }
                        } else if (base.openConnection() instanceof JarURLConnection jar) {
                            try (JarFile file = jar.getJarFile()) {
                                file.stream().filter(j -> !j.isDirectory() && j.getName().startsWith(root + "/"))
                                        .forEach(j -> add(out, j.getName().substring(root.length() + 1), path, filter));
                            }
                        }
                    }
                } catch (IOException | URISyntaxException ex) {
                    throw new UncheckedIOException(new IOException(ex));
                }
                return out;
            }

            private void add(Map<ResourceLocation, Resource> out, String rel, String path, Predicate<ResourceLocation> filter) {
                int slash = rel.indexOf('/');
                if (slash < 0 || !rel.startsWith(path + "/", slash + 1)) return;
                ResourceLocation id = ResourceLocation.tryParse(rel.substring(0, slash) + ":" + rel.substring(slash + 1));
                // Because getResource looks the id up again, a file found under one classpath root
                // can yield the copy from an earlier root.
                if (id != null && filter.test(id)) getResource(id).ifPresent(r -> out.putIfAbsent(id, r));
            }
        };
    }
}
