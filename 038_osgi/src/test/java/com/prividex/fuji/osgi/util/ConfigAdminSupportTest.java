package com.prividex.fuji.osgi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.ui.main.settings.PropertyAttributeTranslator;
import com.prividex.fuji.osgi.ui.main.settings.PropertyLabelExtractor;
import com.prividex.fuji.osgi.ui.main.settings.decorators.LabelDecorator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.ui.main.settings.factories.InputFieldConfigurationItemFactory;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.MetaTypeInformation;
import org.osgi.service.metatype.MetaTypeService;
import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * The settings dialog's support: the configurations of the components that a bundle describes by
 * metatype, their attributes bound to editor text, a changed value saved back to Configuration Admin,
 * an invalid one refused by the dialog's integer field. The field test needs the JavaFX toolkit.
 */
class ConfigAdminSupportTest {

	private static final String PID = "com.example.SerialConfiguration";

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answers.get(method.getName()));
	}

	/** The settings dialog's configurations over one stored configuration of PID; updates collects what is saved. */
	private Collection<TypedConfiguration> configurations(AttributeDefinition attribute, List<Dictionary<String, Object>> updates)
			throws Exception {
		Hashtable<String, Object> stored = new Hashtable<>(Map.of("baudrate", 2400));
		Configuration config = (Configuration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Configuration.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getPid":
						return PID;
					case "getProperties":
						return new Hashtable<>(stored);
					case "updateIfDifferent":
						Dictionary<String, Object> props = (Dictionary<String, Object>) args[0];
						boolean different = !stored.equals(props);
						if (different) {
							updates.add(props);
						}
						return different;
					default:
						return null;
					}
				});
		ConfigurationAdmin configAdmin = (ConfigurationAdmin) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ConfigurationAdmin.class }, (proxy, method, args) -> "listConfigurations".equals(method.getName())
						&& ("(service.pid=" + PID + ")").equals(args[0]) ? new Configuration[] { config } : null);
		ObjectClassDefinition ocd = fake(ObjectClassDefinition.class, Map.of("getName", "", "getDescription", "grouping.serial",
				"getAttributeDefinitions", new AttributeDefinition[] { attribute }));
		MetaTypeInformation info = fake(MetaTypeInformation.class, Map.of("getPids", new String[] { PID, "com.example.NotConfigured" },
				"getObjectClassDefinition", ocd));
		Bundle bundle = fake(Bundle.class, Map.of("getSymbolicName", "com.example"));
		BundleContext context = fake(BundleContext.class, Map.of("getBundles", new Bundle[] { bundle }));
		MetaTypeService metatype = fake(MetaTypeService.class, Map.of("getMetaTypeInformation", info));

		return new ConfigAdminSupport(context, configAdmin, metatype, null).getConfigurations();
	}

	@Test
	void listsConfiguredComponentsAndSavesChangedValue() throws Exception {
		List<Dictionary<String, Object>> updates = new ArrayList<>();
		Collection<TypedConfiguration> configurations = configurations(fake(AttributeDefinition.class,
				Map.of("getID", "baudrate", "getName", "Baud rate", "getType", AttributeDefinition.INTEGER)), updates);

		// only the described component that has a configuration is listed, under its PID's last part
		assertEquals(1, configurations.size());
		TypedConfiguration serial = configurations.iterator().next();
		assertEquals("SerialConfiguration", serial.getName());
		assertEquals(1, serial.getProperties().size());
		PropertyDescriptor<?> property = serial.getProperties().iterator().next();
		assertEquals("Baud rate", property.getName());

		// the editor's text is bound to the attribute; only a change is written back
		StringProperty text = new SimpleStringProperty();
		property.bind(text);
		assertEquals("2400", text.get());
		serial.save();
		assertEquals(0, updates.size());

		text.set("9600");
		serial.save();
		assertEquals(1, updates.size());
		assertEquals(9600, updates.get(0).get("baudrate"));
	}

	@Test
	void integerItemRefusesInvalidValue() throws Exception {
		List<Dictionary<String, Object>> updates = new ArrayList<>();
		AttributeDefinition baudrate = fake(AttributeDefinition.class, Map.of("getID", "baudrate", "getName", "Baud rate",
				"getType", AttributeDefinition.INTEGER, "getOptionLabels", new String[] { "min", "max" },
				"getOptionValues", new String[] { "300", "9600" }));
		TypedConfiguration serial = configurations(baudrate, updates).iterator().next();
		PropertyDescriptor<?> property = serial.getProperties().iterator().next();
		TranslatorFactoryService translators = fake(TranslatorFactoryService.class, Map.of());
		FxToolkit.start();
		Button other = new Button();
		Stage stage = FxToolkit.onFx(() -> new Stage());
		TextField field = FxToolkit.onFx(() -> {
			Node item = new InputFieldConfigurationItemFactory(property,
					new TooltipDecorator(new PropertyAttributeTranslator(translators, null, property, "hintKey", PropertyDescriptor::getDescription)),
					new LabelDecorator(new PropertyAttributeTranslator(translators, null, property, "labelKey", PropertyDescriptor::getName)),
					new PropertyLabelExtractor(property)).createItem();
			stage.setScene(new Scene(new VBox(item, other)));
			stage.show();
			stage.requestFocus();
			return ((QuantifiedInteger) item.lookup(".text-input-left")).getInputField();
		});
		for (int i = 0; i < 100 && !FxToolkit.onFx(stage::isFocused); i++) {
			Thread.sleep(50);
		}
		try {
			FxToolkit.onFx(() -> {
				assertEquals("2400", field.getText());
				field.requestFocus();
				assertTrue(field.isFocused());
				// letters and signs are refused as typed; digits beyond the maximum's width are cut
				field.selectAll();
				field.replaceSelection("-12a");
				assertEquals("2400", field.getText());
				field.selectAll();
				field.replaceSelection("99999");
				assertEquals("9999", field.getText());
				// leaving the field clamps the value to the maximum, and that is what is saved
				other.requestFocus();
				assertEquals("9600", field.getText());
				serial.save();
				assertEquals(9600, updates.get(0).get("baudrate"));

				field.requestFocus();
				field.selectAll();
				field.replaceSelection("5");
				other.requestFocus();
				assertEquals("300", field.getText());
				assertEquals(300, property.getValue());
				return null;
			});
		} finally {
			FxToolkit.onFx(() -> {
				stage.hide();
				return null;
			});
		}
	}
}
