// Stand-in for DataFixerUpper's JsonOps: JSON (Gson) through the stand-in codecs.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DataFixerUpper's JsonOps builds and reads JsonElements through a DynamicOps method for each kind
 * of value (createString, createMap, getMapValues and so on). This one converts a whole tree of
 * plain Java data in one call.
 */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override
    public JsonElement create(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement j) return j;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        JsonArray a = new JsonArray();
        if (v instanceof int[] ints) { for (int i : ints) a.add(i); return a; }
        if (v instanceof List<?> list) { for (Object o : list) a.add(create(o)); return a; }
        if (v instanceof Map<?, ?> map) {
            JsonObject o = new JsonObject();
            map.forEach((k, x) -> o.add((String) k, create(x)));
            return o;
        }
        throw new IllegalArgumentException("Not plain data: " + v.getClass());
    }

    @Override
    public Object read(JsonElement j) {
        if (j == null || j.isJsonNull()) return null;
        if (j instanceof JsonObject o) {
            Map<String, Object> m = new LinkedHashMap<>();
            o.entrySet().forEach(e -> m.put(e.getKey(), read(e.getValue())));
            return m;
        }
        if (j instanceof JsonArray a) {
            List<Object> l = new ArrayList<>();
            a.forEach(e -> l.add(read(e)));
            return l;
        }
        JsonPrimitive p = j.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
    }
}
