package com.midanor.commons.lang;

import java.util.Collection;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * LinkedList whose modifying methods return this so calls can be chained.
 */
public class LinkedList<E> extends java.util.LinkedList<E>{

    /**
     * A null varargs array yields an empty list; null elements are kept.
     */
    public static <E> LinkedList<E> of(E... elements) {
        LinkedList<E> list = new LinkedList<>();
        for (int i=0; null != elements && i<elements.length; i++) {
            list.add(elements[i]);
        }
        return list;
    }

    //---------- delete ----------//

    /**
     * 删除第一个元素
     * @return this
     */
    public LinkedList<E> delete0() {
        // Throws NoSuchElementException when the list is empty.
        super.removeFirst();
        return this;
    }

    /**
     * 删除最后一个元素
     * @return this
     */
    public LinkedList<E> deleteN() {
        // Throws NoSuchElementException when the list is empty.
        super.removeLast();
        return this;
    }

    //---------- insert ----------//

    /**
     * 插入到第一的位置
     * @param e 目标元素
     * @return this
     */
    public LinkedList<E> insert0(E e) {
        super.addFirst(e);
        return this;
    }

    /**
     * 插入到最后的位置
     * @param e 目标元素
     * @return this
     */
    public LinkedList<E> insertN(E e) {
        super.addLast(e);
        return this;
    }

    /**
     * 插入到最后的位置
     * @param e 目标元素
     * @return this
     */
    public LinkedList<E> insert(E e) {
        // Same effect as insertN: the element goes to the tail.
        super.add(e);
        return this;
    }

    /**
     * An int argument resolves to delete(int) and removes by position; pass a boxed value to
     * remove by equality.
     */
    public LinkedList<E> delete(Object o) {
        super.remove(o);
        return this;
    }

    /**
     * Appends all of the elements in the specified collection to the end of
     * this list. The behavior of this operation is undefined if
     * the specified collection is modified while the operation is in
     * progress.
     *
     * @param c collection containing elements to be added to this list
     * @return this
     */
    public LinkedList<E> insert(Collection<? extends E> c) {
        super.addAll(c);
        return this;
    }

    /**
     * 添加指定的集合到指定的位置
     * @param index 目标 index
     * @param c collection containing elements to be added to this list
     * @return this
     */
    public LinkedList<E> insert(int index, Collection<? extends E> c) {
        // The index may be 0 through size(); size() appends.
        super.addAll(index, c);
        return this;
    }

    public LinkedList<E> reset() {
        super.clear();
        return this;
    }

    /**
     * Accepts 0 through size() inclusive; index == size() appends.
     */
    public LinkedList<E> insert(int index, E element) {
        super.add(index, element);
        return this;
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < size().
     */
    public LinkedList<E> delete(int index) {
        super.remove(index);
        return this;
    }

    /**
     * Pushes an element onto the stack represented by this list.  In other
     * words, inserts the element at the front of this list.
     * @param e the element to push
     * @return this
     */
    public LinkedList<E> append(E e) {
        // push adds at the head, so despite the name this puts e first, the opposite end from
        // insert(E).
        super.push(e);
        return this;
    }

    /**
     * Removes the first occurrence of the specified element in this
     * list when searching in the forward direction.  If the list does
     * not contain the element, it is unchanged.  More formally,
     * removes the element with the lowest index
     * {@code i} such that
     * {@code Objects.equals(o, get(i))}
     * (if such an element exists).
     *
     * @param o element to be removed from this list, if present
     * @return this
     */
    public LinkedList<E> deleteFirst(Object o) {
        super.removeFirstOccurrence(o);
        return this;
    }

    /**
     * Removes the last occurrence of the specified element in this list
     * when searching backwards.  If the list does not contain the element,
     * it is unchanged.
     *
     * @param o element to be removed from this list, if present
     * @return this
     */
    public LinkedList<E> deleteLast(Object o) {
        super.removeLastOccurrence(o);
        return this;
    }

    /**
     * Protected like the inherited removeRange, so only subclasses and this package can call it;
     * fromIndex > toIndex throws IndexOutOfBoundsException.
     */
    protected LinkedList<E> delete(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        return this;
    }

    /**
     * Removes all of this list's elements that are also contained in the
     * specified collection.
     *
     * @param c collection containing elements to be removed from this list
     * @return this
     */
    public LinkedList<E> delete(Collection<?> c) {
        // Removes every occurrence of each element of c, unlike delete(Object), which removes the
        // first only.
        super.removeAll(c);
        return this;
    }

    /**
     * Replaces each element of this list with the result of applying the
     * operator to that element.
     *
     * @param operator the operator to apply to each element
     * @return this
     */
    public LinkedList<E> update(UnaryOperator<E> operator) {
        super.replaceAll(operator);
        return this;
    }

    /**
     *
     * @param c the {@code Comparator} used to compare list elements. A {@code null} value
     * indicates that the elements' {@linkplain Comparable natural
     * ordering} should be used.
     * @return this
     */
    public LinkedList<E> rank(Comparator<? super E> c) {
        super.sort(c);
        return this;
    }

    public LinkedList<E> delete(Predicate<? super E> filter) {
        super.removeIf(filter);
        return this;
    }

    /**
     * Elements are visited head to tail.
     */
    public LinkedList<E> foreach(Consumer<? super E> action) {
        super.forEach(action);
        return this;
    }
}
