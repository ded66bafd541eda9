package com.midanor.commons.lang;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * 支持链式调用的 HashMap, 修改类方法返回当前实例
 */
public class HashMap<K,V> extends java.util.HashMap<K,V> {

    //---------- 构造器 ----------//
    public static <K,V> HashMap<K,V> of(K key, V value){
        // Creates a map with one entry; chain insert to add more.
        return new HashMap<K,V>().insert(key, value);
    }

    //---------- 插入类 ----------//
    public HashMap<K,V> insert(K key, V value){
        // An existing key keeps its position but its value is overwritten; the previous value is
        // dropped.
        super.put(key, value);
        return this;
    }
    public HashMap<K,V> insert(Map<? extends K,? extends V> m){
        super.putAll(m);
        return this;
    }

    //---------- 删除类 ----------//

    /**
     * 删除指定 key 的元素
     * @param key 目标 key 值
     * @return this
     */
    public HashMap<K,V> delete(Object key){
        super.remove(key);
        return this;
    }

    /**
     * 删除指定 key 并且指定 value 值的元素
     * @param key 目标 key 值
     * @param value 目标key 值所关联的 value
     * @return this
     */
    public HashMap<K,V> delete(Object key, Object value){
        // Removes the entry only if the key is currently mapped to a value equal to value.
        super.remove(key,value);
        return this;
    }

    //---------- 修改类 ----------//

    /**
     * 修改指定 key 的 旧值 为 新值
     * @param key 目标 key 值
     * @param oldValue 旧值
     * @param newValue 新值
     * @return this
     */
    public HashMap<K,V> update(K key, V oldValue, V newValue){
        // Replaces only when the current value equals oldValue; otherwise, or when the key is
        // absent, the map is unchanged.
        super.replace(key, oldValue, newValue);
        return this;
    }

    /**
     * 修改指定 key 的关联 value 为新值
     * @param key 目标 key 值
     * @param value 新值
     * @return this
     */
    public HashMap<K,V> update(K key, V value){
        // Only replaces an existing mapping, including one to null; an absent key is not added.
        super.replace(key, value);
        return this;
    }
    /**
     * 对所有元素执行指定的逻辑, 并用返回值覆盖元素
     * @param function 对每个元素执行的函数
     * @return this
     */
    public HashMap<K,V> update(BiFunction<? super K, ? super V, ? extends V> function){
        super.replaceAll(function);
        return this;
    }

    //---------- 重新计算类 ----------//

    /**
     * 如果指定 key 不存在关联的值, 则通过映射函数计算并放入集合
     * @param key 目标 key 值
     * @param mappingFunction 基于 key 值生成新 value 值的映射函数
     * @return this
     */
    public HashMap<K,V> processIfAbsent(K key, Function<? super K,? extends V> mappingFunction){
        // Also runs when the key maps to null; a null result stores nothing. The function must not
        // modify this map.
        super.computeIfAbsent(key, mappingFunction);
        return this;
    }

    /**
     * 通过指定的映射函数计算结果, 覆盖key对应的旧value值
     * 如果映射结果为null, 则从Map集合中删除指定的key元素
     * @param key 目标 key 值
     * @param remappingFunction 基于 key 和旧 value 值的 重新映射函数
     * @return this
     */
    public HashMap<K,V> processIfPresent(K key, BiFunction<? super K,? super V,? extends V> remappingFunction){
        // Runs only when the key maps to a non-null value.
        super.computeIfPresent(key, remappingFunction);
        return this;
    }

    /**
     * 执行指定函数用计算结果更新指定 key 的元素
     * 如果该值为null, 则从集合中删除指定的元素
     * @param key 目标 key 值
     * @param remappingFunction 基于 key 和旧 value 值计算新 value 值的映射函数
     * @return this
     */
    public HashMap<K,V> process(K key, BiFunction<? super K,? super V,? extends V> remappingFunction){
        super.compute(key, remappingFunction);
        return this;
    }

    /**
     * 合并参数对应的key值的value与该函数的计算结果, 并覆盖key对应的value值
     * 如果计算结果为null, 则从集合中删除该key元素
     * @param key 目标 key 值
     * @param value 新 值
     * @param remappingFunction 基于旧 value 值和新 value 值计算合并结果的映射函数
     * @return this
     */
    public HashMap<K,V> combine(K key, V value, BiFunction<? super V,? super V,? extends V> remappingFunction){
        // An absent or null-valued key simply receives value; a null value argument throws
        // NullPointerException.
        super.merge(key, value, remappingFunction);
        return this;
    }

    //---------- 遍历类 ----------//

    /**
     * 遍历集合中所有元素
     * @param action the action to be performed for each entry
     * @return this
     */
    public HashMap<K,V> foreach(BiConsumer<? super K, ? super V> action){
        // HashMap gives no ordering, so entries are visited in no guaranteed order.
        super.forEach(action);
        return this;
    }

    /**
     * clear the contained values
     * @return HashMap
     */
    public HashMap<K,V> delete(){
        super.clear();
        return this;
    }

}
