/*
 * Installs a tooltip with the translated description on the given node and returns that same node,
 * so a caller may ignore the return value. An empty description installs no tooltip.
 */
package com.prividex.fuji.osgi.ui.main.settings.decorators;

import com.prividex.fuji.osgi.ui.main.settings.PropertyAttributeTranslator;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;

/**
 *
 * Decorates a JavaFX node with an explanatory Tooltip component.
 *
 */
public class TooltipDecorator implements NodeDecorator {

	private final PropertyAttributeTranslator descriptionTranslator;

	public TooltipDecorator(final PropertyAttributeTranslator descriptionTranslator) {
		this.descriptionTranslator = descriptionTranslator;
	}

	@Override
	public Node decorate(final Node fxNode) {
		final Tooltip tooltip = new Tooltip(this.descriptionTranslator.translate());
		if(!tooltip.getText().equals("")) {
			Tooltip.install(fxNode, tooltip);
		}
		return fxNode;
	}

}
