package com.prividex.fuji.osgi.ui.main.settings.factories;

import com.prividex.fuji.osgi.ui.main.settings.PropertyAttributeTranslator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.util.PropertyDescriptor;
import com.prividex.fxcomponents.configuration.DirectoriesConfigurationItem;

import javafx.geometry.HPos;
import javafx.scene.Node;

public class FileConfigurationItemFactory implements ConfigurationItemFactory {

	private final PropertyDescriptor<?> propertyDescriptor;
	private final PropertyAttributeTranslator nameTranslator;
	private final TooltipDecorator tooltipDecorator;
	private final boolean isFileInput;

	public FileConfigurationItemFactory(final PropertyDescriptor<?> propertyDescriptor,
			final PropertyAttributeTranslator nameTranslator, final TooltipDecorator tooltipDecorator,
			final boolean isFileInput) {
		this.propertyDescriptor = propertyDescriptor;
		this.nameTranslator = nameTranslator;
		this.tooltipDecorator = tooltipDecorator;
		this.isFileInput = isFileInput;
	}

	@Override
	public Node createItem() {
		final DirectoriesConfigurationItem settingField = new DirectoriesConfigurationItem(isFileInput
			? "editor.file" : "editor.directory");
		// Expects at least three columns, with a 35/55/10 split.
		settingField.getColumnConstraints().get(0).setPercentWidth(35);
		settingField.getColumnConstraints().get(1).setPercentWidth(55);
		settingField.getColumnConstraints().get(2).setPercentWidth(10);
		settingField.getColumnConstraints().get(0).setHalignment(HPos.RIGHT);
		settingField.getColumnConstraints().get(1).setHalignment(HPos.LEFT);
		settingField.setLabel(this.nameTranslator.translate());
		// The label is set before binding, and the text is kept in sync with the property from
		// then on.
		this.propertyDescriptor.bind(settingField.textProperty());

		this.tooltipDecorator.decorate(settingField);
		return settingField;
	}
}
