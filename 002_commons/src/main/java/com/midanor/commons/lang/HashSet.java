package com.midanor.commons.lang;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * 支持链式调用的 HashSet, 修改类方法返回当前实例
 */
public class HashSet<E> extends java.util.HashSet<E>{

    /**
     * 提供元素构造一个集合
     * @param collection 初始化元素
     * @return HashSet
     */
    public static <E> HashSet<E> of(Collection<E> collection) {
        HashSet<E> set = new HashSet<>();
        // A null collection throws NullPointerException, unlike of(E...), which returns an empty
        // set; duplicates collapse to one.
        set.addAll(collection);
        return set;
    }

    /**
     * 提供元素构造一个集合
     * @param elements 初始化元素
     * @return HashSet
     */
    public static <E> HashSet<E> of(E... elements) {
        HashSet<E> set = new HashSet<>();
        // A null varargs array gives an empty set; repeated elements are stored once.
        for (int i=0; null != elements && i<elements.length; i++) {
            set.add(elements[i]);
        }
        return set;
    }

    // ---------- insert ---------- //

    /**
     * insert o
     * @param o the target object
     * @return HashSet
     */
    public HashSet<E> insert(E o){
        // Adding an element already present leaves the set unchanged.
        super.add(o);
        return this;
    }

    /**
     * insert the collection
     * @param c the target element collection
     * @return HashSet
     */
    public HashSet<E> insert(Collection<E> c){
        // The parameter takes Collection<E> exactly, so a Collection of a subtype of E will not
        // compile here.
        super.addAll(c);
        return this;
    }

    // ---------- delete ---------- //

    /**
     * delete the o
     * @param o the target object
     * @return HashSet
     */
    public HashSet<E> delete(E o){
        // The argument is typed E, so removal takes only values of the element type.
        super.remove(o);
        return this;
    }

    /**
     * delete all the element
     * @return HashSet
     */
    public HashSet<E> delete(){
        super.clear();
        return this;
    }

    /**
     * delete the collection
     * @param c collection
     * @return HashSet
     */
    public HashSet<E> delete(Collection<E> c){
        super.removeAll(c);
        return this;
    }

    /**
     * delete that satify the predict
     * @param filter predict
     * @return HashSet
     */
    public HashSet<E> delete(Predicate<E> filter){
        // The filter must be a Predicate<E>; a Predicate of a supertype will not match this
        // signature.
        super.removeIf(filter);
        return this;
    }

    // ---------- foreach ---------- //

    /**
     * perform action for each of the object
     * @param action action
     * @return HashSet
     */
    public HashSet<E> foreach(Consumer<E> action){
        // Visit order follows the hash layout and is not insertion order.
        super.forEach(action);
        return this;
    }
}
