/*
 * Exposes a Supercal 7x9 calculator as an OSGi verification service by reading and writing its
 * M-Bus records through the injected Superstatic7x9DataConnection. The @BoundMBusRecord fields and
 * accessor setters hold the fabrication number, burst-output bits and energy unit, and activate
 * hands this instance to the data connection. getVolume turns the volume, remainder and unit
 * records into one reading, and simulateVolume runs a verify-volume task and returns energy and
 * temperature results. The burst setters and updateBurstOutput share the preventBurstUpdates flag
 * so that bits read from the device are not written straight back.
 */
package com.prividex.fuji.osgi.verify.impl7x9;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.fuji.osgi.verify.api.AbstractVerifyService;
import com.prividex.fuji.osgi.verify.api.VerifyResult;
import com.prividex.fuji.osgi.verify.api.VerifyService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.supercal7x9.Supercal7x9EnergyUnit;
import com.prividex.tasks.supercal7x9.Supercal7x9VerifyVolume;
import com.prividex.tasks.supercal7x9.Supercal7x9VolumeUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The component starts disabled, and its name must match the string that Verify7x9ServiceGuard
 * passes to enableComponent and disableComponent, so renaming it here means renaming it there too.
 */
@Component(service = VerifyService.class, immediate = true, enabled = false, name = "Supercal7x9VerifyService") // rename to supercal7x9?
public class Verify7x9Service extends AbstractVerifyService<KnownPrividexDevice.SUPERCAL_7x9> implements VerifyService {

	/**
	 * Bit masks within the TotalizationBurstOutput value: 0x03 turns on both bursts, 0x02 volume
	 * only, 0x01 energy only.
	 */
	private static final int VOLUME_BURST_ENABLE = 0x02;
	private static final int ENERGY_BURST_ENABLE = 0x01;

	private static final byte VERIFICATION_APP_RESET = 0x00; // yes 0x00 means reset

