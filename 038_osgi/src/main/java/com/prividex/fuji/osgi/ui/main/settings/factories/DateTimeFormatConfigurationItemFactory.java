/*
 * Builds a dropdown settings row for a date format or, when isTimeFormatInput is set, a time
 * format, using the shared component with the translator factory service. The component carries
 * its own label, so no LabelDecorator is used. Its first two grid columns are set to 35/65 percent
 * to match the label width of the other rows. The descriptor binds to the component's text, and an
 * empty selection gets the component's default.
 */
package com.prividex.fuji.osgi.ui.main.settings.factories;

import com.prividex.fuji.osgi.ui.main.settings.PropertyAttributeTranslator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.util.PropertyDescriptor;
import com.prividex.fxcomponents.configuration.AbstractDropdownConfigurationItem;
import com.prividex.fxcomponents.configuration.DateFormatConfigurationItem;
import com.prividex.fxcomponents.configuration.TimeFormatConfigurationItem;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.geometry.HPos;
import javafx.scene.Node;

public class DateTimeFormatConfigurationItemFactory implements ConfigurationItemFactory {

	private final PropertyDescriptor<?> propertyDescriptor;
	private final PropertyAttributeTranslator nameTranslator;
	private final TooltipDecorator tooltipDecorator;
	private final boolean isTimeFormatInput;
	private final TranslatorFactoryService translatorFactoryService;

	public DateTimeFormatConfigurationItemFactory(
			final PropertyDescriptor<?> propertyDescriptor,
			final PropertyAttributeTranslator nameTranslator,
			final TooltipDecorator tooltipDecorator,
			final boolean isTimeFormatInput,
			final TranslatorFactoryService translatorFactoryService) {
		this.propertyDescriptor = propertyDescriptor;
		this.nameTranslator = nameTranslator;
		this.tooltipDecorator = tooltipDecorator;
		this.isTimeFormatInput = isTimeFormatInput;
		this.translatorFactoryService = translatorFactoryService;
	}

	@Override
	public Node createItem() {
		// A date-format item is always built and is replaced when a time format is wanted.
		AbstractDropdownConfigurationItem settingField = new DateFormatConfigurationItem(translatorFactoryService);
		if(this.isTimeFormatInput) {
			settingField = new TimeFormatConfigurationItem(translatorFactoryService);
		}
		// This requires the component to already have at least two column constraints, or get
		// throws IndexOutOfBoundsException.
		settingField.getColumnConstraints().get(0).setPercentWidth(35);
		settingField.getColumnConstraints().get(1).setPercentWidth(65);
		settingField.getColumnConstraints().get(0).setHalignment(HPos.RIGHT);
		settingField.getColumnConstraints().get(1).setHalignment(HPos.LEFT);
		settingField.setLabel(this.nameTranslator.translate());
		this.propertyDescriptor.bind(settingField.textProperty());

		// The default is only filled in when nothing is selected, so an existing value is kept.
		if(settingField.valueProperty().get() == null) {
			settingField.valueProperty().set(settingField.getDefaultValue());
		}

		// The tooltip goes on the whole component, label included, and the same node is returned.
		this.tooltipDecorator.decorate(settingField);
		return settingField;
	}
}
