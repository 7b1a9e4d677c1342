/*
 * Estimates battery charge use and lifetime from M-Bus records. Every public method first parses a
 * record set into BatteryValues, which throws InvalidParameterException if any of the five
 * required records is missing. Consumed charge in mAh is computed as hours per channel times that
 * channel's current. Averages divide the consumed charge by installed hours, and remaining
 * lifetime divides the capacity left by an average current.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.devices.api.IBatteryCalculator;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * ==INSTALLED TIME==
 * We have two date information: last battery change and current date.
 * The difference is the installed (in use) time.
 * 
 * ==HALT TIME==
 * In order to calculate the consumed energy we need the Halt time because it consumes 
 * also some energy. We calculate it from installed time and the operational times of
 * the Radian and wM-Bus channels.
 * 
 * Total installed time - sum of operational times = halt time
 * 
 * ==CHARGE CONSUMPTION==
 * Calculate consumption of charge by adding portions:
 * CC(halt) + CC(module) + CC(req Radian,Tx) + CC(resp Radian, Rx) + CC(wM-Bus)
 *
 */
public class SuperlinkCBatteryCalculator implements IBatteryCalculator {

	/**
	 * This is the full capacity in mAh; the remaining-lifetime methods subtract the consumed
	 * charge from it.
	 */
	private double totalCapacitymAh;
	private static final double SEC_IN_HOUR = 3600.0;

	/**
	 * Currents are in mA, so multiplying them by hours gives mAh.
	 */
	final private static double INACTIVE_MA = 0.04; //consumption while idle
	final private static double MODULE_ACTIVE_MA = 120; //consumption while the module is active
	final private static double RADIAN_TX_MA = 56;
	final private static double RADIAN_RX_MA = 18.2; 
	final private static double WMBUS_RX_MA = 23.5; 

	/**
	 * BatteryValues holds the times in seconds parsed from one record set. Each flag records
	 * whether its record was seen.
	 */
	private static final class BatteryValues {
		private long installedSec = 0;
		private long radianTxSec = 0;
		private long radianRxSec = 0;
		private long wmBusRxSec = 0;
		private long nbiotSec = 0;

		private boolean installedSecFound=false;
		private boolean radianTxSecFound=false;
		private boolean radianRxSecFound=false;
		private boolean wmBusRxSecFound=false;
		private boolean nbiotSecFound=false;
		
		BatteryValues(Collection<IMbusRecord> currentRecords) {
			// The current clock is the fallback when no DateAndTime record exists. If several
			// exist, the last one wins.
			MbusDateTime date = new MbusDateTime(new Date());
			for (IMbusRecord rec : currentRecords) {
				if (rec.getKey().toString().equals("DateAndTime-0-0-0-0")) {
					date = rec.getValueAsDateTime();
				}
			}
			
			
			// This is a second pass because the installed time needs the reference date found in
			// the first pass, whatever the record order.
			for (IMbusRecord rec : currentRecords) {
				if (rec.getKey().toString().equals("OperatingTime-1-1-0-0")) {
					nbiotSec = rec.getValueAsLong();
					nbiotSecFound=true;
				}
				if (rec.getKey().toString().equals("OperatingTime-0-1-0-0")) {
					radianTxSec = rec.getValueAsLong();
					radianTxSecFound=true;
				}
				if (rec.getKey().toString().equals("OperatingTime-0-2-0-0")) {
					radianRxSec = rec.getValueAsLong();
					radianRxSecFound=true;
				}
				if (rec.getKey().toString().equals("OperatingTime-0-3-0-0")) {
					wmBusRxSec = rec.getValueAsLong();
					wmBusRxSecFound=true;
				}
				if (rec.getKey().toString().equals("DateTimeOfBatteryChange-0-0-1-0")) {
					MbusDate batDate = rec.getValueAsDate();
					// Example: a battery change 10 days before the reference date gives 864000000
					// ms / 1000 = 864000 s. The integer division truncates.
					installedSec = (date.getTime() - batDate.getTime()) / 1000 ;
					installedSecFound=true;
				}
			}
			
			// All five values must be present; a partial set throws rather than producing a
			// partial result.
			if (nbiotSecFound && radianTxSecFound && radianRxSecFound && wmBusRxSecFound && installedSecFound){
				return;
			}
			throw new InvalidParameterException("Not all battery calculation values present in the records");
		}

		long getInstalledSec() {
			return installedSec;
		}

		long getRadianTxSec() {
			return radianTxSec;
		}

		long getRadianRxSec() {
			return radianRxSec;
		}

		long getWmBusRxSec() {
			return wmBusRxSec;
		}

		long getNbIotSec() {
			return nbiotSec;
		}

	}

	public SuperlinkCBatteryCalculator(double totalCapacity) {
		totalCapacitymAh = totalCapacity;
	}

	@Override
	public double getAverageConsumptionmA(Collection<IMbusRecord> currentRecords) {
		BatteryValues bv = new BatteryValues(currentRecords);
		// Example: 24 mAh consumed over 86400 s (24 h) gives 1 mA. An installed time of 0 yields
		// an infinite or NaN result from the double division.
		return calculateConsumedEnergymAh(bv) / toHours(bv.getInstalledSec());
	}

