/*
 * Tests ConfigAdminSupport on proxies of Configuration Admin, the metatype service and a bundle,
 * then builds and lays out setting rows from the dialog's factories and decorators. configurations
 * wires one stored configuration of PID to a single attribute definition and returns what
 * getConfigurations lists. It also records every saved dictionary that differs from the stored
 * values. The tests bind a StringProperty or build an editor row, change the text, call save and
 * check what was recorded. The FX tests start the toolkit, lay out nodes at the dialog's width and
 * look up their parts with CSS selectors.
 */
package com.prividex.fuji.osgi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.ui.main.settings.PropertyAttributeTranslator;
import com.prividex.fuji.osgi.ui.main.settings.PropertyLabelExtractor;
import com.prividex.fuji.osgi.ui.main.settings.decorators.LabelDecorator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.ui.main.settings.factories.FileConfigurationItemFactory;
import com.prividex.fuji.osgi.ui.main.settings.factories.InputFieldConfigurationItemFactory;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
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

	/**
	 * The PID of the only configuration that exists; its last part is the name the test expects.
	 */
	private static final String PID = "com.example.SerialConfiguration";
	/**
	 * The stored value is an Integer, so bound text begins as "2400".
	 */
	private static final Map<String, Object> BAUDRATE = Map.of("baudrate", 2400);
	/**
	 * Every call on this translator factory returns null.
	 */
	private static final TranslatorFactoryService NO_TEXTS = fake(TranslatorFactoryService.class, Map.of());

	/**
	 * Answers each call with the entry under the method's name, or null when there is none.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answers.get(method.getName()));
	}

	/**
	 * The settings dialog's configurations over one stored configuration of PID with the given
	 * values and translators; updates collects what is saved.
	 */
	private Collection<TypedConfiguration> configurations(AttributeDefinition attribute, Map<String, Object> values,
			TranslatorFactoryService translators, List<Dictionary<String, Object>> updates) throws Exception {
		// stored never changes, so every save is compared with the values first given here.
		Hashtable<String, Object> stored = new Hashtable<>(values);
		Configuration config = (Configuration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Configuration.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getPid":
						return PID;
					case "getProperties":
						// Each call gets a fresh copy, so changes made by the code under test
						// reach stored only through updateIfDifferent.
						return new Hashtable<>(stored);
					case "updateIfDifferent":
						Dictionary<String, Object> props = (Dictionary<String, Object>) args[0];
						// Hashtable equality compares keys and values, so an Integer 9600 and a
						// String "9600" count as different.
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
		// The second PID is described but has no configuration, and the test expects it to be left
		// out.
		MetaTypeInformation info = fake(MetaTypeInformation.class, Map.of("getPids", new String[] { PID, "com.example.NotConfigured" },
				"getObjectClassDefinition", ocd));
		// getEntry returns an existing resource URL, the test's own class file, whatever path is
		// asked for.
		Bundle bundle = fake(Bundle.class, Map.of("getSymbolicName", "com.example", "getEntry", getClass().getResource("ConfigAdminSupportTest.class")));
		BundleContext context = fake(BundleContext.class, Map.of("getBundles", new Bundle[] { bundle }));
		MetaTypeService metatype = fake(MetaTypeService.class, Map.of("getMetaTypeInformation", info));

		return new ConfigAdminSupport(context, configAdmin, metatype, translators).getConfigurations();
	}

	@Test
	void listsConfiguredComponentsAndSavesChangedValue() throws Exception {
		List<Dictionary<String, Object>> updates = new ArrayList<>();
		Collection<TypedConfiguration> configurations = configurations(fake(AttributeDefinition.class,
				Map.of("getID", "baudrate", "getName", "Baud rate", "getType", AttributeDefinition.INTEGER)), BAUDRATE, NO_TEXTS, updates);

		// only the described component that has a configuration is listed, under its PID's last part
		assertEquals(1, configurations.size());
		TypedConfiguration serial = configurations.iterator().next();
		// "com.example.SerialConfiguration" is cut after its last dot, giving
		// "SerialConfiguration".
		assertEquals("SerialConfiguration", serial.getName());
		assertEquals(1, serial.getProperties().size());
		PropertyDescriptor<?> property = serial.getProperties().iterator().next();
		assertEquals("Baud rate", property.getName());

		// the editor's text is bound to the attribute; only a change is written back
		StringProperty text = new SimpleStringProperty();
		property.bind(text);
		assertEquals("2400", text.get());
		// The value is unchanged, so updateIfDifferent returns false and nothing is recorded.
		serial.save();
		assertEquals(0, updates.size());

		text.set("9600");
		serial.save();
		assertEquals(1, updates.size());
		// The saved value must be the Integer 9600, converted from the text; the String "9600"
		// would fail this assertion.
		assertEquals(9600, updates.get(0).get("baudrate"));
	}

	@Test
	void integerItemRefusesInvalidValue() throws Exception {
		List<Dictionary<String, Object>> updates = new ArrayList<>();
		// The option labels min and max are paired with the values 300 and 9600; the test expects
		// these to be the field's range.
		AttributeDefinition baudrate = fake(AttributeDefinition.class, Map.of("getID", "baudrate", "getName", "Baud rate",
				"getType", AttributeDefinition.INTEGER, "getOptionLabels", new String[] { "min", "max" },
				"getOptionValues", new String[] { "300", "9600" }));
		TypedConfiguration serial = configurations(baudrate, BAUDRATE, NO_TEXTS, updates).iterator().next();
		PropertyDescriptor<?> property = serial.getProperties().iterator().next();
		TranslatorFactoryService translators = NO_TEXTS;
		FxToolkit.start();
		Button other = new Button();
		// The stage is built on the FX thread, but the Button above is only created here, not
		// shown until it joins the scene.
		Stage stage = FxToolkit.onFx(() -> new Stage());
		TextField field = FxToolkit.onFx(() -> {
			Node item = new InputFieldConfigurationItemFactory(property,
					new TooltipDecorator(new PropertyAttributeTranslator(translators, null, property, "hintKey", PropertyDescriptor::getDescription)),
					new LabelDecorator(new PropertyAttributeTranslator(translators, null, property, "labelKey", PropertyDescriptor::getName)),
					new PropertyLabelExtractor(property)).createItem();
			stage.setScene(new Scene(new VBox(item, other)));
			stage.show();
			stage.requestFocus();
			// The row's QuantifiedInteger is found by its style class, and its inner TextField is
			// what the test types into.
			return ((QuantifiedInteger) item.lookup(".text-input-left")).getInputField();
		});
		// The field can only take focus once the window has focus, so the test waits up to 100
		// times 50 ms, about 5 seconds.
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
				// The maximum 9600 has four digits, so the typed "99999" is cut to "9999".
				field.replaceSelection("99999");
				assertEquals("9999", field.getText());
				// leaving the field clamps the value to the maximum, and that is what is saved
				other.requestFocus();
				// 9999 is above 9600, so leaving the field sets the text to 9600.
				assertEquals("9600", field.getText());
				serial.save();
				assertEquals(9600, updates.get(0).get("baudrate"));

				field.requestFocus();
				field.selectAll();
				field.replaceSelection("5");
				other.requestFocus();
				// 5 is below the minimum 300, so leaving the field raises it to 300, and the
				// property holds the Integer 300 as well.
				assertEquals("300", field.getText());
				assertEquals(300, property.getValue());
				return null;
			});
		} finally {
			// The window is hidden even when an assertion fails, so it does not stay open for
			// other tests.
			FxToolkit.onFx(() -> {
				stage.hide();
				return null;
			});
		}
	}

	/** The main screen finds its device type by the text key it stores; the settings show its text and save the key. */
	@Test
	void textKeyIsShownByItsTextAndSavedAsTheKey() throws Exception {
		List<Dictionary<String, Object>> updates = new ArrayList<>();
		// A string attribute whose options mark its value as a text key. The stored value is the
		// key, and programTranslators supplies its text.
		TypedConfiguration detect = configurations(fake(AttributeDefinition.class, Map.of("getID", "deviceType", "getName", "Device type",
				"getType", AttributeDefinition.STRING, "getOptionLabels", new String[] { "inputType" },
				"getOptionValues", new String[] { "editor.translated" })), Map.of("deviceType", "key.virtualdevicesettings"),
				DeviceScreens.programTranslators(), updates).iterator().next();
		StringProperty text = new SimpleStringProperty();
		detect.getProperties().iterator().next().bind(text);
		// The key is shown as its text.
		assertEquals("Virtual Device", text.get());
		detect.save();
		// Saving unchanged text records nothing, so the text must turn back into the stored key
		// before the comparison.
		assertEquals(List.of(), updates);
	}

	/** A directory row at the settings dialog's size: its field and button inside, the button's text from the bundle. */
	@Test
	void directoryRowFitsTheDialog() throws Exception {
		PropertyDescriptor<?> directory = property("Directory");
		// The row is built with the German bundle, so the button's text comes from there.
		Button browse = laidOut(() -> new FileConfigurationItemFactory(directory, name(directory), tooltip(directory), false,
				ResourceBundle.getBundle("com_prividex_superprog", Locale.GERMAN)).createItem(), ".button");
		assertEquals("Durchsuchen", browse.getText());
		// With a dialog width of 550 and a right padding of 30, the button must end by 520.
		assertTrue(FxToolkit.onFx(() -> browse.localToScene(browse.getLayoutBounds()).getMaxX()) <= DIALOG_WIDTH - 30);
	}

	/** A label longer than its column at the settings dialog's size is shown whole. */
	@Test
	void longLabelIsShownWhole() throws Exception {
		PropertyDescriptor<?> date = property("Datum und Uhrzeit standardmäßig setzen");
		Label label = laidOut(() -> new LabelDecorator(name(date)).decorate(new CheckBox()), ".label");
		// The label's text and the displayed Text node are equal only when nothing has been cut
		// with an ellipsis.
		assertEquals(label.getText(), FxToolkit.onFx(() -> ((Text) label.lookup(".text")).getText()));
	}

	private static final double DIALOG_WIDTH = 550;

	/**
	 * A string attribute with no options and no stored value; returns its single property
	 * descriptor.
	 */
	private PropertyDescriptor<?> property(String name) throws Exception {
		return configurations(fake(AttributeDefinition.class, Map.of("getID", "value", "getName", name, "getType", AttributeDefinition.STRING,
				"getOptionLabels", new String[0], "getOptionValues", new String[0])),
				Map.of(), NO_TEXTS, new ArrayList<>()).iterator().next().getProperties().iterator().next();
	}

	/**
	 * Takes the label from the property's name, looked up by labelKey through translators that
	 * answer null.
	 */
	private static PropertyAttributeTranslator name(PropertyDescriptor<?> property) {
		return new PropertyAttributeTranslator(NO_TEXTS, null, property, "labelKey", PropertyDescriptor::getName);
	}

	/**
	 * Takes the tooltip from the property's description, looked up by hintKey.
	 */
	private static TooltipDecorator tooltip(PropertyDescriptor<?> property) {
		return new TooltipDecorator(new PropertyAttributeTranslator(NO_TEXTS, null, property, "hintKey", PropertyDescriptor::getDescription));
	}

	/** The row laid out in the settings panel at the dialog's size (padding 30 at each side); its node found by the selector. */
	@SuppressWarnings("unchecked")
	private static <T extends Node> T laidOut(Callable<Node> row, String selector) throws Exception {
		FxToolkit.start();
		return FxToolkit.onFx(() -> {
			Node item = row.call();
			VBox panel = new VBox(item);
			panel.setPadding(new Insets(10, 30, 10, 30));
			// The Scene is never shown, but the panel needs one so that applyCss can style it; its
			// size of 550 by 200 sets the width for layout.
			new Scene(panel, DIALOG_WIDTH, 200);
			panel.applyCss();
			panel.layout();
			// The cast is unchecked; a node of another type fails with ClassCastException only
			// when the caller assigns it.
			return (T) item.lookup(selector);
		});
	}
}
