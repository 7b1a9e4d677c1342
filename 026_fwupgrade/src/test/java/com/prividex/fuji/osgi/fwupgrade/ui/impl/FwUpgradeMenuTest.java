/*
 * Drives the firmware-upgrade menu end to end. upgrade() writes a virtual device file, connects a
 * data service through the virtual connection factory, activates the meter's data connection and
 * waits for its read, then wires the upgrade service and the menu item by reflection. Firing the
 * menu opens the view; the test sets the view's chosen file, fires its write button, and polls for
 * a result dialog. It returns the view's message area followed by the dialog's text. The
 * pseudo-terminal passes the bytes sent on the serial line to bootloader(), which answers each
 * complete frame.
 */
package com.prividex.fuji.osgi.fwupgrade.ui.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.bootloader.lib.comm.protocol.BootloaderCommCommands;
import com.prividex.bootloader.utils.Utils;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fuji.osgi.upgrade.service.FirmwareUpgradeServiceImpl;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualConnectionFactory;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDataConnectionFactory;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.osgi.mbusdata.wiredmbus.PseudoTerminal;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectorService;

/**
 * The firmware-upgrade entry of the Device menu opens its view; the chosen Intel HEX file is checked
 * and written by the Supercal 5 upgrade service: the connected device (a virtual Supercal 5) is read and switched to its bootloader, which answers on a serial line (a pseudo-terminal here),
 * the file's data goes to it and the device's records are written back. A damaged file is refused
 * and reported as a failed upgrade. The file dialog cannot be driven, so the test sets the chosen
 * file. Needs the JavaFX toolkit (Xvfb or headless Monocle) and Linux pseudo-terminals.
 */
class FwUpgradeMenuTest {

	/** 4 bytes at 0x0800_0000, then the end of file. */
	private static final String HEX = ":020000040800F2\n:0400000001020304F2\n:00000001FF\n";

	/** A Supercal 5's answer (meter 70000001, heat, volume 3456.78 and its software version). */
	private static final String SUPERCAL_5 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<VirtualDevice Version=\"1.0\"><FrameSet ApplicationReset=\"0\"><Pdu FrameNumber=\"0\">"
			+ "08017201000070EE4D4604010000000C06452301000C14785634000B2D5000000B3B2001000A5A50060A5E1004046D2A0C2E3C02FD0FB304"
			+ "</Pdu></FrameSet></VirtualDevice>";

	/**
	 * Counted down when the progress service is asked to unregister a task, which upgrade() takes
	 * as the end of the device's read; with a count of one, only the first such call matters.
	 */
	private final CountDownLatch readDone = new CountDownLatch(1);

	/** Whether the upgrade service starts before the device's connection is chosen. */
	private boolean startedBeforeConnection;

	@SuppressWarnings("unchecked")
	private static <T> T service(Class<T> type, InvocationHandler h) {
		// Proxy implementing only type, defined in this test class's loader; h picks each return
		// value.
		return (T) Proxy.newProxyInstance(FwUpgradeMenuTest.class.getClassLoader(), new Class<?>[] { type }, h);
	}

	/**
	 * Sets a field by name in the target's class or a superclass, throwing NoSuchFieldException
	 * when no class in the chain declares it.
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

	/** A bootloader: answers each request frame (length LSB first) with the command echoed and status 0. */
	private static int bootloader(byte[] pending, ByteArrayOutputStream reply) {
		// Returns 0, answering nothing, until at least the two length bytes are pending.
		if (pending.length < 2) {
			return 0;
		}
		// The length comes low byte first: pending starting 07 00 gives 7, so 7 bytes are needed
		// before an answer.
		int length = (pending[0] & 0xFF) | (pending[1] & 0xFF) << 8;
		if (pending.length < length) {
			return 0;
		}
		// Five-byte answer: its own length 5, low byte first, then the request's command byte,
		// status 0, and a checksum computed over the array while its last byte is still 0.
		byte[] answer = { 5, 0, pending[2], 0, 0 };
		answer[4] = Utils.CalculateChecksum(answer);
		reply.writeBytes(answer);
		// Returns the length of the frame it answered.
		return length;
	}

