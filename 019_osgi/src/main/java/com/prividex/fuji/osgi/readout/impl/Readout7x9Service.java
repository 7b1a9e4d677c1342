/*
 * Readout service for the 7x9 device. readDevice does a direct read through the 7x9 data
 * connection and keeps the decoded record map. It fires DataReady, then builds display entries
 * from a fixed list of eleven record keys, grouped by time stamp and coloured in turn. Once a
 * direct read has been made, later lookups use its map rather than the connection's buffered
 * records. Listeners live in a PropertyChangeSupport created in activate, so listener registration
 * needs activation first.
 */
package com.prividex.fuji.osgi.readout.impl;

import com.prividex.fuji.osgi.history.entities.SourceColorData;
import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.fuji.osgi.readout.api.ReadoutService;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fuji.osgi.readout.entityGateway.ReadoutDisplayDataGateway;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ReadoutService.class, immediate = false, enabled = true, name = "Supercal7x9ReadoutService")

public class Readout7x9Service<T, S> extends SourceColorData implements ReadoutService, ReadoutDisplayDataGateway {
	private static final byte VERIFICATION_APP_RESET = 0;

	protected static final Logger logs = LoggerFactory.getLogger(Readout7x9Service.class);

	private PropertyChangeSupport pcs;
	private Map<String, ReadoutData[]> data;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Superstatic7x9DataConnection dataConn;
	/**
	 * Null until the first readDevice; from then on it replaces dataConn.getRecord as the source
	 * in getReadoutDataFromRecord.
	 */
	private Map<String, IMbusRecord> immediateResults;

	@Activate
	public void activate(ComponentContext context) {
		// Removing first keeps this service from being added to the connection's listeners a
		// second time if it is already there.
		dataConn.removePropertyChangeListener(this);
		dataConn.addPropertyChangeListener(this);

		pcs = new PropertyChangeSupport(this);

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("Records")) {
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(pcl);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(pcl);
	}

	private ReadoutData getReadoutDataFromRecord(String key, String timeStamp) {
		ReadoutData data = new ReadoutData();

		IMbusRecord energyRec = null;
		// A key missing from the map gives null, and the entry for it is then left out.
		if (immediateResults != null) {
			energyRec = immediateResults.get(key);
		} else {
			energyRec = dataConn.getRecord(key);
		}
		if (energyRec != null) {
			data.nameKey = energyRec.getKey().getName();
			data.timeStamp = timeStamp;
			data.setValueString(energyRec.getValueAsString());
			data.setPhysicalUnitString(energyRec.getUnit());
			logs.debug(key + energyRec);
			return data;
		}
		// Null means no record was found; addDataToMap ignores null, so absent records simply do
		// not appear.
		return null;
	}

	private Map<String, List<ReadoutData>> addDataToMap(Map<String, List<ReadoutData>> map, ReadoutData readData) {
		if (readData != null) {
			if (map.get(readData.timeStamp) == null) {
				map.put(readData.timeStamp, new ArrayList<ReadoutData>());
			}
			// Colours are handed out in order and wrap round, as in the other readout services.
			readData.color = getColors().get(map.get(readData.timeStamp).size() % getColors().size());
			map.get(readData.timeStamp).add(readData);
		}

		return map;
	}

	private Map<String, ReadoutData[]> getData(int numberOfReads) {
		// Zero is read as one pass; a negative count runs no pass and returns an empty map.
		numberOfReads = numberOfReads == 0 ? 1 : numberOfReads;
		Map<String, List<ReadoutData>> readoutDataMap = new HashMap<String, List<ReadoutData>>();
		Date date = new Date();
		// The time stamp is taken once, so all entries share one key and the result has at most
		// one entry. Extra passes append the same records again under that key.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss");
		String dateString = formatter.format(date);

		for (int i = 0; i < numberOfReads; i++) {
			addDataToMap(readoutDataMap, getReadoutDataFromRecord("VolumeFlow-0-0-0-0", dateString));
			addDataToMap(readoutDataMap, getReadoutDataFromRecord("FlowTemperature-0-0-0-0", dateString));
			addDataToMap(readoutDataMap, getReadoutDataFromRecord("Energy-0-0-0-0", dateString));
			addDataToMap(readoutDataMap, getReadoutDataFromRecord("Power-0-0-0-0", dateString));
			addDataToMap(readoutDataMap, getReadoutDataFromRecord("ReturnTemperature-0-0-0-0", dateString));
			addDataToMap(readoutDataMap, getReadoutDataFromRecord("DateAndTime-0-0-0-0", dateString));

			addDataToMap(readoutDataMap, getReadoutDataFromRecord("Manufacturer-0-0-0-0", dateString));
			addDataToMap(readoutDataMap, getReadoutDataFromRecord("IdentificationNumber-0-0-0-0", dateString));
			addDataToMap(readoutDataMap, getReadoutDataFromRecord("Version-0-0-0-0", dateString));
			addDataToMap(readoutDataMap, getReadoutDataFromRecord("DeviceType-0-0-0-0", dateString));
			addDataToMap(readoutDataMap, getReadoutDataFromRecord("ManufacturerErrorFlags-0-0-0-0", dateString));

		}
		Map<String, ReadoutData[]> map = new HashMap<String, ReadoutData[]>();
		for (String key : readoutDataMap.keySet()) {
			// Each list becomes an array in insertion order, which keeps the key order above and
			// the colours given.
			map.put(key, readoutDataMap.get(key).stream().toArray(ReadoutData[]::new));
		}

		return map;
	}

	@Override
	public List<ReadoutDisplayData> readDevice(String readType) {
		// Reads record set 0 with argument 1 and keeps the decoded map for later lookups.
		immediateResults = dataConn.readDirect(0, 1).getRight();

		// Both values are null, and PropertyChangeSupport fires in that case, so listeners are
		// notified on every read.
		pcs.firePropertyChange("DataReady", null, null);

		// The values read, one display entry per time stamp, as the readout screen shows them.
		List<ReadoutDisplayData> read = new ArrayList<ReadoutDisplayData>();
		// One pass, so there is at most one display entry, holding all the records found.
		getData(1).forEach((timeStamp, values) -> read.add(new ReadoutDisplayData(Arrays.asList(values), timeStamp)));
		return read;
	}

	@Override
	public List<String> getChoiceBoxValues() {
		// This readout has no choices; a new empty list is returned on each call.
		return new ArrayList<String>();
	}

	@Override
	public BooleanProperty getBusyProperty() {
		return dataConn.getBusyProperty();
	}

}
