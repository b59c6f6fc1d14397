/*
 * Checks GuideData.parse on one chapter with three pages: plain string text, a list of lines with
 * items and a recipe, and a page with only a title.
 */
package com.zaltevio.grimstorage.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class GuideDataTest {
    /** The guide's parsing: text as one string, a list of lines or none; icon, items and recipe optional. */
    @Test
    void parsesPagesWithOptionalParts() {
        List<GuideData.Chapter> chapters = GuideData.parse(JsonParser.parseString("""
                {"chapters": [{"title": "A", "pages": [
                  {"title": "One", "text": "Just this"},
                  {"title": "Two", "text": ["first", "second"], "items": ["minecraft:stone"], "recipe": "grimstorage:x"},
                  {"title": "Three"}]}]}""").getAsJsonObject());
        GuideData.Chapter a = chapters.get(0);
        // The JSON gives the chapter no icon, so it falls back to grimstorage:guide_book.
        assertEquals(ResourceLocation.parse("grimstorage:guide_book"), a.icon());
        // A page without items gets an empty list and a null recipe.
        assertEquals(new GuideData.Page("One", "Just this", List.of(), null), a.pages().get(0));
        GuideData.Page two = a.pages().get(1);
        // The lines of a text array are joined with "\n", so ["first", "second"] becomes
        // "first\nsecond".
        assertEquals("first\nsecond", two.text());
        assertEquals(List.of(ResourceLocation.parse("minecraft:stone")), two.items());
        assertEquals(ResourceLocation.parse("grimstorage:x"), two.recipe());
        // A page with no text gets an empty string.
        assertEquals("", a.pages().get(2).text());
        assertNull(a.pages().get(2).recipe());
    }
}
