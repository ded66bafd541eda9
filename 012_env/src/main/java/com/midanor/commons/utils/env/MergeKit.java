/*
 * Merges one nested map into another in place and reports each changed key, by its dotted path,
 * through a MergeCallback.
 */
package com.midanor.commons.utils.env;

import java.util.Iterator;
import java.util.Map;

public class MergeKit {

    private static final String s0 = "";

    private static final String dot = ".";

    public static boolean equal(Object source, Object target) {
        // Null-safe equality: two nulls are equal, while a null and a non-null are not.
        if (null == source && null == target) {
            return true;
        } else if ((null != source && null != target) && source.equals(target)) {
            return true;
        } else {
            return false;
        }
    }

    public static final String dotJoin(String first, Object second) {
        // A null first gives just the key, so (null,"a") gives "a" and ("a","b") gives "a.b".
        return null == first ? second.toString() : (first + dot + second.toString());
    }

    /**
     * 将 target 深度合并进 source，每处变化通过 callback 通知。
     *
     * @param selector 当前属性名
     * @param source   当前属性集，更新后的结果
     * @param target   更新属性集
     * @param callback 变化回调，其返回值作为合并后的值
     */
    public static Map merge(String selector, Map source, Map target, MergeCallback callback) {
        // When exactly one side is null, the callback alone decides the result.
        if (null == source && null == target) {
            return source;
        } else if ((null == source && null != target) || (null != source && null == target)) {
            return (Map) callback.callback(selector, source, target);
        }
        // 属性键值对形式
        Iterator it = source.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            // 链点式属性
            String sel = dotJoin(selector, key);
            // 更新前属性值
            Object was = source.get(key);
            // 更新后属性值
            Object is = target.get(key);
            // Equal values are left alone. Example: source {a:1,b:{c:2}} with target {b:{c:3},d:4}
            // calls back for a with (1,null) and drops a, recurses to b.c with (2,3), then adds d
            // with (null,4), giving {b:{c:3},d:4}.
            if (!equal(was, is)) {
                if ((was instanceof Map) && is instanceof Map) {
                    Object after = merge(sel, (Map) was, (Map) is, callback);
                    source.put(key, after);
                } else {
                    Object after = callback.callback(sel, was, is);
                    // key removed in the update
                    if (null == is) {
                        // try delete a key in iterator
                        it.remove();
                    } else {
                        source.put(key, after);
                    }
                }
            }
            // 从新属性删除共同部分，保留全部新属性，其变更由以上过程完成。
            target.remove(key);
        }
        // 剩余的为新增属性
        it = target.keySet().iterator();
        // target is changed too: keys shared with source were removed from it above, so only keys
        // new to source remain here.
        while (it.hasNext()) {
            Object key = it.next();
            String sel = dotJoin(selector, key);
            Object after = callback.callback(sel, null, target.get(key));
            source.put(key, after);
        }
        return source;
    }
}
