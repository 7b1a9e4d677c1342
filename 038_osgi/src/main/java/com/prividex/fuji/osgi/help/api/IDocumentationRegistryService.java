package com.prividex.fuji.osgi.help.api;

import com.prividex.fxcomponents.NamedContent;

/**
 * Registry of the documented contents of the program: screens and their sub contents are added
 * under their parent, so the help shows them as a table of contents.
 */
public interface IDocumentationRegistryService {

	/**
	 * The content at the top of the table of contents; screens without a parent are added below it.
	 */
	public NamedContent getRoot();

	/**
	 * Adds the content below its parent; a parent that is not registered yet is added below the
	 * root first, and a content registered already moves below the new parent.
	 */
	public void add(NamedContent parent, NamedContent content);

	/**
	 * Removes the content together with everything registered below it.
	 */
	public void remove(NamedContent content);
}
