/*
 * Builds a labelled password editor for one configuration property: it sizes the item's columns,
 * links its text to the descriptor both ways, attaches the tooltip and sets the translated label.
 */
package com.prividex.fuji.osgi.ui.main.settings.factories;

import com.prividex.fuji.osgi.ui.main.settings.PropertyAttributeTranslator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.util.PropertyDescriptor;
import com.prividex.fxcomponents.configuration.PasswordConfigurationItem;

import javafx.geometry.HPos;
import javafx.scene.Node;

public class PasswordConfigurationItemFactory implements ConfigurationItemFactory {

    private final PropertyDescriptor<?>           propertyDescriptor;
    private final PropertyAttributeTranslator      nameTranslator;
    private final TooltipDecorator tooltipDecorator;

    public PasswordConfigurationItemFactory(
            final PropertyDescriptor<?> propertyDescriptor,
            final PropertyAttributeTranslator nameTranslator,
            final TooltipDecorator tooltipDecorator) {
        this.propertyDescriptor = propertyDescriptor;
        this.nameTranslator = nameTranslator;
        this.tooltipDecorator = tooltipDecorator;
    }

    @Override
    public Node createItem() {
        // The fixed indexes assume the item exposes at least three column constraints.
        // With fewer, get throws IndexOutOfBoundsException.
        final PasswordConfigurationItem passwordField = new PasswordConfigurationItem();

        // The three percentages add up to 100: 35 for the label, 55 for the field and 10 for the
        // last column.
        passwordField.getColumnConstraints().get(0).setPercentWidth(35.0);
        passwordField.getColumnConstraints().get(1).setPercentWidth(55.0);
        passwordField.getColumnConstraints().get(2).setPercentWidth(10.0);
        passwordField.getColumnConstraints().get(0).setHalignment(HPos.LEFT);
        passwordField.getColumnConstraints().get(1).setHalignment(HPos.LEFT);


        // The text takes the descriptor's current value at bind time, so an already stored value
        // appears in the field.
        this.propertyDescriptor.bind(passwordField.textProperty());
        this.tooltipDecorator.decorate(passwordField);

        passwordField.setLabel(this.nameTranslator.translate());
        return passwordField;
    }

}
