/*
 * Supplies the shared half of a verification service: it keeps the burst-mode flags and announces
 * their changes through PropertyChangeSupport, records start and end meter volumes, and turns them
 * into CSV streams through the two serializers. Subclasses provide the logger, device volume,
 * fabrication number and burst output. Stored volumes are tied to the device type id. Each volume
 * recording and each flow export first checks the id and drops both volumes when it has changed.
 * So recordStartVolume, then recordEndVolume, then getFlowResultsAsStream must all run against the
 * same device.
 */
package com.prividex.fuji.osgi.verify.api;

import com.prividex.fuji.osgi.verify.export.FlowmeterCsvSerializer;
import com.prividex.fuji.osgi.verify.export.IntegratorCsvSerializer;
import com.prividex.tasks.api.warnings.IKnownDevice;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.slf4j.Logger;

public abstract class AbstractVerifyService<T extends IKnownDevice> implements VerifyService {

	/**
	 * Each serializer keeps its rows as instance state, so this one pair is reused by every export
	 * from this service.
	 */
	private final FlowmeterCsvSerializer flowmeterSerializer = new FlowmeterCsvSerializer();
	private final IntegratorCsvSerializer integratorSerializer = new IntegratorCsvSerializer();

	/**
	 * Null until recorded, and reset to null whenever the device type id changes.
	 */
	private Double startVolume;
	private Double endVolume;
	private String myDevice;
	private boolean energyBurstMode;
	private boolean volumeBurstMode;

	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	protected abstract Logger getLogger();

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	@Activate
	public void activate(ComponentContext ctx) {
		getLogger().info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
	}

	@Override
	public Collection<VerifyResult> simulateVolume() {
		return new ArrayList<VerifyResult>();
	}

	protected abstract void updateBurstOutput();

	@Override
	public void setEnergyBurstMode(boolean enabled) {
		boolean oldValue = energyBurstMode;
		energyBurstMode = enabled;
		// The flag is stored before updateBurstOutput runs so the subclass reads the new value;
		// the event fires afterwards, and PropertyChangeSupport sends none when old and new are
		// equal.
		updateBurstOutput();
		pcs.firePropertyChange("energyBurstMode", oldValue, energyBurstMode);
	}

	@Override
	public boolean isEnergyBurstMode() {
		return energyBurstMode;
	}

	@Override
	public void setVolumeBurstMode(boolean enabled) {
		boolean oldValue = volumeBurstMode;
		volumeBurstMode = enabled;
		updateBurstOutput();
		pcs.firePropertyChange("volumeBurstMode", oldValue, volumeBurstMode);
	}

	@Override
	public boolean isVolumeBurstMode() {
		return volumeBurstMode;
	}

	/**
	 * Compares getTypeId with the last device seen; on the first call or a new id it clears both
	 * volumes, stores the id and returns false.
	 */
	private boolean isSameDevice() {
		String current = getTypeId();
		if (current.equals(myDevice))
			return true;
		startVolume = null;
		endVolume = null;
		myDevice = current;
		return false;
	}

	protected abstract Integer getFabricationNumber();

	@Override
	public InputStream getFlowResultsAsStream(double referenceWeight, double waterTemperature) {
		// Only the reset side effect is used here; after a device change both volumes are null,
		// which the NotNull cell processors of the flow CSV reject.
		isSameDevice();
		LocalDateTime datetime = LocalDateTime.now();
		return flowmeterSerializer.serialize(getFabricationNumber(), datetime, startVolume, endVolume, referenceWeight,
				waterTemperature);
	}

	@Override
	public InputStream getIntegratorResultsAsStream(Double temperatureBath1, Double temperatureBath2,
			Double volumeSimulated, Double temperatureSensor1, Double temperatureSensor2, Double energyTest,
			Double energyTariff1, String energyUnit) {
		LocalDateTime datetime = LocalDateTime.now();

		return integratorSerializer.serialize(getFabricationNumber(), datetime, temperatureBath1, temperatureBath2,
				volumeSimulated, temperatureSensor1, temperatureSensor2, energyTest, energyTariff1, energyUnit);
	}

	@Override
	public double recordStartVolume() {
		isSameDevice();
		startVolume = getVolume();
		// A new start clears the earlier end reading, so an end volume from a previous run is
		// never paired with this start.
		endVolume = null;
		return startVolume;
	}

	@Override
	public double recordEndVolume() {
		isSameDevice();
		endVolume = getVolume();
		return endVolume;
	}

	protected abstract double getVolume();
}
