/*
 * Runs a configuration copy end to end against a virtual device. A data service connects to a
 * device file, a device connection reads it, the copy service sits on top, and the menu item opens
 * the copy view where a protocol is loaded and written. Collaborators are dynamic proxies, and
 * fields are filled by reflection because no framework injects them. The outcome is read from the
 * view's message area, polled until a confcopy key appears, and from the errors the copy service
 * collects.
 */
package com.prividex.configuration.copy.ui.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.devices.slc.osgi.configuration.copy.SuperlinkCConfigurationCopyService;
import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualConnectionFactory;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDataConnectionFactory;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.install.protocol.matcher.InstallProtocolFactory;
import com.prividex.install.protocol.matcher.InstallProtocolWriter;
import com.prividex.install.protocol.model.InstallProtocol;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.osgi.appdef.superprog.DefaultSuperprogAppDefinition;
import com.prividex.tasks.errors.IncompatibleDevicesError;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.superlinkc.SUPERLINK_C;
import com.prividex.xmlfile.api.FileModel;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectorService;

/**
 * Configuration copy from the Device menu: the view opens on the connected device (a virtual
 * Superlink C at installer level) with its copy service and takes an installation protocol saved from
 * another device to write; a protocol of a Superaqua 1 is refused with the clone task's
 * IncompatibleDevicesError. The file dialog cannot be driven, so the test reads the chosen file as
 * the view's open action does. Needs the JavaFX toolkit (Xvfb or headless Monocle).
 */
class ConfigurationCopyTest {

	/** An installation protocol saved from a device (manufacturer, version, medium) with a certificate key to copy. */
	private static String protocol(int version, int medium) {
		// Builds a minimal install protocol with one frame set and one M-Bus block. version and
		// medium fill the Version and DeviceType records, so the two tests differ only in these
		// two values.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<InstallProtocol FileVersion=\"1.1\">\n"
				+ "  <Device Name=\"Device\">\n"
				+ "    <Data>\n"
				+ "      <FrameSet ApplicationReset=\"0\">\n"
				+ "        <MbusBlock Number=\"1\">\n"
				+ record("Manufacturer-0-0-0-0", "SON") + record("Version-0-0-0-0", String.valueOf(version))
				+ record("DeviceType-0-0-0-0", String.valueOf(medium)) + record("OtherSoftwareVersion-0-0-0-0", "1.2")
				+ record("SecurityKey-0-2-0-0", "00112233445566778899AABBCCDDEEFF")
				+ "        </MbusBlock>\n"
				+ "      </FrameSet>\n"
				+ "    </Data>\n"
				+ "  </Device>\n"
				+ "</InstallProtocol>\n";
	}

	/**
	 * The shipped Superlink C's answer, with the installer access level its password gives (01 FF 2B
	 * 01) and its software version (01 FD 0F 12).
	 */
	private static final String SUPERLINK_C_AT_INSTALLER_LEVEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<VirtualDevice Version=\"1.0\"><FrameSet ApplicationReset=\"0\"><Pdu FrameNumber=\"0\">"
			+ "08017204000051EE4D320E010000000C7804000051046D2A0C2E3C01FF420401FF2B0101FD0F12</Pdu></FrameSet></VirtualDevice>";

	/**
	 * Splits an access key such as SecurityKey-0-2-0-0 into name, subunit, tariff, storage and
	 * function; the key needs five dash-separated parts, or k[4] throws.
	 */
	private static String record(String key, String value) {
		String[] k = key.split("-");
		return "          <MbusRecord><Key AccessKey=\"" + key + "\" Name=\"" + k[0] + "\" Subunit=\"" + k[1] + "\" Tariff=\""
				+ k[2] + "\" Storage=\"" + k[3] + "\" Function=\"" + k[4] + "\"/><Value PhysicalUnit=\"\">" + value
				+ "</Value></MbusRecord>\n";
	}

	/**
	 * Counted down by the progress proxy on unregisterTask; the wiring waits on it as the sign
	 * that the connection's first read has ended.
	 */
	private final CountDownLatch readDone = new CountDownLatch(1);

	@SuppressWarnings("unchecked")
	private static <T> T service(Class<T> type, InvocationHandler h) {
		return (T) Proxy.newProxyInstance(ConfigurationCopyTest.class.getClassLoader(), new Class<?>[] { type }, h);
	}

