/*
 * Keeps one tree rooted at a fixed Help node. add and remove change it under the object's lock,
 * while getToc hands out the live tree for reading. Nodes are found by identity with a depth-first
 * search, so each content appears at most once, and adding a known content moves its whole
 * subtree.
 */
package com.prividex.fuji.osgi.help.impl;

import com.prividex.fuji.osgi.help.api.IDocumentationLookupService;
import com.prividex.fuji.osgi.help.api.IDocumentationRegistryService;
import com.prividex.fxcomponents.NamedContent;

import javafx.scene.Node;

import org.osgi.service.component.annotations.Component;

/**
 * Keeps the table of contents of the help: the main frame adds its screens below the root, the
 * screens add their contents below themselves, and the help browser reads the tree.
 */
@Component(service = { IDocumentationRegistryService.class, IDocumentationLookupService.class })
public class DocumentationService implements IDocumentationRegistryService, IDocumentationLookupService {

	// Has no content. Matching is by identity, so add ignores it as a content.
	private final NamedContent root = new NamedContent() {
		@Override
		public String getName() {
			return "Help";
		}

		@Override
		public Node getContent() {
			return null;
		}

		@Override
		public int getWeight() {
			return 0;
		}
	};

	private final TreeNode<NamedContent> toc = new TreeNode<>(root);

	@Override
	public NamedContent getRoot() {
		return root;
	}

	@Override
	public TreeNode<NamedContent> getToc() {
		return toc;
	}

	@Override
	public synchronized void add(NamedContent parent, NamedContent content) {
		if (content == null || content == root) {
			return;
		}
		TreeNode<NamedContent> parentNode = find(parent);
		// An unknown parent gets a new node directly below the root.
		if (parentNode == null) {
			parentNode = new TreeNode<>(parent);
			toc.addChild(parentNode);
		}
		TreeNode<NamedContent> node = find(content);
		if (node == null) {
			node = new TreeNode<>(content);
		} else if (node.getParent() == parentNode || node.findTreeNode(d -> d == parent) != null) {
			// already there, or the parent lies below the content
			return;
		}
		// addChild takes the node away from any former parent first.
		parentNode.addChild(node);
	}

	@Override
	public synchronized void remove(NamedContent content) {
		TreeNode<NamedContent> node = find(content);
		// The root is never removed, and an unknown content is ignored. Descendants leave the tree
		// with their node.
		if (node != null && node != toc) {
			node.getParent().removeChild(node);
		}
	}

	private TreeNode<NamedContent> find(NamedContent content) {
		// Identity, not equals, so two equal contents are separate entries.
		return toc.findTreeNode(d -> d == content);
	}
}
