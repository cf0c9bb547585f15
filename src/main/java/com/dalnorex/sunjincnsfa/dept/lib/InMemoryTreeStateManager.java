/*
 * Keeps the whole tree in memory as linked Node objects under an invisible root, with allNodes
 * mapping each id to its node. Changes go through internalDataSetChanged, which drops the cached
 * visible list and notifies observers; getVisibleList rebuilds that list on the next read by
 * walking expanded nodes in preorder. Nodes must be added parent first, since a child looks its
 * parent up by id.
 */
package com.dalnorex.sunjincnsfa.dept.lib;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * InMemoryTreeStateManager.java
 * <p/>
 * 메모리에 트리 노드를 보관하는 TreeStateManager 구현
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    /**
     * One tree node; level is the parent's level plus one, so top nodes are 0 under the root's -1.
     */
    private static class Node<T> {
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<Node<T>>();
        /**
         * New nodes start expanded, so a freshly built tree shows every node until something is
         * collapsed.
         */
        boolean expanded = true;

        Node(T id, Node<T> parent, int level) {
            this.id = id;
            this.parent = parent;
            this.level = level;
        }
    }

    /**
     * Invisible root holding the top nodes; it is always expanded.
     */
    private final Node<T> root = new Node<T>(null, null, -1);
    /**
     * Map lookups go by the id's equals and hashCode; the root is kept out of it and reached
     * through a null id.
     */
    private final Map<T, Node<T>> allNodes = new HashMap<T, Node<T>>();
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
    /**
     * Cached visible list, rebuilt after each change.
     */
    private List<T> visibleList = null;

    public InMemoryTreeStateManager() {
    }

    /**
     * A null id means the root; an id that was never added yields null, and callers then fail when
     * they read the node.
     */
    private Node<T> getNode(T id) {
        if (id == null) {
            return root;
        }
        return allNodes.get(id);
    }

    @Override
    public void addLastChild(T parent, T newChild) {
        // The parent must already have been added, or be null for a top node.
        Node<T> parentNode = getNode(parent);
        Node<T> node = new Node<T>(newChild, parentNode, parentNode.level + 1);
        parentNode.children.add(node);
        // Adding an id twice replaces its map entry, so later lookups reach only the newest node
        // while both stay in the tree.
        allNodes.put(newChild, node);
        internalDataSetChanged();
    }

    @Override
    public TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> node = getNode(id);
        return new TreeNodeInfo<T>(id, node.level, !node.children.isEmpty(), node.expanded);
    }

    @Override
    public void expandDirectChildren(T id) {
        getNode(id).expanded = true;
        internalDataSetChanged();
    }

    @Override
    public void collapseChildren(T id) {
        Node<T> node = getNode(id);
        // Collapsing also closes every descendant, so expanding the node again shows only its
        // direct children.
        collapse(node);
        // the root itself stays open so the top level remains visible
        root.expanded = true;
        // Clears the cached list and notifies the observers.
        internalDataSetChanged();
    }

    private void collapse(Node<T> node) {
        node.expanded = false;
        for (Node<T> child : node.children) {
            collapse(child);
        }
    }

    @Override
    public List<T> getVisibleList() {
        // Built at most once between changes; every mutation sets the cache back to null.
        if (visibleList == null) {
            visibleList = new ArrayList<T>();
            addVisible(root, visibleList);
        }
        return visibleList;
    }

    /**
     * Preorder walk: each child is listed, then its subtree only when it is expanded. With A
     * holding B, which holds C, and D after A, collapsing B gives A, B, D.
     */
    private void addVisible(Node<T> node, List<T> list) {
        for (Node<T> child : node.children) {
            list.add(child.id);
            if (child.expanded) {
                addVisible(child, list);
            }
        }
    }

    @Override
    public int getVisibleCount() {
        return getVisibleList().size();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    private void internalDataSetChanged() {
        // The cache is cleared before observers run, so an observer that reads the list in
        // onChanged gets the new state.
        visibleList = null;
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
