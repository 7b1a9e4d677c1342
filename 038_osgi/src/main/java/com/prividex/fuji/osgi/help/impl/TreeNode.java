/*
 * Generic tree in which each node knows its parent. addChild and removeChild keep the parent link
 * and the children lists in step. findTreeNode searches depth first in insertion order. The
 * copy-on-write list lets readers iterate while nodes are added or moved.
 */
package com.prividex.fuji.osgi.help.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * A node of the help's table of contents: its data and the nodes below it. The children list may
 * be read while the registry changes it.
 *
 * @param <T> type of the node data
 */
public class TreeNode<T> {

	public final T data;
	private TreeNode<T> parent;
	private final List<TreeNode<T>> children = new CopyOnWriteArrayList<>();

	public TreeNode(T data) {
		this.data = data;
	}

	public List<TreeNode<T>> getChildren() {
		return children;
	}

	public TreeNode<T> getParent() {
		return parent;
	}

	/**
	 * Adds the node as the last child, taking it away from its former parent.
	 */
	public void addChild(TreeNode<T> child) {
		// Removing the node from its old parent first keeps it in one children list only. Callers
		// must not add a node below its own descendant.
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		child.parent = this;
		children.add(child);
	}

	public void removeChild(TreeNode<T> child) {
		// parent is cleared only when the node really was a child here.
		if (children.remove(child)) {
			child.parent = null;
		}
	}

	/**
	 * Depth first search starting with this node.
	 *
	 * @return the first node whose data matches, or null
	 */
	public TreeNode<T> findTreeNode(Predicate<T> match) {
		// Recursion goes as deep as the tree.
		if (match.test(data)) {
			return this;
		}
		for (TreeNode<T> child : children) {
			TreeNode<T> found = child.findTreeNode(match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