	private double calculateConsumedEnergymAh(BatteryValues bv) {
		return calculateConsumedEnergymAh(bv.getRadianTxSec(), bv.getRadianRxSec(), bv.getWmBusRxSec(),
				bv.getInstalledSec(), bv.getNbIotSec());
	}

	private double calculateConsumedEnergymAh(long radianTxSec, long radianRxSec, long wmBusRxSec, long installedSec,
			long nbiotSec) {
		// Only the Radian and wM-Bus times are subtracted. If they exceed the installed time,
		// idleSec is negative and the idle charge is negative.
		long idleSec = installedSec - (radianTxSec + radianRxSec + wmBusRxSec);
		
		println("Seconds Tx: " + radianTxSec + " Rx: " + radianRxSec + " wmbus: " + wmBusRxSec + " module: " + nbiotSec
				+ " idle: " + idleSec + " installed: " + installedSec);

		// Example: 3600 s of Tx is 1 h × 56 mA = 56 mAh.
		double radianConsumption = toHours(radianTxSec) * RADIAN_TX_MA + toHours(radianRxSec) * RADIAN_RX_MA;
		double wMBusConsumption = toHours(wmBusRxSec) * WMBUS_RX_MA;
		double moduleConsumption = toHours(nbiotSec) * MODULE_ACTIVE_MA;
		// Example: 36000 s idle is 10 h × 0.04 mA = 0.4 mAh.
		double idleConsumption = toHours(idleSec) * INACTIVE_MA;

		println("Consumption radian: " + radianConsumption + " wM-Bus: " + wMBusConsumption + " module: "
				+ moduleConsumption + " idle: " + idleConsumption);

		return radianConsumption + wMBusConsumption + moduleConsumption + idleConsumption;
	}

	private double toHours(long sec) {
		return sec / SEC_IN_HOUR;
	}

	/**
	 * The cast truncates toward zero, and an infinite input becomes Long.MAX_VALUE.
	 */
	private long toSeconds(double hours) {
		return (long) (hours * SEC_IN_HOUR);
	}

	@Override
	public double getAverageConsumptionmA(Collection<IMbusRecord> oldRecords,
			Collection<IMbusRecord> currentRecords) {
		// Both record sets must be complete. Example: consumption rising from 100 to 124 mAh while
		// installed time rises by 86400 s gives 24 mAh / 24 h = 1 mA.
		BatteryValues cbv = new BatteryValues(currentRecords);
		BatteryValues obv = new BatteryValues(oldRecords);
		return (calculateConsumedEnergymAh(cbv) - calculateConsumedEnergymAh(obv))
				/ toHours(cbv.getInstalledSec() - obv.getInstalledSec());
	}

	/**
	 * Example: 1000 mAh capacity, 124 mAh consumed and 1 mA average leave 876 h, which is 3153600
	 * s. An average of 0 mA makes the quotient infinite, so the result is Long.MAX_VALUE.
	 */
	public long getRemainingLifetimeInSeconds(Collection<IMbusRecord> currentRecords, double avgConsumptionInmA) {
		BatteryValues cbv = new BatteryValues(currentRecords);
		double remCapacity = totalCapacitymAh - calculateConsumedEnergymAh(cbv);

		println("rem: " + remCapacity + " useful: " + totalCapacitymAh + " calculateConsumedEnergy: " + calculateConsumedEnergymAh(cbv));
		double remSec = toSeconds(remCapacity / avgConsumptionInmA);
		println("avg mA: " + avgConsumptionInmA + " rem sec: " + remSec + " days: " + TimeUnit.SECONDS.toDays((long) remSec));
		return (long) remSec;
	}


	@Override
	public long getRemainingLifetimeInSeconds(Collection<IMbusRecord> currentRecords, double consumptionInmAh, long timeInSec) {
		// This converts a consumption over a period into an average current. For example, 48 mAh
		// over 172800 s (48 h) is 1 mA.
		return getRemainingLifetimeInSeconds(currentRecords,consumptionInmAh/toHours(timeInSec));
	}

	// Debug output, currently discarded
	private void println(String string) {
	}

	@Override
	public long getRemainingLifetimeInSeconds(Collection<IMbusRecord> currentRecords) {
		// Fails early when not all values are present
		new BatteryValues(currentRecords);
		// The average here covers the whole time since the battery change in this single record
		// set.
		return getRemainingLifetimeInSeconds(currentRecords,getAverageConsumptionmA(currentRecords));
	}

	@Override
	public long getRemainingLifetimeInSeconds(Collection<IMbusRecord> oldRecords,
			Collection<IMbusRecord> currentRecords) {
		// The average here comes only from the change between the two readings, while the capacity
		// left still comes from the current set.
		return getRemainingLifetimeInSeconds(currentRecords, getAverageConsumptionmA(oldRecords, currentRecords));
	}

	@Override
	public double getUsedCapacitymAh(Collection<IMbusRecord> currentRecords) {
		// The charge consumed since the battery change, in mAh.
		BatteryValues bv = new BatteryValues(currentRecords);
		return calculateConsumedEnergymAh(bv);
	}

	@Override
	public long getBatteryInUseSeconds(Collection<IMbusRecord> currentRecords) {
		// The seconds between the battery change and the reference date.
		BatteryValues bv = new BatteryValues(currentRecords);
		return bv.getInstalledSec();
	}


}