	/**
	 * Any unregisterTask call counts readDone down; boolean methods return false and all others
	 * null.
	 */
	private final ProgressService progress = service(ProgressService.class, (p, m, a) -> {
		if (m.getName().equals("unregisterTask")) {
			readDone.countDown();
		}
		return m.getReturnType() == boolean.class ? false : null;
	});

	/** Opens the menu's view on the connected Supercal 5, writes the file and gives the view's messages. */
	private String upgrade(Path dir, Path firmware, PseudoTerminal serial) throws Exception {
		// The connection URI's device and directory parameters point to this file in the temp dir.
		Files.writeString(dir.resolve("Supercal5.svdx"), SUPERCAL_5);
		FxToolkit.start();
		IStatusService status = service(IStatusService.class, (p, m, a) -> null);
		DataSrvImpl srv = new DataSrvImpl();
		set(srv, "connector", service(ConnectorService.class,
				(p, m, a) -> new VirtualConnectionFactory().createConnection((String) a[0], ConnectorService.READ_WRITE, false)));
		set(srv, "eventAdmin", service(EventAdmin.class, (p, m, a) -> null));
		set(srv, "statusBar", status);
		set(srv, "progressSrv", progress);
		VirtualDataConnectionFactory factory = new VirtualDataConnectionFactory();
		set(factory, "progressService", progress);
		srv.setDataConnectionFactory(factory, Collections.emptyMap());
		srv.connect("virtualSettings://device=Supercal5.svdx;directory=" + dir);
		// detect() must identify the virtual meter before the data connection is activated.
		assertEquals("MBUS:SON:70000001:70:4", srv.detect());

		Supercal731DataConnection device = new Supercal731DataConnection();
		set(device, "translatorFactory", PseudoTerminal.translators());
		set(device, "dataSrv", srv);
		set(device, "statusService", status);
		set(device, "progressService", progress);
		// The configuration admin hands out one configuration whose every method returns null.
		Configuration none = service(Configuration.class, (p, m, a) -> null);
		set(device, "configAdmin", service(ConfigurationAdmin.class, (p, m, a) -> none));
		device.activate(service(ComponentContext.class, (p, m, a) -> null));
		// Waits up to 20 seconds for the device's read, which the progress service signals.
		assertTrue(readDone.await(20, TimeUnit.SECONDS));

		// the upgrade service finds the device's serial port in the connection's address
		FirmwareUpgradeServiceImpl upgrader = new FirmwareUpgradeServiceImpl();
		set(upgrader, "translatorFactory", PseudoTerminal.translators());
		set(upgrader, "dataConn", device);
		// One-element array, so the proxy's lambda reads the current URI on each call. When
		// startedBeforeConnection is set, the URI is null during activate and only filled in
		// afterwards, and the test still expects the upgrade to succeed.
		String[] uri = { startedBeforeConnection ? null : "optical://" + serial.path() + ";" };
		set(upgrader, "mbusData", service(MBusDataService.class, (p, m, a) -> m.getName().equals("getConnectionUri")
				? uri[0] : m.getReturnType() == boolean.class ? true : null));
		upgrader.activate(null);
		uri[0] = "optical://" + serial.path() + ";";

		FwUpgradeMenuBarItem menu = new FwUpgradeMenuBarItem();
		set(menu, "translatorFactory", PseudoTerminal.translators());
		set(menu, "stageService", service(StageService.class,
				(p, m, a) -> m.getName().equals("getStylesheets") ? List.of() : null));
		set(menu, "mainFrameService", service(IMainFrameService.class, (p, m, a) -> null));
		set(menu, "fwUpgradeService", upgrader);
		// The menu content is fired on the FX thread and the opened view is found among the
		// showing windows; orElseThrow fails the test if none opened.
		FwUpgradeView view = FxToolkit.onFx(() -> {
			menu.activate(null);
			menu.getContent().fire();
			return (FwUpgradeView) Window.getWindows().stream().filter(w -> w instanceof FwUpgradeView && w.isShowing())
					.findFirst().orElseThrow();
		});
		// The translators give back keys, so the view's texts are compared with keys.
		assertEquals("key.fwnofile", FxToolkit.onFx(() -> ((Label) view.getScene().lookup("#fileName")).getText()));

		set(view, "fwFile", firmware.toFile());
		// Posted with runLater and not waited for, so this thread can poll for the result.
		Platform.runLater(() -> ((Button) view.getScene().lookup("#writeFw")).fire());
		// the result is shown in a dialog
		for (int i = 0; i < 600; i++) {
			// Polls every 50 ms, up to 600 times (about 30 seconds), for a showing window that has
			// a #lblWrnMessage label.
			Window result = FxToolkit.onFx(() -> Window.getWindows().stream()
					.filter(w -> w.isShowing() && w.getScene().lookup("#lblWrnMessage") != null).findFirst().orElse(null));
			if (result != null) {
				return FxToolkit.onFx(() -> {
					String shown = ((Label) result.getScene().lookup("#lblWrnMessage")).getText();
					((Button) result.getScene().lookup(".button")).fire();
					// The dialog's text is read before its button is fired. Dialog text comes
					// after a newline, so endsWith checks the dialog's message.
					view.close();
					return ((TextArea) view.getScene().lookup("#msgArea")).getText() + "\n" + shown;
				});
			}
			Thread.sleep(50);
		}
		// Reached only when no result dialog appeared during polling.
		throw new AssertionError("no result");
	}

