// Stand-in for Minecraft's GameProfileCache: only what Grim Storage calls.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import com.mojang.authlib.GameProfile;

/** Profiles of every player who joined, by name (case-insensitive). */
public class GameProfileCache {
    private final Map<String, GameProfile> byName = new HashMap<>();

    public void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
