package com.mivario.android.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * Shared Gson instances and conversions between Gson and org.json values.
 */
public class GsonHelper {
    /**
     * The date format the server sends, e.g. "2024-05-01T12:30:00+08:00".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private static final Gson sGson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    private static final Gson sCleanGson = new Gson();

    public static Gson getGson() {
        return sGson;
    }

    /**
     * A Gson without the server's settings, for answers of other services.
     */
    public static Gson getCleanGson() {
        return sCleanGson;
    }

    /**
     * Maps the member key of jo to cls; null when jo or the member is missing or null.
     */
    public static <T> T access(JsonObject jo, Class<T> cls, String key) {
        if (jo == null || jo.get(key) == null || jo.get(key).isJsonNull()) {
            return null;
        }
        return sGson.fromJson(jo.get(key), cls);
    }

    /**
     * ("a", 1, "b", user) gives {"a":1,"b":{...}}.
     */
    public static JsonObject argsToJsonObject(Object... keyValuePairs) {
        JsonObject jo = new JsonObject();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            jo.add(String.valueOf(keyValuePairs[i]), objectToJsonElement(keyValuePairs[i + 1]));
        }
        return jo;
    }

    public static JsonObject JSONObjectToJsonObject(JSONObject jo) {
        return jo == null ? null : new JsonParser().parse(jo.toString()).getAsJsonObject();
    }

    public static JsonElement objectToJsonElement(Object o) {
        return sGson.toJsonTree(o);
    }
}
