package com.prividex.fuji.osgi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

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
 * metatype, their attributes bound to editor text, a changed value saved back to Configuration Admin.
 */
class ConfigAdminSupportTest {

	private static final String PID = "com.example.SerialConfiguration";

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answers.get(method.getName()));
	}

	@Test
	void listsConfiguredComponentsAndSavesChangedValue() throws Exception {
		Hashtable<String, Object> stored = new Hashtable<>(Map.of("baudrate", 2400));
		List<Dictionary<String, Object>> updates = new ArrayList<>();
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
		AttributeDefinition baudrate = fake(AttributeDefinition.class, Map.of("getID", "baudrate", "getName", "Baud rate",
				"getType", AttributeDefinition.INTEGER));
		ObjectClassDefinition ocd = fake(ObjectClassDefinition.class, Map.of("getName", "", "getDescription", "grouping.serial",
				"getAttributeDefinitions", new AttributeDefinition[] { baudrate }));
		MetaTypeInformation info = fake(MetaTypeInformation.class, Map.of("getPids", new String[] { PID, "com.example.NotConfigured" },
				"getObjectClassDefinition", ocd));
		Bundle bundle = fake(Bundle.class, Map.of("getSymbolicName", "com.example"));
		BundleContext context = fake(BundleContext.class, Map.of("getBundles", new Bundle[] { bundle }));
		MetaTypeService metatype = fake(MetaTypeService.class, Map.of("getMetaTypeInformation", info));

		Collection<TypedConfiguration> configurations = new ConfigAdminSupport(context, configAdmin, metatype, null)
				.getConfigurations();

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
}
