/*
 * Adapts the shared radio calendar controller to this device by naming the record that holds the
 * radio activity calendar. Translation, connection and license handling all go straight to the
 * base class, and the same three calendar types parameterise both the base controller and the UI
 * controller interface.
 */
package com.prividex.devices.supercomw1.osgi.radio;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarDays;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarHours;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarMonths;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarUIController;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.radio.RadioCalendarControllerImpl;
import com.prividex.superprog.license.SuperProgLicense;

public class W1RadioCalendarController
		extends RadioCalendarControllerImpl<RadioCalendarHours, RadioCalendarDays, RadioCalendarMonths>
		implements RadioCalendarUIController<RadioCalendarHours, RadioCalendarDays, RadioCalendarMonths> {

	public W1RadioCalendarController(TranslatorFactoryService translatorFactory, Translator translator,
			BufferedMBusDataConnection myConn, SuperProgLicense myLicense) {
		super(translatorFactory, translator, myConn, myLicense);
	}

	@Override
	public String getRadioActivityCalendarMbusKey() {
		// The same fixed key is returned on every call, so the calendar always maps to this one
		// manufacturer-protocol data container record.
		return "DataContainerForManufacturerProtocol-0-2-0-0";
	}
}
