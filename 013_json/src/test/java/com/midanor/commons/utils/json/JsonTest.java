/*
 * Tests the Json utility. Seven source kinds are read into class, TypeReference and JavaType
 * targets, and broken input or an invalid target is expected to give null. The tests also check
 * that inputs are not retained after a read, and cover writing, pretty printing, JSONP, bean and
 * map conversion, and in-place updates. Last come JsonInThere, which merges the JSON under its
 * reserved key into itself, and the MethodCacheLoader method cache.
 */
package com.midanor.commons.utils.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class JsonTest {
    public static class Item {
        public String name;
        /**
         * Written through the converter, so id 1 is emitted as the JSON string "1", while numeric
         * input still reads into a Long.
         */
        @JsonSerialize(converter = LongJacksonConverter.class)
        public Long id;
    }

    /**
     * Has only name, so converting a map that also holds x shows conversion tolerating extra keys.
     */
    public static class Named {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private static final String TEXT = "{\"name\":\"a\",\"id\":1}";

    @Test
    public void everySourceKindReadsIntoEveryTargetKind() throws Exception {
        byte[] bytes = TEXT.getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("json", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        // Every entry carries the same TEXT, so each source kind must give name a.
        Object[] sources = {TEXT, bytes, new ByteArrayInputStream(bytes), new StringReader(TEXT), file,
                file.toURI().toURL(), Json.mapper.getFactory().createParser(TEXT)};
        for (Object source : sources) {
            assertEquals("a", Json.<Item>from(source, Item.class).name);
        }
        assertEquals("a", Json.<Map<String, Object>>from(TEXT, new TypeReference<Map<String, Object>>() {}).get("name"));
        List<Item> items = Json.from("[" + TEXT + "]", Json.mapper.getTypeFactory().constructCollectionType(List.class, Item.class));
        assertEquals(Long.valueOf(1), items.get(0).id);
        assertEquals("a", Json.<Item>from(Json.mapper.getFactory().createParser(TEXT),
                Json.mapper.getTypeFactory().constructType(Item.class)).name);

        // Malformed JSON and a target that is not a type both give null instead of an exception.
        assertNull(Json.from("{broken", Item.class));
        assertNull(Json.from(TEXT, "not a type"));
        // The mapper from new Json(null) rejects the unknown key and returns null;
        // JSON_NON_EMPTY_MAPPER ignores it and still reads name.
        assertNull(new Json(null).fromJson("{\"unknown\":1}", Item.class));
        assertEquals("a", Json.JSON_NON_EMPTY_MAPPER.<Item>fromJson("{\"name\":\"a\",\"unknown\":1}", Item.class).name);
    }

    @Test
    public void readInputsAndTargetsAreNotKept() throws Exception {
        // A new String rather than the literal, because the class's constant pool keeps the
        // literal reachable and its weak reference would never clear.
        String text = new String(TEXT);
        TypeReference<Item> target = new TypeReference<Item>() {};
        assertEquals("a", Json.<Item>from(text, target).name);
        WeakReference<Object> input = new WeakReference<>(text), type = new WeakReference<>(target);
        text = null;
        target = null;
        // System.gc is only a request, so it retries up to 50 times, about one second with 20 ms
        // sleeps, until both references clear.
        for (int i = 0; i < 50 && (null != input.get() || null != type.get()); i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(input.get());
        assertNull(type.get());
    }

    @Test
    public void writesConvertsAndUpdates() throws Exception {
        Item item = Json.from(TEXT, Item.class);
        // With NONE as second argument the result is a String; the one-argument form gives the
        // UTF-8 bytes of that same text.
        assertEquals("{\"name\":\"a\",\"id\":\"1\"}", Json.of(item, Json.NONE));
        assertArrayEquals(Json.of(item, Json.NONE).getBytes(StandardCharsets.UTF_8), Json.of(item));
        // The non-empty mapper leaves out the null id.
        assertEquals("{\"name\":\"a\"}", Json.JSON_NON_EMPTY_MAPPER.toJson(Json.from("{\"name\":\"a\"}", Item.class)));
        assertEquals("f({\"name\":\"a\",\"id\":\"1\"})", new Json(null).toJsonP("f", item));
        // For an Object with no properties, toJson is expected to return NONE.
        assertEquals(Json.NONE, new Json(null).toJson(new Object()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Json.write(Arrays.asList(1, 2), out);
        assertEquals("[1,2]", out.toString("UTF-8"));
        out = new ByteArrayOutputStream();
        Json.pretty(Arrays.asList(1), out);
        // Pretty output puts spaces inside the brackets: [ 1 ].
        assertEquals("[ 1 ]", out.toString("UTF-8"));

        assertEquals("a", Json.convert(item, Map.class).get("name"));
        assertEquals("a", Json.convert(Json.from("{\"name\":\"a\",\"x\":1}", Map.class), Named.class).getName());
        Named named = new Named();
        Json.convert(Json.convert(item, Named.class), named);
        assertEquals("a", named.getName());
        Json json = new Json(null);
        // Overwrites fields on the given instance and returns it; malformed input returns null
        // instead.
        assertSame(named, json.update("{\"name\":\"b\"}", named));
        assertEquals("b", named.getName());
        assertNull(json.update("{", named));
        // Appends a "key":value pair, quoting a String value but not a number.
        assertEquals("\"k\":\"v\"", Json.e(new StringBuffer(), "k", "v").toString());
        assertEquals("\"k\":1", Json.e(new StringBuffer(), "k", (Object) 1).toString());
    }

    @Test
    public void jsonInThereMergesTheReservedKey() {
        JsonInThere there = new JsonInThere();
        there.put("x", 1);
        // The string under the reserved key is parsed and merged: x 1 is overridden by 3 and a is
        // added as 2.
        there.put(JsonInThere.json, "{\"a\":2,\"x\":3}");
        assertEquals(3, there.get("x"));
        assertEquals(2, there.get("a"));
        assertEquals("raw", new JsonInThere("raw").get(JsonInThere.json));
        JsonInThere other = new JsonInThere();
        other.put("x", 1);
        assertNotEquals(there, other);
        assertEquals("{x=1}", other.toString());
        // The cache maps a class to its methods by name.
        assertEquals(Named.class, MethodCacheLoader.cache().getUnchecked(Named.class).get("getName").getDeclaringClass());
    }
}
