/*
 * Stores settings as a tree of nested maps and reads it by key path. leaf walks the path through
 * the nested maps, and get wraps it with a fallback value. merge flattens a subtree into dotted
 * keys or regroups it under them. join combines get and merge and memoizes the flattened map for
 * each path in cache.
 */
package com.midanor.commons.utils.env;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.StringUtils;

@ConfigurationProperties
public class GenericSetting extends HashMap<String, Object> {
    public GenericSetting(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public GenericSetting(int initialCapacity) {
        super(initialCapacity);
    }

    public GenericSetting() {
    }

    public GenericSetting(Map<? extends String, ?> m) {
        super(m);
    }
    
    /**
     * Filled only by join and never cleared, so later changes to the settings are not seen for a
     * path that was already joined.
     */
    public final Map<String, Object> cache = new HashMap<>();

    /**
     * 为了获取某个最终属性的叶节点，特置于此。
     *
     * @param clue 属性路径
     * @param <T>  属性值类型
     * @return （类型泛型）属性值，默认为Map类型
     */
    <T> T leaf(String... clue) {
        Map<String, Object> result = this;
        // With no path the whole map is returned. Example: clue ("a","b") on {a:{b:1}} reads the
        // map under a and returns 1; a missing intermediate key returns null.
        if (null != clue && clue.length > 0) {
            int last = clue.length - 1;
            for (int i = 0; i <= last; i++) {
                if (null == result) {
                    return null;
                }
                if (i == last) {
                    return (T) result.get(clue[last]);
                } else {
                    // An intermediate value that is not a Map throws ClassCastException here, and
                    // get turns that into its fallback.
                    result = (Map<String, Object>) result.get(clue[i]);
                }
            }
            return null;
        } else {
            return (T) result;
        }
    }

    /**
     * 获取标识目标的属性节点
     *
     * @param mission 替代属性
     * @param clue    属性路径
     * @param <T>     属性值
     * @return 属性值
     */
    public final <T> T get(T mission, String... clue) {
        try {
            T result = leaf(clue);
            // A stored null and a missing key both yield mission.
            return null == result ? mission : result;
        } catch (Throwable e) {
            return mission;
        }
    }

    /**
     * 合并可选的属性键
     *
     * @param prefix       键前缀
     * @param from         源属性
     * @param to           被合并的属性
     * @param onlyKeyValue 为 true 时只输出以点分隔的扁平键值对
     * @return 合并属性之后的新属性集
     */
    public final Map<String, Object> merge(String prefix, Map<String, Object> from, Map<String, Object> to, boolean onlyKeyValue) {
        if (null != from && from.size() > 0) {
            if (null == to) {
                to = new HashMap<>();
            }
            // 无前缀时直接写入 to，否则先收集到新的子 Map
            Map<String, Object> leaves = null == prefix ? to : new HashMap<>();
            Iterator<String> it = from.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object value = from.get(key);
                // which merge with prefix
                String finalKey = null == prefix ? key : prefix + "." + key;
                if (value instanceof Map) {
                    this.merge(finalKey, (Map<String, Object>) value, to, onlyKeyValue);
                } else {
                    if (onlyKeyValue) {
                        to.put(finalKey, value);
                    } else {
                        leaves.put(key, value);
                    }
                }
            }
            // A prefix whose map holds only nested maps adds no key of its own.
            if (null != prefix) {
                if (leaves.size() > 0) {
                    to.put(prefix, leaves);
                }
            }
            return to;
        }
        // A null or empty from returns an immutable empty map, not the caller's to.
        return Collections.emptyMap();
    }

    /**
     * 构造并缓存每个属性
     *
     * @param clue 属性路径
     * @return 最终属性
     */
    public final Map<String, Object> join(String... clue) {
        // 没有属性路径时以""为缓存键
        String prefix = null == clue? "" : StringUtils.arrayToDelimitedString(clue, ".");
        // Keys are the path joined by dots, so ("a","b") is cached under "a.b" and a null path
        // uses "". Null results are cached too, so a missing path is looked up only once.
        if (cache.containsKey(prefix)) {
            return (Map<String, Object>) cache.get(prefix);
        }
        // The path must end at a Map or be absent, because any other leaf fails the assignment to
        // Map.
        Map<String, Object> result = get(null, clue);
        // 原有的属性树上没有该属性
        if (null == result) {
            cache.put(prefix, result);
        } else {
            // 展开为以点分隔的键值对
            Map<String, Object> merged = merge(null, result, null, true);
            // Stored flattened; for example join("a") on {a:{b:{c:1}}} caches {b.c:1}.
            cache.put(prefix, merged);
        }
        return (Map<String, Object>) cache.get(prefix);
    }
}
