// Stand-in for Minecraft's GsonHelper: typed reads of JSON members.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {}

    public static JsonArray getAsJsonArray(JsonObject o, String name) {
        if (o.get(name) instanceof JsonArray a) return a;
        throw new JsonSyntaxException("Expected " + name + " to be a JSON array");
    }
}
