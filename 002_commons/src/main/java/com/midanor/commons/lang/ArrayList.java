package com.midanor.commons.lang;

import java.util.Collection;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * 支持链式调用的 ArrayList, 修改类方法返回当前实例
 */
public class ArrayList<E> extends java.util.ArrayList<E> {

    //---------- 构造器 ----------//

    /**
     * 获取ArrayList的实例
     * @return 泛型
     */
    public static <E> ArrayList<E> of(E... elements) {
        // A null varargs array, as from of((Object[]) null), yields an empty list instead of
        // failing; null elements inside the array are added as they are.
        ArrayList<E> list = new ArrayList<>();
        for (int i=0; null != elements && i<elements.length; i++) {
            list.add(elements[i]);
        }
        return list;
    }

    //---------- 管理类 ---------//

    /**
     * 将 ArrayList实例的容量调整到元素数量, 减小存储空间
     * @return {@link ArrayList}
     */
    public ArrayList<E> trim() {
        // Only the spare capacity is released; size and contents stay the same.
        super.trimToSize();
        return this;
    }

    /**
     * 确保容量的大小大于等于给定的参数
     * @param minCapacity 指定的容量
     * @return {@link ArrayList}
     */
    public ArrayList<E> ensure(int minCapacity) {
        // A minCapacity at or below the current capacity changes nothing.
        super.ensureCapacity(minCapacity);
        return this;
    }

    //---------- 修改类 ----------//

    /**
     * 修改由index指定的元素
     * @param index 目标索引(0~N-1)
     * @param element 新值对象
     * @return {@link ArrayList}
     */
    public ArrayList<E> update(int index, E element) {
        // Throws IndexOutOfBoundsException unless 0 <= index < size(); the replaced element is not
        // returned.
        super.set(index, element);
        return this;
    }

    /**
     * 修改所有的元素
     * @param operator operator
     * @return {@link ArrayList}
     */
    public ArrayList<E> update(UnaryOperator<E> operator) {
        super.replaceAll(operator);
        return this;
    }

    //---------- 插入类 ----------//

    /**
     * 插入目标元素到ArrayList集合
     * @param e 目标对象
     * @return this
     */
    public ArrayList<E> insert(E e) {
        super.add(e);
        return this;
    }

    /**
     * 插入一个元素到集合里
     * @param index 目标索引(0~N-1)
     * @param element 元素对象
     * @return {@link ArrayList}
     */
    public ArrayList<E> insert(int index, E element) {
        // Accepts 0 through size() inclusive; index == size() appends at the end.
        super.add(index, element);
        return this;
    }

    /**
     * 插入一个集合元素到集合的最后位置
     * @param c 集合元素容器, {@link Collection}
     * @return this
     */
    public ArrayList<E> insert(Collection<? extends E> c) {
        super.addAll(c);
        return this;
    }

    /**
     * 插入一个集合元素到集合的制定位置
     * @param index 制定索引 (0~N-1)
     * @param c 集合
     * @return this
     */
    public ArrayList<E> insert(int index, Collection<? extends E> c){
        // The index may be 0 through size(); elements at and after it move right by c.size().
        super.addAll(index, c);
        return this;
    }

    //---------- 删除类 ----------//

    /**
     * 删除 由 fromIndex 到 toIndex 索引里的元素
     * @param fromIndex 起始索引(0~N-1)
     * @param toIndex 结束索引(不包含)
     * @return {@link ArrayList}
     */
    public ArrayList<E> delete(int fromIndex, int toIndex) {
        // Exposes the protected removeRange. fromIndex == toIndex removes nothing; fromIndex >
        // toIndex or out-of-range bounds throw IndexOutOfBoundsException.
        super.removeRange(fromIndex, toIndex);
        return this;
    }

    /**
     * 删除集合的所有元素
     * @param c the collection containing elements to be removed from this collection
     * @return {@link ArrayList}
     */
    public ArrayList<E> delete(Collection<?> c) {
        // Removes every occurrence of each element of c, not just the first; a null c throws
        // NullPointerException.
        super.removeAll(c);
        return this;
    }

    /**
     * 删除匹的元素
     * @param filter predicate
     * @return {@link ArrayList}
     */
    public ArrayList<E> delete(Predicate<? super E> filter) {
        super.removeIf(filter);
        return this;
    }

    /**
     * 删除目标索引出的元素
     * @param index 索引(0~N-1)
     * @return {@link ArrayList}
     */
    public ArrayList<E> delete(int index) {
        // An int argument binds here and removes by position, so delete(5) on ArrayList<Integer>
        // removes index 5; pass Integer.valueOf(5) to remove the value.
        super.remove(index);
        return this;
    }

    /**
     * 删除目标对象
     * @param o the object to remove
     * @return {@link ArrayList}
     */
    public ArrayList<E> delete(Object o) {
        // Only the first element equal to o is removed; a missing element leaves the list
        // unchanged.
        super.remove(o);
        return this;
    }

    /**
     * 删除所有的元素
     * @return {@link ArrayList}
     */
    public ArrayList<E> delete() {
        super.clear();
        return this;
    }

    //---------- 遍历类 ----------//

    /**
     * 遍历集合内所有元素
     * @param action the action to be performed for each element
     * @return {@link ArrayList}
     */
    public ArrayList<E> foreach(Consumer<? super E> action) {
        super.forEach(action);
        return this;
    }

    //---------- 排序类 ----------//

    /**
     * 对集合所有元素排序
     * @param c the {@code Comparator} used to compare list elements. A {@code null} value
     * indicates that the elements' {@linkplain Comparable natural
     * ordering} should be used.
     * @return {@link ArrayList}
     */
    public ArrayList<E> rank(Comparator<? super E> c) {
        // A null comparator sorts by natural ordering and throws ClassCastException if the
        // elements are not Comparable.
        super.sort(c);
        return this;
    }

    // ---------- other util method ---------- //

    /**
     * the set if empty check
     * @param collection the set need to be checked
     * @param <T> the collection data type
     * @return boolean
     */
    public static <T> boolean isEmpty(Collection<T> collection) {
        // size() is never negative, so this is true exactly for null or empty.
        return null == collection || collection.size() <= 0 ? true : false;
    }
}
