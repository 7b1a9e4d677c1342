/*
 * Builds a checkbox settings row for a property whose type code is 11, and the constructor rejects
 * any other code. createItem binds the descriptor to the selected state and disables the box when
 * access.type is access.readonly. It then wraps the box with the label decorator and puts the
 * tooltip on the resulting grid.
 */
package com.prividex.fuji.osgi.ui.main.settings.factories;

import com.prividex.fuji.osgi.ui.main.settings.PropertyLabelExtractor;
import com.prividex.fuji.osgi.ui.main.settings.decorators.LabelDecorator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.util.PropertyDescriptor;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;

public class CheckboxConfigurationItemFactory implements ConfigurationItemFactory {

	private final PropertyDescriptor<Boolean> propertyDescriptor;
	private final TooltipDecorator tooltipDecorator;
	private final LabelDecorator labelDecorator;
	private final PropertyLabelExtractor labelExtractor;

	/**
	 * The cast is unchecked but guarded, since the type check below throws
	 * IllegalArgumentException for every code other than 11.
	 */
	@SuppressWarnings("unchecked")
	public CheckboxConfigurationItemFactory(final PropertyDescriptor<?> propertyDescriptor,
			final TooltipDecorator tooltipDecorator, final LabelDecorator labelDecorator,
			final PropertyLabelExtractor labelExtractor) {
		// 11 is the boolean attribute type
		if(11 != propertyDescriptor.getType()) {
			throw new IllegalArgumentException("Cannot create a checkbox for a non-boolean property");
		}
		this.propertyDescriptor = (PropertyDescriptor<Boolean>) propertyDescriptor;
		this.tooltipDecorator = tooltipDecorator;
		this.labelDecorator = labelDecorator;
		this.labelExtractor = labelExtractor;
	}

	@Override
	public Node createItem() {
		final CheckBox checkbox = new CheckBox();

		// User data holds the value read at this moment and is not updated when the box is
		// toggled.
		checkbox.setUserData(this.propertyDescriptor.getValue());
		// This comes to 200 × 0.675 = 135 preferred and 250 × 0.74 = 185 maximum.
		checkbox.setPrefWidth(ConfigurationItemFactory.PREF_WIDTH * .675);
		checkbox.setMaxWidth(ConfigurationItemFactory.MAX_WIDTH * .74);
		this.propertyDescriptor.bind(checkbox.selectedProperty());

		if(this.labelExtractor.hasValueForLabel("access.type", "access.readonly")) {
			checkbox.setDisable(true);
		}

		final Node checkBoxWithLabel = this.labelDecorator.decorate(checkbox);
		// The tooltip covers the whole grid, label included, and the returned node is that same
		// grid, so the result can be ignored.
		this.tooltipDecorator.decorate(checkBoxWithLabel);
		return checkBoxWithLabel;
	}

}
