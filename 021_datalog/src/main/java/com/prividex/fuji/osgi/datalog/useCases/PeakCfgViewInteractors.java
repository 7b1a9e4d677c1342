/*
 * Sets a Peak's next storage to the coming midnight for daily periods, or to midnight on the first
 * of next month for monthly ones. It writes that instant, the period text, unit and default value
 * to the Peak and to its current configurator. setMyPeak must be called first.
 */
package com.prividex.fuji.osgi.datalog.useCases;

import com.prividex.fuji.osgi.datalog.entities.Peak;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;

import java.util.Calendar;

public class PeakCfgViewInteractors implements PeakCfgViewUseCase {
	private Peak myPeak;

	public PeakCfgViewInteractors() {
	}

	public void setMyPeak(Peak myPeak) {
		this.myPeak = myPeak;
	}

	@Override
	public void onFrequencyChanged(String stringValue, Supercal5DataLogStoragePeriod newValue) {
		Calendar cal = Calendar.getInstance();

		if (newValue == null)
			return;
		// Any other non-null period leaves the calendar at the current time, and that time is
		// still written below.
		switch (newValue) {
		case ONE_DAY:
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
			break;
		case MONTH:
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			// The day is set to 1 before the month advances, so on the 31st the month step cannot
			// overflow into the month after.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
			break;
		}

		myPeak.setNextStorage(new MbusDateTime(cal.getTime()));
		myPeak.getCurrentConfigurator().setNextStorage(new MbusDateTime(cal.getTime()));
		myPeak.setStoragePeriod(stringValue);
		myPeak.getCurrentConfigurator().setStoragePeriodUnit(newValue.getUnitValue().longValue());
		myPeak.getCurrentConfigurator().setStoragePeriodValue(newValue.getDefaultValue().longValue());

	}

	@Override
	public void onMaximumValueChanged() {
	};

}