	/**
	 * Walks up from the runtime class, because the field may be declared in a superclass; it
	 * throws only if no class in the chain declares the name.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The bundle FrameworkUtil answers for the program's classes (see 001's TestBundleHelper). */
	private static void bundleOfTheProgram(Bundle bundle) throws Exception {
		// Writes the static field by name on a class loaded only by reflection; passing null
		// undoes the setting.
		Field f = Class.forName("com.prividex.osgi.license.impl.TestBundleHelper").getDeclaredField("bundle");
		f.setAccessible(true);
		f.set(null, bundle);
	}

	private final TranslatorFactoryService translators = DeviceScreens.keyTranslators();

	/**
	 * A proxy may not return null for a primitive result, so boolean methods get false and all
	 * others get null.
	 */
	private final ProgressService progress = service(ProgressService.class, (p, m, a) -> {
		if (m.getName().equals("unregisterTask")) {
			readDone.countDown();
		}
		return m.getReturnType() == boolean.class ? false : null;
	});

	private final IStatusService status = service(IStatusService.class, (p, m, a) -> null);

	/** The copy service on the connected virtual Superlink C, wired as the framework wires it. */
	private SuperlinkCConfigurationCopyService copyServiceOnTheConnectedSuperlinkC(Path dir) throws Exception {
		// The device file goes into the temporary directory that the connect URL below names.
		Files.writeString(dir.resolve("SuperlinkC.svdx"), SUPERLINK_C_AT_INSTALLER_LEVEL);
		DataSrvImpl srv = new DataSrvImpl();
		set(srv, "connector", service(ConnectorService.class,
				(p, m, a) -> new VirtualConnectionFactory().createConnection((String) a[0], ConnectorService.READ_WRITE, false)));
		set(srv, "eventAdmin", service(EventAdmin.class, (p, m, a) -> null));
		set(srv, "statusBar", status);
		set(srv, "progressSrv", progress);
		VirtualDataConnectionFactory factory = new VirtualDataConnectionFactory();
		set(factory, "progressService", progress);
		srv.setDataConnectionFactory(factory, Collections.emptyMap());
		srv.connect("virtualSettings://device=SuperlinkC.svdx;directory=" + dir);
		// The detected id confirms the written file was loaded before a connection is built on it.
		assertEquals("MBUS:SON:51000004:50:14", srv.detect());

		SuperlinkCDataConnection conn = new SuperlinkCDataConnection();
		set(conn, "dataSrv", srv);
		set(conn, "statusService", status);
		set(conn, "progressService", progress);
		set(conn, "accessLevelSrv", service(AccessLevelService.class, (p, m, a) -> null));
		// Only getBundleContext is answered; the context it gives returns an empty Bundle array
		// for every call.
		conn.activate(service(ComponentContext.class, (p, m, a) -> m.getName().equals("getBundleContext")
				? service(BundleContext.class, (p2, m2, a2) -> new Bundle[0]) : null));
		// Waits up to 20 seconds, so the copy service starts on a connection that already holds
		// the device's records.
		assertTrue(readDone.await(20, TimeUnit.SECONDS));

		SuperlinkCConfigurationCopyService copy = new SuperlinkCConfigurationCopyService();
		set(copy, "dataConn", conn);
		set(copy, "mbusData", srv);
		set(copy, "statusService", status);
		copy.activate(null);
		return copy;
	}