	@Test
	void upgradeUsesTheConnectionChosenAfterTheServiceStarted(@TempDir Path dir) throws Exception {
		// Leaves the connection URI null while the upgrade service activates.
		startedBeforeConnection = true;
		Path firmware = Files.writeString(dir.resolve("sc5.hex"), HEX);
		try (PseudoTerminal serial = new PseudoTerminal(FwUpgradeMenuTest::bootloader)) {
			String messages = upgrade(dir, firmware, serial);

			assertTrue(messages.endsWith("key.successfwupgrademsg"), messages);
		}
	}

	@Test
	void firmwareFileIsWrittenToTheBootloader(@TempDir Path dir) throws Exception {
		Path firmware = Files.writeString(dir.resolve("sc5.hex"), HEX);
		try (PseudoTerminal serial = new PseudoTerminal(FwUpgradeMenuTest::bootloader)) {
			String messages = upgrade(dir, firmware, serial);

			assertTrue(messages.contains("key.writefwsuccess"), messages);
			assertTrue(messages.endsWith("key.successfwupgrademsg"), messages);
			// Expected last frame: a write-and-restart of bytes 1, 2, 3, 4 at address bytes 0, 0,
			// 0, 8, the file's 4 bytes at 0x0800_0000. Only the tail of everything sent is
			// compared.
			byte[] write = new BootloaderCommCommands().WriteBytesRestart(new byte[] { 0, 0, 0, 8 }, new byte[] { 1, 2, 3, 4 });
			byte[] sent = serial.received();
			assertArrayEquals(write, Arrays.copyOfRange(sent, sent.length - write.length, sent.length));
		}
	}

	@Test
	void damagedFirmwareFileIsRefused(@TempDir Path dir) throws Exception {
		// Alters the end of the data record's line, and the test expects the upgrade to refuse the
		// file.
		Path firmware = Files.writeString(dir.resolve("sc5.hex"), HEX.replace("04F2", "04F3"));
		try (PseudoTerminal serial = new PseudoTerminal(FwUpgradeMenuTest::bootloader)) {
			String messages = upgrade(dir, firmware, serial);

			assertTrue(messages.contains("key.writefwfail"), messages);
			assertTrue(messages.endsWith("key.failfwupgrademsg"), messages);
		}
	}

	@Test
	void missingFirmwareFileFailsTheUpgrade(@TempDir Path dir) throws Exception {
		try (PseudoTerminal serial = new PseudoTerminal(FwUpgradeMenuTest::bootloader)) {
			// moved.hex is never written, so the chosen file does not exist.
			String messages = upgrade(dir, dir.resolve("moved.hex"), serial);

			assertTrue(messages.endsWith("key.failfwupgrademsg"), messages);
		}
	}
}
