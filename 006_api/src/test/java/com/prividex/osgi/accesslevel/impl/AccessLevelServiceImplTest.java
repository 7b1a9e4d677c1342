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
import java.util.List;

import org.junit.jupiter.api.Test;

class AccessLevelServiceImplTest {

	private static <T> T proxy(Class<T> type, List<String> accessLevels) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if ("setAccessLevel".equals(m.getName())) {
				accessLevels.add((String) args[0]);
			}
			return "equals".equals(m.getName()) ? (Object) (p == args[0]) : null;
		}));
	}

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
	void installerPasswordRaisesLevelAndIsSentByStdInstallerConnections() {
		List<String> shown = new ArrayList<>();
		AccessLevelServiceImpl service = new AccessLevelServiceImpl();
		service.statusService = proxy(IStatusService.class, shown);
		StdInstallerPasswordConnection conn = proxy(StdInstallerPasswordConnection.class, shown);
		MBusDataConnection otherConn = proxy(MBusDataConnection.class, shown);

		service.activate(config(""));
		service.addConnection(conn);
		assertEquals(AccessLevel.User.getIntegerValue(), service.getAccessLevelProperty().get());
		assertEquals("User", shown.get(shown.size() - 1));
		assertNull(service.getAccessLevelRecords(conn));

		// the installer password is given in the settings
		service.activate(config("12345678"));
		assertEquals(AccessLevel.Installer.getIntegerValue(), service.getAccessLevelProperty().get());
		assertEquals("Installer", shown.get(shown.size() - 1));
		Collection<IMbusRecord> records = service.getAccessLevelRecords(conn);
		assertEquals(1, records.size());
		IMbusRecord rec = records.iterator().next();
		assertEquals("AccessCodeOperator-0-0-0-0", rec.getKey().toString());
		assertEquals("12345678", rec.getValueAsString());
		// connections that do not take the standard installer password get no records
		assertNull(service.getAccessLevelRecords(otherConn));

		// the level is cleared from the status line once the connection is gone
		service.removeConnection(conn);
		assertEquals("", shown.get(shown.size() - 1));
	}
}
