/*
 * Resolves the selected client language to a grimstorage resource, parses it through GuideData
 * into chapters, and turns any missing or unreadable file into an empty list so load can retry
 * with English.
 */
package com.zaltevio.grimstorage.client.guide;

import com.google.gson.JsonParser;
import com.zaltevio.grimstorage.GrimStorage;
import com.zaltevio.grimstorage.guide.GuideData;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Loads the guide book for the current language from
 * `guide/&lt;language&gt;.json`; a language with no file of its own falls back
 * to English.
 */
public final class GuideBook {

    private GuideBook() {
    }

    public static List<GuideData.Chapter> load() {
        String lang = Minecraft.getInstance().getLanguageManager().getSelected();
        List<GuideData.Chapter> chapters = read(lang);
        // An empty result, whether the file is missing, malformed or simply has no chapters,
        // triggers the fallback; skipping it for en_us avoids reading the same file twice.
        if (chapters.isEmpty() && !"en_us".equals(lang)) {
            chapters = read("en_us");
        }
        return chapters;
    }

    private static List<GuideData.Chapter> read(String lang) {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath("grimstorage", "guide/" + lang + ".json");
        Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(file);
        if (res.isEmpty()) {
            return List.of();
        }
        // Any failure, including a top-level value that is not a JSON object, is logged and yields
        // an empty list rather than propagating.
        try (Reader reader = new InputStreamReader(res.get().open(), StandardCharsets.UTF_8)) {
            return GuideData.parse(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            GrimStorage.LOGGER.error("Could not read the guide book from {}", file, e);
            return List.of();
        }
    }
}
