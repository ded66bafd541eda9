/*
 * Wraps Jackson's ObjectMapper for turning objects into JSON strings, bytes or streams and reading
 * them back, with four statically configured mappers shared across the program. An instance binds
 * one mapper and delegates to the static helpers, which accept a null mapper and fall back to the
 * default one. The static from method first classifies the source and the target through two
 * weak-keyed caches, then dispatches to the matching readValue overload. Read failures are logged
 * and yield null; write failures yield a caller-given default string or an empty byte array.
 */
package com.midanor.commons.utils.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.ResolvedType;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.JSONPObject;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.DateFormat;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Json {
    private static final Logger log = LoggerFactory.getLogger(Json.class);

    /**
     * Like the two below, this field is assigned only in the static block. It omits null and empty
     * values when writing and ignores unknown properties when reading.
     */
    public static ObjectMapper nonEmpty;
    /**
     * Omits properties equal to their default when writing and ignores unknown properties when
     * reading.
     */
    public static ObjectMapper nonDefault;
    /**
     * Includes every property when writing but skips unknown JSON properties when reading.
     * convert(Object, Class) uses it.
     */
    public static ObjectMapper ignoreUnknown;

    /**
     * Default mapper used whenever a null mapper is passed. It keeps Jackson's default of failing
     * on unknown properties.
     */
    static final ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        mapper.registerModule(new GuavaModule());
        ignoreUnknown = new ObjectMapper();
        ignoreUnknown.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        ignoreUnknown.registerModule(new GuavaModule());
        nonEmpty = new ObjectMapper();
        nonEmpty.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        nonEmpty.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        nonEmpty.registerModule(new GuavaModule());
        nonDefault = new ObjectMapper();
        nonDefault.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
        nonDefault.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        nonDefault.registerModule(new GuavaModule());

    }


    /**
     * Never null after construction, because a null constructor argument is replaced by the
     * default mapper.
     */
    final ObjectMapper om;
    /**
     * Returned by toJson when serialization fails.
     */
    public static final String NONE = "{}";

    public Json(ObjectMapper mapper) {
        // A null argument shares the static default mapper, so later configuration calls on this
        // instance also change the behavior of the static helpers.
        om = mapper == null ? Json.mapper : mapper;
    }

    @Deprecated
    public JavaType createCollectionType(java.lang.Class<?> collectionClass, Class... elementClasses) {
        // For example, (List.class, String.class) yields List<String>, which fromJson accepts as a
        // JavaType target.
        return om.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }

    /**
     * This initializer runs after the static block because it appears later in the source. If it
     * were moved above the block, nonEmpty would still be null and the instance would silently use
     * the default mapper.
     */
    public static Json JSON_NON_EMPTY_MAPPER = new Json(nonEmpty);

    public static Json JSON_NON_DEFAULT_MAPPER = new Json(nonDefault);

    //types of input & output
    enum Type {
        /**
         * Each constant names one source shape that from can read. UNKNOWN makes from return null.
         */
        READER, INPUTSTREAM, STRING, BYTES, PARSER, FILE, URL, UNKNOWN
    }

    /**
     * Classifies the source object for the overload switch in from. Keys are held weakly, so an
     * input is dropped once the caller lets it go. A null value makes getUnchecked throw
     * NullPointerException before any parsing.
     */
    static final LoadingCache<Object, Type> types = CacheBuilder.newBuilder().weakKeys()
            .build(new TypeCacheLoader());

    /**
     * Source objects of any other class map to UNKNOWN rather than failing.
     */
    static class TypeCacheLoader extends CacheLoader<Object, Type> {
        @Override
        public Type load(Object key) throws Exception {
            if (key instanceof String) {
                return Type.STRING;
            } else if (key instanceof InputStream) {
                return Type.INPUTSTREAM;
            } else if (key instanceof Reader) {
                return Type.READER;
            } else if (key instanceof byte[]) {
                return Type.BYTES;
            } else if (key instanceof JsonParser) {
                return Type.PARSER;
            } else if (key instanceof File) {
                return Type.FILE;
            } else if (key instanceof URL) {
                return Type.URL;
            } else {
                return Type.UNKNOWN;
            }
        }
    }

    enum Target {
        CLASS, REFERENCE, TYPE, RESOLVED, UNKNOWN
    }

    /**
     * With weak keys, Guava compares keys by identity. Two equal but distinct target objects
     * therefore each get their own entry.
     */
    static final LoadingCache<Object, Target> targets = CacheBuilder.newBuilder().weakKeys()
            .build(new TargetCacheLoader());

    static class TargetCacheLoader extends CacheLoader<Object, Target> {
        @Override
        public Target load(Object key) throws Exception {
            if (key instanceof Class) {
                return Target.CLASS;
            } else if (key instanceof TypeReference) {
                return Target.REFERENCE;
            } else if (key instanceof JavaType) {
                return Target.TYPE;
            } else if (key instanceof ResolvedType) {
                return Target.RESOLVED;
            } else {
                return Target.UNKNOWN;
            }
        }
    }


    public <T> String toJson(T o) {
        // On failure the result is "{}", not an exception.
        return this.of(om, o, NONE);
    }

    public <T> T fromJson(Object value, Object type) {
        // Returns null on a read failure, on an unsupported source or target, and for the JSON
        // literal null.
        return from(om, value, type);
    }

    /**
     * Unlike fromJson, this propagates IOException to the caller.
     */
    public JsonNode treeFromJson(String jsonString) throws IOException {
        return om.readTree(jsonString);
    }

    public Object treeToValue(JsonNode node, Class clazz) throws JsonProcessingException {
        return om.treeToValue(node, clazz);
    }

    public Object update(String jsonString, Object object) {
        try {
            // Fields present in the JSON overwrite those of the given object, and Jackson returns
            // that same instance.
            return om.readerForUpdating(object).readValue(jsonString);
        } catch (IOException e) {
            log.warn("update json string:" + jsonString + " to object:" + object + " error.", e);
            return null;
        }
    }

    public String toJsonP(String functionName, Object object) {
        // Jackson writes a JSONPObject as a function call: with name "cb" and a map {a=1}, the
        // output is cb({"a":1}).
        return toJson(new JSONPObject(functionName, object));
    }

    public void enableEnumUseToString() {
        // Changes the wrapped mapper in place. When that mapper is one of the shared static ones,
        // every other user of it is affected.
        om.enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);
        om.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
    }

    public void setDateFormat(DateFormat format) {
        om.setDateFormat(format);
    }

    public ObjectMapper getMapper() {
        return om;
    }

    /**
     * 转换bean
     *
     * @param source
     * @param target
     *
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public static void convert(Object source, Object target)
            throws InvocationTargetException, IllegalAccessException {
        // BeanUtils takes the destination first, so target is passed before source. Properties are
        // read from source and written into target.
        BeanUtils.copyProperties(target, source);
    }

    /**
     * Serialize any Java value as a String.
     */
    public static <T> String of(ObjectMapper om, T o, String defaultvalue) {
        try {
            // A null om falls back to the default mapper.
            return null != om ? om.writeValueAsString(o) : mapper.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            log.warn("Write object to JSON string failed: {}", e);
            return defaultvalue;
        }
    }

    /**
     * Serialize any Java value as a byte[].
     */
    public static <T> byte[] of(ObjectMapper om, T o) {
        try {
            // On failure an empty array is returned, so callers cannot distinguish it from a write
            // that produced no bytes.
            return null != om ? om.writeValueAsBytes(o) : mapper.writeValueAsBytes(o);
        } catch (JsonProcessingException e) {
            log.warn("Write object to JSON bytes failed: {}", e);
            return new byte[]{};
        }
    }

    /**
     * Serialize any Java value as a String.
     */
    public static <T> String of(T o, String defaultvalue) {
        return of(mapper, o, defaultvalue);
    }

    /**
     * Serialize any Java value as a byte[].
     */
    public static <T> byte[] of(T o) {
        return of(mapper, o);
    }

    /**
     * Deserialize from a value to a Java object(s).
     */
    @SuppressWarnings("unchecked")
    public static <T> T from(ObjectMapper om, Object value, Object target) {
        // Classification happens before the try block. A null value or null target therefore
        // throws NullPointerException from the cache instead of returning null.
        ObjectMapper mapper = null != om ? om : Json.mapper;
        Type typeFrom = types.getUnchecked(value);
        Target typeTo = targets.getUnchecked(target);

        try {
            // a target not handled by a case falls through to the next case
            switch (typeFrom) {
                case INPUTSTREAM:
                    switch (typeTo) {
                        case CLASS:
                            return mapper.readValue((InputStream) value, (Class<T>) target);
                        case TYPE:
                            return mapper.readValue((InputStream) value, (JavaType) target);
                        case REFERENCE:
                            return mapper.readValue((InputStream) value, (TypeReference<T>) target);
                        default:
                            break;
                    }
                case STRING:
                    switch (typeTo) {
                        case CLASS:
                            return mapper.readValue((String) value, (Class<T>) target);
                        case TYPE:
                            return mapper.readValue((String) value, (JavaType) target);
                        case REFERENCE:
                            return mapper.readValue((String) value, (TypeReference<T>) target);
                        default:
                            break;
                    }
                case BYTES:
                    switch (typeTo) {
                        case CLASS:
                            return mapper.readValue((byte[]) value, (Class<T>) target);
                        case TYPE:
                            return mapper.readValue((byte[]) value, (JavaType) target);
                        case REFERENCE:
                            return mapper.readValue((byte[]) value, (TypeReference<T>) target);
                        default:
                            break;
                    }
                case READER:
                    switch (typeTo) {
                        case CLASS:
                            return mapper.readValue((Reader) value, (Class<T>) target);
                        case TYPE:
                            return mapper.readValue((Reader) value, (JavaType) target);
                        case REFERENCE:
                            return mapper.readValue((Reader) value, (TypeReference<T>) target);
                        default:
                            break;
                    }
                case PARSER:
                    switch (typeTo) {
                        case CLASS:
                            return mapper.readValue((JsonParser) value, (Class<T>) target);
                        case TYPE:
                            return mapper.readValue((JsonParser) value, (JavaType) target);
                        case REFERENCE:
                            return mapper.readValue((JsonParser) value, (TypeReference<T>) target);
                        case RESOLVED:
                            // Only the parser branch accepts a ResolvedType target.
                            return mapper.readValue((JsonParser) value, (ResolvedType) target);
                        default:
                            break;
                    }
                case FILE:
                    switch (typeTo) {
                        case CLASS:
                            return mapper.readValue((File) value, (Class<T>) target);
                        case TYPE:
                            return mapper.readValue((File) value, (JavaType) target);
                        case REFERENCE:
                            return mapper.readValue((File) value, (TypeReference<T>) target);
                        default:
                            break;
                    }
                case URL:
                    switch (typeTo) {
                        case CLASS:
                            return mapper.readValue((URL) value, (Class<T>) target);
                        case TYPE:
                            return mapper.readValue((URL) value, (JavaType) target);
                        case REFERENCE:
                            return mapper.readValue((URL) value, (TypeReference<T>) target);
                        default:
                            break;
                    }
                // This branch is reached for an UNKNOWN source. It is also reached for any source
                // whose target is UNKNOWN, because each inner break drops into the next outer case
                // until control arrives here.
                default:
                    return null;
            }
        } catch (IOException e) {
            // JsonProcessingException extends IOException, so malformed JSON lands here as well as
            // I/O errors.
            log.warn("Read object from value failed: {}/{}/{}", value, target, e);
            return null;
        }
    }

    public static <T> T from(Object value, Object target) {
        // Uses the default mapper, which fails on unknown properties. Such input is logged and
        // returns null.
        return from(mapper, value, target);
    }

    /**
     * Append <key,value> into String Buffer
     */
    public static StringBuffer e(StringBuffer buf, String key, String value) {
        // For example, key "a" with value "x" appends "a":"x". A null value appends "a":null.
        // Commas and braces are left to the caller.
        buf.append("\"").append(key).append("\":");
        if (null == value) {
            return buf.append("null");
        }
        return buf.append('"').append(value).append('"');
    }

    /**
     * Append <key,value> into String Buffer
     */
    public static StringBuffer e(StringBuffer buf, String key, Object value) {
        // The value's toString is appended unquoted, so 5 gives "n":5. A String argument whose
        // static type is String selects the quoting overload instead.
        buf.append("\"").append(key).append("\":");
        if (null == value) {
            return buf.append("null");
        }
        return buf.append(value.toString());
    }

    /**
     * Simple convert object to another type object
     */
    public static <T> T convert(ObjectMapper om, Object object, Class<T> type) {
        // Converts through Jackson's intermediate representation rather than through a text round
        // trip.
        return null != om ? om.convertValue(object, type) : mapper.convertValue(object, type);
    }

    /**
     * Simple convert object to another type object, don't fail with unknown properties
     */
    public static <T> T convert(Object object, Class<T> type) {
        // For example, the map {a=1, x=2} converted to a bean that has only property a yields a=1;
        // x is dropped instead of failing.
        return convert(ignoreUnknown, object, type);
    }

    /**
     * Output pretty directly
     */
    public static void pretty(ObjectMapper om, Object object, OutputStream os) throws IOException {
        ObjectWriter writer = null != om ? om.writerWithDefaultPrettyPrinter() : mapper
                .writerWithDefaultPrettyPrinter();
        // With Jackson's default settings the output stream is closed after writing, and the same
        // holds for write.
        writer.writeValue(os, object);
    }

    /**
     * Output pretty directly
     */
    public static void pretty(Object object, OutputStream os) throws IOException {
        pretty(mapper, object, os);
    }

    /**
     * Write object as byte[]/String to output stream
     */
    public static void write(ObjectMapper om, Object object, OutputStream os) throws IOException {
        if (null != om) {
            om.writeValue(os, object);
        } else {
            mapper.writeValue(os, object);
        }
    }

    /**
     * Write object as byte[]/String to output stream
     */
    public static void write(Object object, OutputStream os) throws IOException {
        write(mapper, object, os);
    }
}
