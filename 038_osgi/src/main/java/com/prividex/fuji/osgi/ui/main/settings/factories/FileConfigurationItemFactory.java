/*
 * Builds a path-picking settings row from the shared directories component. It passes the key
 * editor.file or editor.directory, depending on isFileInput, together with the given text bundle.
 * The component keeps its own label, which is set from the name translator. Its first column is
 * widened to 35 percent and its second is left to grow. The descriptor then binds to the component
 * text, and the tooltip covers the whole component.
 */
package com.prividex.fuji.osgi.ui.main.settings.factories;

import com.prividex.fuji.osgi.ui.main.settings.PropertyAttributeTranslator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.util.PropertyDescriptor;
import com.prividex.fxcomponents.configuration.DirectoriesConfigurationItem;

import java.util.ResourceBundle;

import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.layout.Priority;

public class FileConfigurationItemFactory implements ConfigurationItemFactory {

	private final PropertyDescriptor<?> propertyDescriptor;
	private final PropertyAttributeTranslator nameTranslator;
	private final TooltipDecorator tooltipDecorator;
	private final boolean isFileInput;
	private final ResourceBundle texts;

	public FileConfigurationItemFactory(final PropertyDescriptor<?> propertyDescriptor,
			final PropertyAttributeTranslator nameTranslator, final TooltipDecorator tooltipDecorator,
			final boolean isFileInput, final ResourceBundle texts) {
		this.propertyDescriptor = propertyDescriptor;
		this.nameTranslator = nameTranslator;
		this.tooltipDecorator = tooltipDecorator;
		this.isFileInput = isFileInput;
		this.texts = texts;
	}

	@Override
	public Node createItem() {
		final DirectoriesConfigurationItem settingField = new DirectoriesConfigurationItem(isFileInput
			? "editor.file" : "editor.directory", texts);
		// Expects at least three columns: the label at 35 %, the field takes what the button leaves.
		settingField.getColumnConstraints().get(0).setPercentWidth(35);
		// Unlike the 35/65 split in the other self-labelled rows, column 1 gets no percent and
		// instead fills whatever space remains.
		settingField.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
		settingField.getColumnConstraints().get(0).setHalignment(HPos.RIGHT);
		settingField.getColumnConstraints().get(1).setHalignment(HPos.LEFT);
		settingField.setLabel(this.nameTranslator.translate());
		// The label is set before binding, and the binding is the only link that carries edits
		// back to the descriptor.
		this.propertyDescriptor.bind(settingField.textProperty());

		this.tooltipDecorator.decorate(settingField);
		return settingField;
	}
}
