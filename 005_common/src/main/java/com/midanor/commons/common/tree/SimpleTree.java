/*
 * Builds a tree of serializable payloads in which any node can be found directly by a key, and new
 * payloads are attached under the node whose key equals the payload's parent key. Keys come from
 * Generator objects: the tree built with generators keeps one key-to-subtree map per generator
 * name, and addHash and delHash keep these maps in step as nodes are added or removed. Child trees
 * are created without generators or maps, so every add, locate and remove call must go to the tree
 * that holds the generators, which after addSuperior is the new top. Payloads must be added parent
 * first, because a payload is placed only if its parent is already indexed.
 */
package com.midanor.commons.common.tree;

import com.midanor.commons.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleTree<K, T extends Serializable> implements Serializable {
    private static final Logger log = LoggerFactory.getLogger(SimpleTree.class);

    /**
     * The payload of this tree node.
     */
    private T node;
    /**
     * Child subtrees; stays null until the first child is added, so readers such as getData
     * callers must handle null.
     */
    private List<SimpleTree<K, T>> data;

    /**
     * Copied from the parent into each new child; only addSuperior sets it to a real tree, and
     * remove falls back to its child list.
     */
    @JsonIgnore
    private SimpleTree<K, T> root = null;
    /**
     * Generators by name; when two share a name the first one registered is kept.
     */
    @JsonIgnore
    private HashMap<String, Generator<K, T>> generators = null;
    /**
     * The first generator passed to the constructor, used by every add, locate and remove call
     * that takes no explicit generator.
     */
    @JsonIgnore
    private Generator<K, T> generator = null;
    /**
     * Per generator name, a map from key to subtree; addSuperior hands the same map objects to the
     * new top, so both trees see every later change.
     */
    @JsonIgnore
    private HashMap<String, HashMap<K, SimpleTree<K, T>>> maps = null;

    /**
     * Without generators the tree gets no maps and cannot index anything; the trees created for
     * children are built this way.
     */
    public SimpleTree(T node, Generator<K, T> ...generators) {
        this.node = node;
        this.data = null;

        // 记录父节点ID定位器
        if (null != generators && generators.length > 0) {
            this.generator = generators[0];

            for (Generator<K, T> generator : generators) {
                if (null == this.generators) {
                    this.generators = new HashMap<String, Generator<K, T>>();
                }
                Generator<K, T> g = generator;
                // A duplicate name reuses the generator already registered, so the later one is
                // ignored for keys.
                if (!this.generators.containsKey(g.getName())) {
                    this.generators.put(g.getName(), g);
                } else {
                    g = this.generators.get(generator.getName());
                }

                //add hash
                if (null == maps) {
                    maps = new HashMap<>(1);
                }
                HashMap<K, SimpleTree<K, T>> nodes = null;
                if (!maps.containsKey(g.getName())) {
                    nodes = new HashMap<>(0);
                    maps.put(g.getName(), nodes);
                } else {
                    nodes = maps.get(g.getName());
                }
                // The tree indexes itself, so locate on its own payload finds it.
                nodes.put(g.key(this.node), this);
            }
        }
    }

    /**
     * Indexes node under every registered generator; it reads this tree's generators and maps, so
     * it throws NullPointerException on a tree built without generators.
     */
    private void addHash(SimpleTree<K, T> node) {
        for(Iterator<String> i = generators.keySet().iterator();i.hasNext();) {
            Generator<K, T> g = generators.get(i.next());
            // A node whose key equals an earlier one replaces it in the map, while both stay in
            // the tree.
            maps.get(g.getName()).put(g.key(node.node), node);
        }
    }

    /**
     * Removes only the given node's own key from each map.
     */
    private void delHash(SimpleTree<K, T> node) {
        for(Iterator<String> i = generators.keySet().iterator();i.hasNext();) {
            Generator<K, T> g = generators.get(i.next());
            maps.get(g.getName()).remove(g.key(node.node));
        }
    }

    /**
     * Makes this tree the single child of a new top tree built from node, moving the generators to
     * the new top and clearing them here; later calls must use the returned tree, because this one
     * keeps the maps but no generators.
     */
    public SimpleTree<K, T> addSuperior(T node) {
        SimpleTree<K, T> newRoot = new SimpleTree<K, T>(node);
        newRoot.generators = generators;
        newRoot.generator = generator;
        newRoot.maps = maps;

        generator = null;
        generators = null;

        newRoot.data = new ArrayList<SimpleTree<K, T>>();
        // The generators and maps must be assigned before this call, since addHash reads them.
        newRoot.addHash(newRoot);
        newRoot.data.add(this);
        root = newRoot;
        return newRoot;
    }

    /**
     * Attaches node as a new child of parent and indexes it; parent is not checked against the
     * maps, so any subtree can be passed. It returns the new child, while addSubordinate returns
     * true.
     */
    public SimpleTree<K, T> addSubordinateEx(SimpleTree<K, T> parent, T node) {
        SimpleTree<K, T> tree = new SimpleTree<K, T>(node);
        tree.root = parent.root;
        if (parent.data == null) {
            parent.data = new ArrayList<SimpleTree<K, T>>();
        }
        addHash(tree);
        parent.data.add(tree);

        return tree;
    }

    /**
     * Finds the parent through the default generator's parent key, and logs and returns null when
     * no indexed node has that key or node is null.
     */
    public SimpleTree<K, T> addSubordinateEx(T node) {
        SimpleTree<K, T> parent = parent(generator, node);
        if (null != parent) {
            return addSubordinateEx(parent, node);
        } else {
            log.info("上级节点不存在：{}", node);
            return null;
        }
    }

    /**
     * Same steps as addSubordinateEx(parent, node), but it always returns true.
     */
    public boolean addSubordinate(SimpleTree<K, T> parent, T node) {
        SimpleTree<K, T> tree = new SimpleTree<K, T>(node);
        tree.root = parent.root;
        if (parent.data == null) {
            parent.data = new ArrayList<SimpleTree<K, T>>();
        }
        addHash(tree);
        parent.data.add(tree);

        return true;
    }

    /**
     * Returns false and logs when the parent key matches no indexed node.
     */
    public boolean addSubordinate(T node) {
        SimpleTree<K, T> parent = parent(generator, node);
        if (null != parent) {
            return addSubordinate(parent, node);
        } else {
            log.info("上级节点不存在：{}", node);
            return false;
        }
    }

    /**
     * Adds in list order and stops at the first node whose parent is not yet indexed, returning
     * false while the nodes before it stay added; a null list counts as success. Example: for the
     * list [child of X, X] with X absent from the tree, the first element fails and nothing is
     * added.
     */
    public boolean addSubordinate(List<T> nodes) {
        if(null == nodes) return true;
        for(Iterator<T> i = nodes.iterator();i.hasNext();) {
            T node = i.next();
            SimpleTree<K, T> parent = parent(generator, node);
            if (null == parent) {
                log.info("上级节点不存在：{}", node);
                return false;
            }
            addSubordinate(parent, node);
        }

        return true;
    }

    /**
     * Looks up the key that generator.parent gives for node in that generator's map; it returns
     * null when the generator or node is null, no map has that name, or no node has that key.
     */
    private SimpleTree<K, T> parent(Generator<K, T> generator, T node) {
        if(null != generator && null != node) {
            if (maps.containsKey(generator.getName())) {
                return maps.get(generator.getName()).get(generator.parent(node));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Finds the subtree by the default generator's key for node; it needs a tree built with
     * generators.
     */
    public SimpleTree<K, T> locate(T node) {
        if(null == node) {
            return null;
        }

        return maps.get(generator.getName()).get(generator.key(node));
    }

    /**
     * Looks the key up directly in the default generator's map, with no key derivation; it returns
     * null when this tree's own payload is null.
     */
    public SimpleTree<K, T> locate(K key) {
        if(null == node || null == key) {
            return null;
        }

        return maps.get(generator.getName()).get(key);
    }

    /**
     * The generator's name must be one this tree was built with, else maps.get gives null.
     */
    public SimpleTree<K, T> locate(Generator<K, T> generator, T node) {
        if(null == generator || null == node) {
            return null;
        }
        return maps.get(generator.getName()).get(generator.key(node));
    }

    /**
     * Unindexes and detaches the subtree that holds node, found by node's own key, and returns it;
     * it returns null when node is null or not indexed. The subtree is taken out of the child list
     * of the node its parent key points to, or else from root's list.
     */
    public SimpleTree<K, T> remove(T node) {
        if (null != node) {
            SimpleTree<K, T> subtree = locate(node);
            if (null != subtree) {
                //remove hash
                delHash(subtree);

                SimpleTree<K, T> parent = parent(generator, node);
                if (null != parent) {
                    // SimpleTree does not override equals, so the list removes this exact subtree
                    // object.
                    parent.data.remove(subtree);
                } else if (null != root && root.data != null) {
                    root.data.remove(subtree);
                }
            }
            return subtree;
        } else {
            return null;
        }
    }

    /**
     * Visits this tree and all its descendants depth first, each parent before its children.
     * Children are pushed onto the head of the deque in list order, so they come out in reverse:
     * for R with children A and B the order is R, B and all of B's subtree, then A. The function
     * gets each payload and the live deque, so changes it makes alter what is visited next.
     */
    public void foreach(SimpleIterator<K, T> function) {
        Deque<SimpleTree<K, T>> deque = new ArrayDeque<SimpleTree<K, T>>(1);
        deque.add(this);

        for (; deque.size() > 0; ) {
            SimpleTree<K, T> current = deque.pop();
            if (null != current.data) {
            	for (SimpleTree<K,T> child : current.data) {
                    deque.push(child);
                }
            }

            // Called after the children are queued, so the head of the deque holds the children of
            // the current node.
            function.apply(current.node, deque);
        }
    }

    /**
     * Renders JSON-like text: the payload goes through StringUtil.jsone and each child through its
     * own toString, recursively; a tree with no children gets an empty data array.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        StringUtil.jsone(sb,"node", node);
        sb.append(",\"data\":[");
        if(null != data) {
            for (int i = 0; i < data.size(); i++) {
                if(0 != i) sb.append(",");
                sb.append(data.get(i));
            }
        }

        return sb.append("]}").toString();
    }

	public T getNode() {
		return node;
	}

	public void setNode(T node) {
		this.node = node;
	}

	public List<SimpleTree<K, T>> getData() {
		return data;
	}
}
