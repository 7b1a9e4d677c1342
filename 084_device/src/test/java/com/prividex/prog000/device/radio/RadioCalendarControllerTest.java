/*
 * Checks that a radio calendar controller built before the meter was read picks up the month flags
 * when the read arrives. It also checks that a month ticked afterwards reaches the register
 * written back to the meter. A real buffered connection wraps a proxy data connection, and that
 * proxy answers records from a map that the test fills later. The month flags are twelve plain
 * properties handed out by a RadioCalendarMonths proxy.
 */
package com.prividex.prog000.device.radio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarDays;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarHours;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarMonths;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.junit.jupiter.api.Test;

/**
 * The radio calendar of a screen built before the meter was read (as the device screens are at
 * start): the register starts empty and the meter's calendar comes with the read. Needs the
 * JavaFX toolkit.
 */
class RadioCalendarControllerTest {

	private static <T> T service(Class<T> type, java.lang.reflect.InvocationHandler h) {
		// Uses the class loader of the interface itself.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h));
	}

	@Test
	void monthTickedAfterTheReadIsWrittenToTheCalendar() throws Exception {
		FxToolkit.start();
		Map<String, String> meter = new HashMap<>();
		BufferedMBusDataConnection conn = new BufferedMBusDataConnection();
		conn.setDataConnection(service(MBusDataConnection.class, (p, m, a) -> switch (m.getName()) {
			// Keys not in the map give null, so every read before the put finds no record.
			case "getRecord" -> meter.containsKey(a[0]) ? new MbusRecord(new MbusKey((String) a[0]), meter.get(a[0])) : null;
			// The connection always reports that it is not busy.
			case "getBusyProperty" -> new SimpleBooleanProperty(false);
			default -> null;
		}));
		RadioCalendarControllerImpl<RadioCalendarHours, RadioCalendarDays, RadioCalendarMonths> calendar = FxToolkit
				.onFx(() -> new RadioCalendarControllerImpl<>(null, null, conn, null) {
					@Override
					public String getRadioActivityCalendarMbusKey() {
						// Points the controller at the record key that the test fills below.
						return "DataContainerForManufacturerProtocol-0-2-0-0";
					}
				});
		List<BooleanProperty> months = new ArrayList<>();
		// Twelve flags, index 0 for January.
		for (int i = 0; i < 12; i++) {
			months.add(new SimpleBooleanProperty());
		}
		FxToolkit.onFx(() -> {
			calendar.setRadioCalendarMonths(service(RadioCalendarMonths.class,
					(p, m, a) -> m.getName().equals("getMonthProperty") ? new SimpleIntegerProperty() : months));
			return null;
		});

		// the read brings the meter's calendar: only February is on
		meter.put("DataContainerForManufacturerProtocol-0-2-0-0", "00000000000400");
		// Re-reads through the proxy, so the record put just before now reaches the controller.
		conn.refresh();
		// The flags are read on the FX thread; only January and February are compared.
		assertEquals(List.of(false, true), FxToolkit.onFx(() -> List.of(months.get(0).get(), months.get(1).get())));
		// January ticked by the user goes to the register that is written to the meter
		FxToolkit.onFx(() -> {
			months.get(0).set(true);
			return null;
		});
		// The register is read directly from the test thread, right after the tick on the FX
		// thread has returned.
		assertEquals("00000000000600", calendar.radioActivityProperty.get());
	}
}