	protected static final Logger LOG = LoggerFactory.getLogger(Verify7x9Service.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Superstatic7x9DataConnection dataConn;

	@BoundMBusRecord("FabricationNumber-0-0-0-0")
	private IntegerProperty fabricationNumber = new SimpleIntegerProperty();

	@BoundMBusRecord(value="TotalizationBurstOutput-0-0-0-0", accessors = true)
	Integer burstOutput = new Integer(0);
	/**
	 * Splits the record value into the two mode flags, for example 2 gives energy off and volume
	 * on; the flag is raised around the calls and lowered afterwards.
	 */
	public void setBurstOutput(Integer newVal) {
		LOG.debug("set burst mode to " + newVal);
		burstOutput = newVal;
		preventBurstUpdates = true; // with this flag, the burst output will not be written back in the setMode methods
		setEnergyBurstMode((burstOutput & ENERGY_BURST_ENABLE) > 0);
		setVolumeBurstMode((burstOutput & VOLUME_BURST_ENABLE) > 0);
		preventBurstUpdates = false;
	}

	@BoundMBusRecord(value = "EnergyUnit-0-0-0-0", accessors = true)
	Supercal7x9EnergyUnit energyUnit = Supercal7x9EnergyUnit.UNIT_1_kWh;
	// method name must be setEnergyUnit
	public void setEnergyUnit(Supercal7x9EnergyUnit newVal) {
		LOG.debug("set energyUnit to " + newVal);
		if(newVal != null) {
			setSimulatedVolume(getSimulatedVolume(newVal));
		} else {
			setSimulatedVolume(Double.NaN);
		}
	}

	/**
	 * Stays NaN until an energy unit arrives, and every change is announced to listeners as the
	 * "simulatedVolume" property.
	 */
	private double simulatedVolume = Double.NaN;
	private void setSimulatedVolume(double newValue) {
		double oldValue = simulatedVolume;
		this.simulatedVolume = newValue;
		pcs.firePropertyChange("simulatedVolume", oldValue, simulatedVolume);

	}

	/**
	 * True only while setBurstOutput is applying device bits; while it is set, updateBurstOutput
	 * skips its write.
	 */
	private boolean preventBurstUpdates = false;

	@Activate
	public void activate(ComponentContext context) {
		dataConn.register(this);
	}

	@Override
	protected double getVolume() {
		// Reads records directly from the device rather than from cache, and logs each one; the
		// unit, by contrast, comes from getRecord below.
		Map<String, IMbusRecord> records = dataConn.readDirect(0, 1).getRight();
		for(String k : records.keySet()) {
			IMbusRecord rec = records.get(k);
			LOG.debug(rec.toString());
		}

		IMbusRecord unitRec = dataConn.getRecord("VolumeUnit-0-0-0-0");
		LOG.debug("VolumeUnit-0-0-0-0 : " + unitRec);

		IMbusRecord volumeRec = records.get("Volume-0-0-0-0");
		LOG.debug("Volume-0-0-0-0 : " + volumeRec);
		IMbusRecord reminderRec = records.get("VolumeRemainder-0-0-0-0");
		LOG.debug("VolumeReminder-0-0-0-0 : " + reminderRec);

		Supercal7x9VolumeUnit unit = Supercal7x9VolumeUnit.fromIntegerValue(unitRec.getValueAsInteger());
		// The remainder is scaled by the unit multiplier before it is added. For example, volume
		// 12, remainder 345 and multiplier 0.001 give 12.345; -1 is returned when the volume
		// record, the remainder record or the unit is missing.
		return volumeRec != null && reminderRec != null && unit != null ?
				volumeRec.getValueAsDouble() + reminderRec.getValueAsDouble() * unit.getMultiplier() : -1;
	}

	/**
	 * Simulated volume, in the units noted beside each entry, that setEnergyUnit selects for each
	 * energy unit.
	 */
	static Map<Supercal7x9EnergyUnit, Double> unitToSimulatedVolume = new HashMap<>();
	static {
		unitToSimulatedVolume.put(Supercal7x9EnergyUnit.UNIT_0_1_kWh, new Double(0.02)); // 20 l for 100 Wh
		unitToSimulatedVolume.put(Supercal7x9EnergyUnit.UNIT_1_kWh, new Double(0.2)); // 0.2 m3 for kWh
		unitToSimulatedVolume.put(Supercal7x9EnergyUnit.UNIT_0_001_MWh, new Double(0.2)); // -- " --
		unitToSimulatedVolume.put(Supercal7x9EnergyUnit.UNIT_0_01_MWh, new Double(2.0)); // 2.0 m3 for 10 kWh
		unitToSimulatedVolume.put(Supercal7x9EnergyUnit.UNIT_0_001_GJ, new Double(0.05));
		unitToSimulatedVolume.put(Supercal7x9EnergyUnit.UNIT_0_01_GJ, new Double(0.5));
	}

	public double getSimulatedVolume() {
		return simulatedVolume;
	}
	private double getSimulatedVolume(Supercal7x9EnergyUnit unit) {
		return unitToSimulatedVolume.get(unit);
	}

	@Override
	protected Logger getLogger() {
		return LOG;
	}

	@Override
	public String getTypeId() {
		return dataConn.getTypeIdStr();
	}

	@Override
	public Collection<VerifyResult> simulateVolume() {
		Collection<VerifyResult> retVal = new ArrayList<>();
		Supercal7x9VerifyVolume task = new Supercal7x9VerifyVolume();
		// The task's result map holds the energy registers for both tariffs and the two
		// temperatures.
		Map<String,IMbusRecord> results = dataConn.executeMbusTask(task).getRight();

		// energy 1
		Supercal7x9EnergyUnit unit = Supercal7x9EnergyUnit.fromIntegerValue(dataConn.getRecord("EnergyUnit-0-0-0-0").getValueAsInteger());
		// Energy and remainder are summed before scaling, unlike in getVolume. For example, 100
		// plus 0.5 with multiplier 1 gives 100.5; a result is added only when the unit and both
		// records are present.
		if(unit != null &&
				results.get("Energy-3-0-0-0") != null
				&& results.get("EnergyRemainder-3-0-0-0") != null) {
			double e1 = (results.get("Energy-3-0-0-0").getValueAsDouble() +
					results.get("EnergyRemainder-3-0-0-0").getValueAsDouble()) * unit.getMultiplier();
			LOG.debug("add {} = {}", "CALCULATOR_ENERGY1", e1);
			retVal.add(new VerifyResult("CALCULATOR_ENERGY1", e1));
		}

		// energy 2
		if(unit != null && results.get("Energy-3-1-0-0") != null &&
				results.get("EnergyRemainder-3-1-0-0") != null) {
			double e2 = (results.get("Energy-3-1-0-0").getValueAsDouble() +
					results.get("EnergyRemainder-3-1-0-0").getValueAsDouble()) * unit.getMultiplier();
			LOG.debug("add {} = {}", "CALCULATOR_ENERGY2", e2);
			retVal.add(new VerifyResult("CALCULATOR_ENERGY2", e2));
		}

		// temperatures
		double t1 = results.get("FlowTemperature-0-0-0-0").getValueAsDouble();
		double t2 = results.get("ReturnTemperature-0-0-0-0").getValueAsDouble();

		LOG.debug("add {} = {}", "CALCULATOR_TEMP1", t1);
		retVal.add(new VerifyResult("CALCULATOR_TEMP1", t1));
		LOG.debug("add {} = {}", "CALCULATOR_TEMP2", t2);
		retVal.add(new VerifyResult("CALCULATOR_TEMP2", t2));

		return retVal;
	}

	@Override
	protected void updateBurstOutput() {
		if (!preventBurstUpdates) {
			MbusKey key = new MbusKey("TotalizationBurstOutput-0-0-0-0");
			int value = isEnergyBurstMode() ? ENERGY_BURST_ENABLE : 0x00;
			value |= isVolumeBurstMode() ? VOLUME_BURST_ENABLE : 0x00;
			if (value != burstOutput) {
				dataConn.writeDirect(Arrays.<IMbusRecord>asList(new MbusRecord(key, value)));
				burstOutput = value;
			}
		}
	}

	@Override
	protected Integer getFabricationNumber() {
		return fabricationNumber.get();
	}

}
