package com.zaltevio.grimstorage.guide;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * The guide book's contents, as read from {@code guide/<language>.json}:
 * {@code {"chapters": [{"title", "icon", "pages": [{"title", "text", "items": [...], "recipe"}]}]}}.
 * A page's text is one string or a list of lines; its items and recipe may be left out, and so may a
 * chapter's icon (the guide book).
 */
public final class GuideData {

    private GuideData() {}

    public record Chapter(String title, ResourceLocation icon, List<Page> pages) {}

    /** One topic: prose, the items it talks about and the id of one recipe to illustrate, or null. */
    public record Page(String title, String text, List<ResourceLocation> items, @Nullable ResourceLocation recipe) {}

    public static List<Chapter> parse(JsonObject root) {
        List<Chapter> chapters = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            List<Page> pages = new ArrayList<>();
            for (JsonElement p : c.getAsJsonArray("pages")) pages.add(page(p.getAsJsonObject()));
            ResourceLocation icon = ResourceLocation.parse(c.has("icon") ? c.get("icon").getAsString()
                    : "grimstorage:guide_book");
            chapters.add(new Chapter(c.get("title").getAsString(), icon, List.copyOf(pages)));
        }
        return List.copyOf(chapters);
    }

    private static Page page(JsonObject p) {
        List<String> lines = new ArrayList<>();
        JsonElement text = p.get("text");
        if (text != null && text.isJsonArray()) text.getAsJsonArray().forEach(l -> lines.add(l.getAsString()));
        else if (text != null) lines.add(text.getAsString());
        List<ResourceLocation> items = new ArrayList<>();
        if (p.has("items")) p.getAsJsonArray("items").forEach(i -> items.add(ResourceLocation.parse(i.getAsString())));
        ResourceLocation recipe = p.has("recipe") ? ResourceLocation.parse(p.get("recipe").getAsString()) : null;
        return new Page(p.get("title").getAsString(), String.join("\n", lines), List.copyOf(items), recipe);
    }
}
