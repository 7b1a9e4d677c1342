package com.prividex.fuji.osgi.ui.main.settings.decorators;

import javafx.scene.Node;

/**
 *
 * Decorator for a JavaFx Node
 *
 */
public interface NodeDecorator {

	/**
	 * Decorates the given node and returns the final JavaFX Node.
	 *
	 * @param fxNode the node to decorate
	 * @return the final node
	 */
	public Node decorate(Node fxNode);

}
