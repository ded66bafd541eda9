/*
 * Tests SimpleTree, a tree of nodes indexed by the keys a Generator gives. It covers attaching
 * subordinates under their parent key, locating, walking and removing them, and adding a superior
 * that becomes the new root.
 */
package com.midanor.commons.common.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SimpleTreeTest {
    static class Node implements Serializable {
        final String id;
        final String parent;

        Node(String id, String parent) {
            this.id = id;
            this.parent = parent;
        }

        @Override
        public String toString() {
            // The id is quoted so the tree's toString reads as JSON.
            return "\"" + id + "\"";
        }
    }

    /**
     * Indexes nodes by their id and links each one to the node whose id equals its parent field.
     */
    static final Generator<String, Node> BY_ID = new Generator<String, Node>() {
        public String getName() {
            return "id";
        }

        public String key(Node node) {
            return node.id;
        }

        public String parent(Node node) {
            return node.parent;
        }
    };

    @Test
    public void subordinatesAreIndexedLocatedWalkedAndRemoved() {
        SimpleTree<String, Node> tree = new SimpleTree<>(new Node("r", null), BY_ID);
        Node a = new Node("a", "r");
        // b's parent a comes earlier in the same list, so b can be attached; the call returns true
        // here because every parent is found.
        assertTrue(tree.addSubordinate(Arrays.asList(a, new Node("b", "a"), new Node("c", "r"))));
        // A missing parent gives false from addSubordinate and null from addSubordinateEx.
        assertFalse(tree.addSubordinate(new Node("x", "missing")));
        assertNull(tree.addSubordinateEx(new Node("y", "missing")));
        assertEquals("{\"node\":\"r\",\"data\":[{\"node\":\"a\",\"data\":[{\"node\":\"b\",\"data\":[]}]},{\"node\":\"c\",\"data\":[]}]}",
                tree.toString());
        assertEquals("b", tree.locate("b").getNode().id);

        List<String> seen = new ArrayList<>();
        tree.foreach((node, ctx) -> seen.add(node.id));
        // Expected order is r, c, a, b: r's children come in reverse of insertion, and b comes
        // after its parent a.
        assertEquals(Arrays.asList("r", "c", "a", "b"), seen);

        // Removal goes by key, so a new Node with id b finds the indexed one, and the detached
        // subtree is returned.
        SimpleTree<String, Node> removed = tree.remove(new Node("b", "a"));
        assertEquals("b", removed.getNode().id);
        assertNull(tree.locate("b"));
        assertTrue(tree.locate(a).getData().isEmpty());
        // An unknown key gives null.
        assertNull(tree.remove(new Node("zz", "r")));
    }

    @Test
    public void superiorBecomesTheNewRoot() {
        // The root already names top as its parent, so adding top as a superior links the old root
        // beneath it.
        SimpleTree<String, Node> tree = new SimpleTree<>(new Node("r", "top"), BY_ID);
        SimpleTree<String, Node> top = tree.addSuperior(new Node("top", null));
        assertSame(tree, top.getData().get(0));
        // The new root accepts further subordinates keyed to top.
        assertTrue(top.addSubordinate(new Node("s", "top")));
        assertEquals("s", top.locate("s").getNode().id);
    }
}
