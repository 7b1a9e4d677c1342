/*
 * Keeps a History's next storage instant in step with three view settings: storage period, day of
 * month and start month. onFrequencyChanged picks the next hourly, daily, monthly or half-yearly
 * instant, and also sets the unit and default value on the current configurator.
 * onDayOfMonthChanged and monthChanged recompute only the next instant, from fields stored
 * earlier. Without a stored period they do not reschedule. setMyHistory must precede these calls.
 */
package com.prividex.fuji.osgi.datalog.useCases;

import com.prividex.fuji.osgi.datalog.entities.History;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;

import java.util.Calendar;

public class HistoryCfgViewInteractors implements HistoryCfgViewUseCase {
	private Supercal5DataLogStoragePeriod storagePeriod;
	/**
	 * Day used by monthly and half-yearly schedules; it starts at the first.
	 */
	private int dayOfMonth = 1;
	private History myHistory;
	/**
	 * Zero-based Calendar month for half-yearly schedules, set in monthChanged from a one-based
	 * view value; it starts at January (0).
	 */
	private int month = 0;

	public HistoryCfgViewInteractors() {
	}

	@Override
	public void onFrequencyChanged(String stringValue, Supercal5DataLogStoragePeriod newValue) {
		// Stored before the null check, so a null period clears the stored one and later day or
		// month changes stop rescheduling.
		storagePeriod = newValue;

		Calendar cal = Calendar.getInstance();
		// Truncates to the minute by subtracting the current seconds; milliseconds are kept.
		cal.add(Calendar.SECOND, -(cal.get(Calendar.SECOND)));
		cal.set(Calendar.MINUTE, 0);

		if (storagePeriod == null)
			return;

		switch (storagePeriod) {
		case ONE_HOUR:
			cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1);
			myHistory.setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setStoragePeriodUnit(storagePeriod.getUnitValue().longValue());
			myHistory.getCurrentConfigurator().setStoragePeriodValue(storagePeriod.getDefaultValue().longValue());
			break;
		case ONE_DAY:// Every Day
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			myHistory.setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setStoragePeriodUnit(storagePeriod.getUnitValue().longValue());
			myHistory.getCurrentConfigurator().setStoragePeriodValue(storagePeriod.getDefaultValue().longValue());
			break;
		case MONTH:
			// The lenient Calendar normalises month overflow, so December plus one becomes January
			// of the next year. The chosen day is then applied in that month.
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
			cal.set(Calendar.DAY_OF_MONTH, this.dayOfMonth);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			myHistory.setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setStoragePeriodUnit(storagePeriod.getUnitValue().longValue());
			myHistory.getCurrentConfigurator().setStoragePeriodValue(storagePeriod.getDefaultValue().longValue());
			break;
		case SIXMONTHS: // Every 6 month
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 6);
			cal.set(Calendar.DAY_OF_MONTH, this.dayOfMonth);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			myHistory.setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setStoragePeriodUnit(storagePeriod.getUnitValue().longValue());
			myHistory.getCurrentConfigurator().setStoragePeriodValue(storagePeriod.getDefaultValue().longValue());
			break;
		default:
			break;
		}
	}

	@Override
	public void onDayOfMonthChanged(int newValue) {
		this.dayOfMonth = newValue;

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, -(cal.get(Calendar.SECOND)));
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);

		if (storagePeriod == null)
			return;

		switch (storagePeriod) {
		case MONTH:
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// If the chosen day at midnight has already passed this month, the schedule moves to
			// that day next month. For example, on the 20th with day 5 the result is the 5th of
			// next month.
			if (cal.before(Calendar.getInstance()))
				cal.add(Calendar.MONTH, 1);

			myHistory.setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setNextStorage(new MbusDateTime(cal.getTime()));
			break;
		case SIXMONTHS:
			cal.set(Calendar.DAY_OF_MONTH, this.dayOfMonth);
			cal.set(Calendar.MONTH, month);
			// Starts a year back at the chosen day and month, then steps forward six months at a
			// time until the date is no longer in the past. For example, in mid May with month
			// index 2, the steps run March last year, September last year, March this year, then
			// September this year.
			cal.add(Calendar.YEAR, -1);

			while (cal.before(Calendar.getInstance())) {
				cal.add(Calendar.MONTH, 6);
			}

			myHistory.setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setNextStorage(new MbusDateTime(cal.getTime()));
			break;
		}
	}

	@Override
	public void monthChanged(int newValue) {

		Calendar cal = Calendar.getInstance();
		// View months are one-based, while Calendar months are zero-based.
		month = newValue-1;

		// Only half-yearly schedules depend on the month; for other periods the month is just
		// stored.
		if (this.storagePeriod == Supercal5DataLogStoragePeriod.SIXMONTHS) {
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			cal.set(Calendar.MONTH, month);
			cal.add(Calendar.YEAR, -1);

			while (cal.before(Calendar.getInstance())) {
				cal.add(Calendar.MONTH, 6);
			}

			myHistory.setNextStorage(new MbusDateTime(cal.getTime()));
			myHistory.getCurrentConfigurator().setNextStorage(new MbusDateTime(cal.getTime()));
		}

	}

	public void setMyHistory(History myHistory) {
		this.myHistory = myHistory;
	}

	@Override
	public void setStoragePeriod(Supercal5DataLogStoragePeriod storagePeriod) {
		// Sets the period without recomputing the next storage, so later day or month changes use
		// this period.
		this.storagePeriod = storagePeriod;
	}

}
