/*
 * Supercal5 variant of the radio activity calendar controller. It names the M-Bus record that
 * holds the calendar and converts between the decimal string the UI edits and the 7-byte value
 * stored in that record.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarDays;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarHours;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarMonths;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarUIController;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.prog000.device.radio.RadioCalendarControllerImpl;
import com.prividex.superprog.license.SuperProgLicense;

import java.util.Arrays;

public class SC5RadioCalendarController extends RadioCalendarControllerImpl<RadioCalendarHours,RadioCalendarDays,RadioCalendarMonths> implements RadioCalendarUIController<RadioCalendarHours,RadioCalendarDays,RadioCalendarMonths> {

	public SC5RadioCalendarController(TranslatorFactoryService translatorFactory, Translator translator,BufferedMBusDataConnection myConn, SuperProgLicense myLicense) {
		super(translatorFactory, translator, myConn, myLicense);
	}

	/**
	 * The record key under which this device keeps the radio activity calendar.
	 */
	public String getRadioActivityCalendarMbusKey() {
		return "DataContainerForManufacturerProtocol-6-0-0-0";
	}

	protected byte[] convertCalendarValueToBytes(String stringRepresentation) {
		// Long.parseLong throws NumberFormatException for a string that is not decimal or that is
		// outside the long range. The copy below keeps indices 0 to 6 of the 8 bytes.
		byte[] eightBytesLong = ByteUtils.longToBytes(Long.parseLong(stringRepresentation), false);
		// Calendar value is up to 7 bytes only, so remove one from array.
		return Arrays.copyOfRange(eightBytesLong, 0, eightBytesLong.length - 1);
	}

	protected String convertValueToString(byte[] bytesRepresentation) {
		// Asks for 7 bytes from offset 0, the same length convertCalendarValueToBytes produces,
		// with the same false flag, so a value written by one method reads back with the other.
		return String.valueOf(ByteUtils.getUnsignedValue(false, bytesRepresentation, 0, 7));
	}

}
