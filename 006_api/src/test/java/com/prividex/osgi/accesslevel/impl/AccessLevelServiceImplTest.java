/*
 * Drives AccessLevelServiceImpl by hand through one sequence: activation with no password, a
 * malformed password, a valid one, then removal of the connection. Dynamic proxies stand for the
 * status service, the connections and Configuration Admin. Every status text the service sets is
 * appended to one shared list, so its last entry is what the status line shows.
 */
package com.prividex.osgi.accesslevel.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelControl.AccessLevel;
import com.prividex.osgi.accesslevel.api.StdInstallerPasswordConnection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

class AccessLevelServiceImplTest {

	/**
	 * Records every setAccessLevel argument and answers equals by identity; all other calls return
	 * null. Identity equals matters because removing a connection from the service's list compares
	 * by equals.
	 */
	private static <T> T proxy(Class<T> type, List<String> accessLevels) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if ("setAccessLevel".equals(m.getName())) {
				accessLevels.add((String) args[0]);
			}
			return "equals".equals(m.getName()) ? (Object) (p == args[0]) : null;
		}));
	}

	/**
	 * An annotation interface cannot be instantiated directly, so an anonymous class implements
	 * it; only installerPassword matters to the service.
	 */
	private static AccessLevelConfiguration config(String password) {
		return new AccessLevelConfiguration() {
			@Override
			public Class<? extends Annotation> annotationType() {
				return AccessLevelConfiguration.class;
			}

			@Override
			public String installerPassword() {
				return password;
			}
		};
	}

	@Test
	@SuppressWarnings("unchecked")
	void installerPasswordRaisesLevelAndIsSentByStdInstallerConnections() {
		List<String> shown = new ArrayList<>();
		AccessLevelServiceImpl service = new AccessLevelServiceImpl();
		service.statusService = proxy(IStatusService.class, shown);
		StdInstallerPasswordConnection conn = proxy(StdInstallerPasswordConnection.class, shown);
		MBusDataConnection otherConn = proxy(MBusDataConnection.class, shown);
		// Configuration Admin holds no access level configuration yet
		List<Dictionary<String, ?>> stored = new ArrayList<>();
		// getProperties stays null until update is called and then returns the first stored
		// dictionary, so later activations see stored properties and write nothing more.
		Configuration configuration = (Configuration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Configuration.class }, (p, m, args) -> {
					if ("update".equals(m.getName())) {
						stored.add((Dictionary<String, ?>) args[0]);
					}
					return "getProperties".equals(m.getName()) && !stored.isEmpty() ? stored.get(0) : null;
				});
		// Returns that configuration only for the access level PID.
		service.configAdmin = (ConfigurationAdmin) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ConfigurationAdmin.class }, (p, m, args) -> AccessLevelConfiguration.PID.equals(args[0]) ? configuration : null);

		service.activate(config(""));
		// activation creates it, so the settings dialog shows the access level page
		assertEquals(List.of(new Hashtable<>(Map.of("installerPassword", ""))), stored);
		// Only once a connection is added does the status line show a level instead of an empty
		// string.
		service.addConnection(conn);
		assertEquals(AccessLevel.User.getIntegerValue(), service.getAccessLevelProperty().get());
		assertEquals("User", shown.get(shown.size() - 1));
		assertNull(service.getAccessLevelRecords(conn));

		// a wrong password (not 8 digits) opens nothing and is not sent
		service.activate(config("1234567x"));
		assertEquals("User", shown.get(shown.size() - 1));
		assertNull(service.getAccessLevelRecords(conn));

		// the installer password is given in the settings
		service.activate(config("12345678"));
		assertEquals(AccessLevel.Installer.getIntegerValue(), service.getAccessLevelProperty().get());
		assertEquals("Installer", shown.get(shown.size() - 1));
		// Still one entry: the later activations found stored properties and did not write again.
		assertEquals(1, stored.size());
		Collection<IMbusRecord> records = service.getAccessLevelRecords(conn);
		assertEquals(1, records.size());
		IMbusRecord rec = records.iterator().next();
		// Key and value are exactly what the device must receive; the value is the trimmed
		// password.
		assertEquals("AccessCodeOperator-0-0-0-0", rec.getKey().toString());
		assertEquals("12345678", rec.getValueAsString());
		// connections that do not take the standard installer password get no records
		assertNull(service.getAccessLevelRecords(otherConn));

		// the level is cleared from the status line once the connection is gone
		service.removeConnection(conn);
		// An empty string, not User, because no connection remains.
		assertEquals("", shown.get(shown.size() - 1));
	}
}
