/*
 * Turns a chosen averaging storage period into the next storage instant, rounded up from now to
 * the next quarter hour, half hour, hour or midnight. It writes that instant, the period text,
 * unit and default value to the Average and to its current configurator. setMyAverage must be
 * called before onFrequencyChanged, which uses the field directly.
 */
package com.prividex.fuji.osgi.datalog.useCases;

import com.prividex.fuji.osgi.datalog.entities.Average;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;

import java.util.Calendar;

public class AverageCfgViewInteractors implements AverageCfgViewUseCase {

	private Average myAverage;
	public AverageCfgViewInteractors() {
	}

	@Override
	public void onFrequencyChanged(String stringValue, Supercal5DataLogStoragePeriod newValue) {

		Calendar cal = Calendar.getInstance();

		if (newValue == null)
			return;

		switch (newValue) {
		case QUARTER_H:
			cal.set(Calendar.SECOND, 0);
			// Rounds the minutes down to a multiple of 15 and adds 15. For example, 10:37 gives
			// minute 45. At 10:50 minute 60 is set, and the lenient Calendar rolls it to 11:00.
			cal.set(Calendar.MINUTE, (cal.get(Calendar.MINUTE) / 15) * 15 + 15);
			break;
		case HALF_H:
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, (cal.get(Calendar.MINUTE) / 30) * 30 + 30);
			break;
		case ONE_HOUR:
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1);
			break;
		case ONE_DAY:
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
			break;
		}

		myAverage.setNextStorage(new MbusDateTime(cal.getTime()));
		myAverage.setStoragePeriod(stringValue);
		myAverage.getCurrentConfigurator().setNextStorage(new MbusDateTime(cal.getTime()));
		myAverage.getCurrentConfigurator().setStoragePeriodUnit(newValue.getUnitValue().longValue());
		myAverage.getCurrentConfigurator().setStoragePeriodValue(newValue.getDefaultValue().longValue());

	}

	public void setMyAverage(Average myAverage) {
		this.myAverage = myAverage;
	}

}
