/*
 * Builds a locale dropdown row offering "en" and "de", using the shared component that carries its
 * own label. It splits the component's columns 35/65 like the date-format rows, sets the
 * translated label, binds the descriptor to the component text and installs the tooltip on the
 * whole component.
 */
package com.prividex.fuji.osgi.ui.main.settings.factories;

import com.prividex.fuji.osgi.ui.main.settings.PropertyAttributeTranslator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.util.PropertyDescriptor;
import com.prividex.fxcomponents.configuration.LocaleConfigurationItem;

import java.util.Arrays;

import javafx.geometry.HPos;
import javafx.scene.Node;

public class LocaleConfigurationItemFactory implements ConfigurationItemFactory {

	private final PropertyDescriptor<?> propertyDescriptor;
	private final PropertyAttributeTranslator nameTranslator;
	private final TooltipDecorator tooltipDecorator;

	public LocaleConfigurationItemFactory(final PropertyDescriptor<?> propertyDescriptor,
			final PropertyAttributeTranslator nameTranslator, final TooltipDecorator tooltipDecorator) {
		this.propertyDescriptor = propertyDescriptor;
		this.nameTranslator = nameTranslator;
		this.tooltipDecorator = tooltipDecorator;
	}

	@Override
	public Node createItem() {
		final LocaleConfigurationItem localeItem = new LocaleConfigurationItem();
		// This requires the component to have at least two column constraints, or get throws
		// IndexOutOfBoundsException.
		localeItem.getColumnConstraints().get(0).setPercentWidth(35);
		localeItem.getColumnConstraints().get(1).setPercentWidth(65);
		localeItem.getColumnConstraints().get(0).setHalignment(HPos.RIGHT);
		localeItem.getColumnConstraints().get(1).setHalignment(HPos.LEFT);
		// The choices are a fixed list of two language codes, so any further language has to be
		// added here.
		localeItem.setItems(Arrays.asList("en", "de"));
		localeItem.setLabel(this.nameTranslator.translate());
		this.propertyDescriptor.bind(localeItem.textProperty());

		this.tooltipDecorator.decorate(localeItem);
		return localeItem;
	}

}
