/*
 * HashMap in which putting a String under the key "_" parses that string as a JSON object and
 * merges its entries into the map, instead of storing the string. Any other key, or a non-String
 * value, is stored as usual.
 */
package com.midanor.commons.utils.json;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON bodies merged into the original object.
 */
public class JsonInThere extends HashMap<String, Object> implements Serializable {
    public static final String json = "_";

    public JsonInThere() {
    }

    public JsonInThere(String json) {
        // super.put bypasses the parsing in put. new JsonInThere("{\"a\":1}") stores the raw text
        // under "_", whereas put("_", "{\"a\":1}") adds a=1.
        super.put(JsonInThere.json, json);
    }

    @Override
    public Object put(String key, Object value) {
        Object o = this.get(key);

        if (JsonInThere.json.equals(key) && value instanceof String) {
            // The parsed entries overwrite existing keys with the same names. The "_" entry itself
            // is left unchanged.
            putAll((Map) Json.from(value, HashMap.class));
        } else {
            return super.put(key, value);
        }
        // Returns the previous "_" value captured above, in keeping with the Map.put contract.
        return o;
    }
}
