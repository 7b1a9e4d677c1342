package com.prividex.fuji.osgi.help.api;

import com.prividex.fuji.osgi.help.impl.TreeNode;
import com.prividex.fxcomponents.NamedContent;

/**
 * Read access to the documentation registered with {@link IDocumentationRegistryService}.
 */
public interface IDocumentationLookupService {

	/**
	 * The table of contents; its root holds the registry's root content.
	 */
	public TreeNode<NamedContent> getToc();
}