	/**
	 * Opens the copy view from the menu on the connected Superlink C, loads the protocol, writes it
	 * and gives the messages the view shows once the copy ends; the copy service is returned in
	 * {@code copy[0]}.
	 */
	private String copyFromProtocol(Path storage, String protocolXml, SuperlinkCConfigurationCopyService[] copy)
			throws Exception {
		FxToolkit.start();
		copy[0] = copyServiceOnTheConnectedSuperlinkC(storage);
		// A real framework, with its storage in the temporary directory, running while the view
		// code looks up its bundle.
		Felix framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, storage.resolve("felix").toString()));
		framework.start();
		// The framework is itself a Bundle, the system bundle, and serves as the program's bundle
		// here.
		bundleOfTheProgram(framework);
		try {
			ConfigurationCopyMenuBarItem menu = new ConfigurationCopyMenuBarItem();
			set(menu, "translatorFactory", translators);
			set(menu, "stageService", service(StageService.class,
					(p, m, a) -> m.getName().equals("getStylesheets") ? List.of() : null));
			set(menu, "configurationCopyService", copy[0]);
			set(menu, "statusService", status);
			set(menu, "progressService", progress);
			// Every configuration call returns null, so the menu finds no stored settings.
			Configuration stored = service(Configuration.class, (p, m, a) -> null);
			set(menu, "configAdmin", service(ConfigurationAdmin.class, (p, m, a) -> stored));
			set(menu, "applicationDef", new DefaultSuperprogAppDefinition());
			CopyConfigurationSettingsConfiguration settings = service(CopyConfigurationSettingsConfiguration.class,
					(p, m, a) -> m.getName().equals("directory") ? storage.toString() : null);
			// Activation and firing the menu item run on the FX thread, because they create and
			// show a window.
			FxToolkit.onFx(() -> {
				menu.activate(null, settings);
				menu.getContent().fire();
				return null;
			});
			// Finds the opened view among the showing windows by its scene root; orElseThrow fails
			// the test if the menu opened none.
			ConfigurationCopyView view = FxToolkit.onFx(() -> Window.getWindows().stream()
					.filter(w -> w.isShowing() && w.getScene().getRoot() instanceof ConfigurationCopyView)
					.map(w -> (ConfigurationCopyView) w.getScene().getRoot()).findFirst().orElseThrow());
			Button write = (Button) view.lookup("#writeBtn");
			// Nothing is loaded yet, so writing must be disabled.
			assertTrue(write.isDisabled());

			// the chosen protocol file, read as the open action reads it
			FileModel<InstallProtocol> model = new FileModel<>("InstallProtocol", new InstallProtocolFactory(),
					new InstallProtocolWriter());
			byte[] file = protocolXml.getBytes(StandardCharsets.UTF_8);
			// Parses the bytes as the open action would read the chosen file, with the byte count
			// passed as the size.
			InstallProtocol protocol = model.create(new ByteArrayInputStream(file), file.length);
			copy[0].preProcess(protocol);
			set(view, "frameSets", protocol.getDevice().getData().getFrameSets());
			FxToolkit.onFx(() -> {
				// setRecordsToWrite is private, so it is called by reflection, and on the FX
				// thread because it changes the view's controls.
				Method load = ConfigurationCopyView.class.getDeclaredMethod("setRecordsToWrite");
				load.setAccessible(true);
				load.invoke(view);
				return null;
			});
			assertTrue(!write.isDisabled());

			// Queued with runLater rather than run through onFx, so the test thread stays free to
			// poll while the copy runs.
			Platform.runLater(write::fire);
			TextArea messages = (TextArea) view.lookup("#msgArea");
			String text = "";
			// Polls every 50 ms for at most 300 rounds, about 15 seconds, until a key such as
			// key.confcopydone or key.confcopyfailed appears. On timeout the text collected so far
			// is returned, and the assertions fail showing it.
			for (int i = 0; i < 300 && !text.contains("key.confcopy"); i++) {
				Thread.sleep(50);
				text = FxToolkit.onFx(messages::getText);
			}
			FxToolkit.onFx(() -> {
				((Button) view.lookup("#closeBtn")).fire();
				return null;
			});
			return text;
		} finally {
			// Runs even when an assertion fails, so neither the static bundle nor the framework
			// outlives the test.
			bundleOfTheProgram(null);
			framework.stop();
			framework.waitForStop(10000);
		}
	}

	@Test
	void protocolOfAnotherSuperlinkCIsWrittenToTheConnectedOne(@TempDir Path storage) throws Exception {
		SuperlinkCConfigurationCopyService[] copy = new SuperlinkCConfigurationCopyService[1];
		// Version 50 and medium 14 are the values in the connected device's detected id, so the
		// copy is accepted.
		String text = copyFromProtocol(storage, protocol(50, 14), copy);
		// The whole message text must be exactly the done key, so any extra message fails; the
		// text serves as the failure message.
		assertEquals("key.confcopydone", text.strip(), text);
		assertEquals(List.of(), copy[0].getErrors());
	}

	@Test
	void protocolOfAnotherDeviceTypeIsRefusedWithIncompatibleDevices(@TempDir Path storage) throws Exception {
		SuperlinkCConfigurationCopyService[] copy = new SuperlinkCConfigurationCopyService[1];
		// Version 70 and medium 7 differ from the connected device's 50 and 14. The error names
		// the protocol's device type as old and the connected one as new.
		String text = copyFromProtocol(storage, protocol(70, 7), copy);
		assertTrue(text.contains("key.error : key.incompatibledevices"), text);
		assertTrue(text.contains("key.confcopyfailed"), text);
		IncompatibleDevicesError refusal = (IncompatibleDevicesError) copy[0].getErrors().stream()
				.filter(e -> e instanceof IncompatibleDevicesError).findFirst().orElseThrow();
		assertSame(SQ1.instance, refusal.getOldDevice());
		assertSame(SUPERLINK_C.instance, refusal.getNewDevice());
	}
}
