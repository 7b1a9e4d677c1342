/*
 * Acts as an M-Bus data connection without hardware by building a map of records in memory. Every
 * refresh variant ignores its arguments, replaces the map and calls readFrame. readFrame adds a
 * time-based volume and a zero status, then loads records from an XML resource through JAXB or
 * puts fixed identity records, chosen by the device id from the constructor. It finally derives
 * the type id from the filled map. getRecords, getRecord and readDirect read this map, so a
 * refresh must run first; getTypeIdStr runs one itself.
 */
package com.prividex.fuji.osgi.mbusdata.simulated;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.decoding.device.supercal5.DataLogConfiguration;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDate;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.superprog.virtualdevice.model.Frame;
import com.prividex.superprog.virtualdevice.model.FrameSet;
import com.prividex.superprog.virtualdevice.model.VirtualDevice;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.virtualdevice.file.model.Pdu;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.microedition.io.Connection;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SimulatedDataConnection implements MBusDataConnection, Connection {

	/**
	 * Keyed by access-key strings such as "Volume-0-0-0-0"; null until refresh or close assigns a
	 * map.
	 */
	private HashMap<String, IMbusRecord> myData;
	private String myDevice;
	private String myTypeId;
	private static final Logger LOG = LoggerFactory.getLogger(SimulatedDataConnection.class);
	private Pdu myVirtualDevice;

	public SimulatedDataConnection(final String device) {
		this.myDevice = device;
	}

	@Override
	public TaskStatus writeRecords(Collection<IMbusRecord> records) {
		// Records passed in are discarded; the status is DONE regardless.
		return TaskStatus.DONE;
	}

	@Override
	public TaskStatus refresh(final int appReset) {
		return refresh();
	}

	@Override
	public TaskStatus refresh(final int appReset, final int frames) {
		return refresh();
	}

	@Override
	public TaskStatus refresh() {
		// A new map each time, so records from an earlier load never survive into the next one.
		this.myData = new HashMap<>();
		return readFrame(0);
	}

	@Override
	public TaskStatus readFrame(final int appReset, final int max) {
		return readFrame(appReset);
	}

	@Override
	public TaskStatus readFrame(final int appReset) {
		LOG.debug("in readFrame");
		// Volume is the current epoch time in seconds, so it grows between reads; for example,
		// 1500000000123 ms becomes 1500000000.123.
		myData.put("Volume-0-0-0-0",
				new MbusRecord(new MbusKey("Volume-0-0-0-0"), new Double(System.currentTimeMillis() / 1000.0), ""));
		myData.put("Status-0-0-0-0", new MbusRecord(new MbusKey("Status-0-0-0-0"), new Integer(0), ""));
		// The volume and status entries are put first, so a loaded file record with the same key
		// replaces them.
		if ("731".equals(myDevice)) {
			LOG.debug("Device is Supercal 5 I ");
			loadDeviceFromFile("/xml/virtual_supercal5i.xml");
			LOG.debug("Device specific objects for Supercal 5 I");
			// Records named DeviceSpecificValue16 carry a hex string; it is parsed into a
			// DataLogConfiguration and stored under the key's string form.
			for (final IMbusRecord r : myData.values()) {
				if (r.getKey().getName().equals("DeviceSpecificValue16")) {
					myData.put(r.getKey().toString(), new MbusRecord(r.getKey(),
							new DataLogConfiguration(ByteUtils.fromHexString(r.getValueAsString()))));
					LOG.debug("Created : " + myData.get(r.getKey().toString()).getValueAsObject().toString());
				}
			}
		} else if ("739".equals(myDevice)) {
			LOG.debug("Device is Supercal 5 I ");
			loadDeviceFromFile("/xml/virtual_supercal739.xml");
		} else if ("7x9".equals(myDevice)) {
			// This id uses fixed identity values and an energy reading and loads no file.
			myData.put("Manufacturer-0-0-0-0", new MbusRecord(new MbusKey("Manufacturer-0-0-0-0"), "SON", ""));
			myData.put("IdentificationNumber-0-0-0-0",
					new MbusRecord(new MbusKey("IdentificationNumber-0-0-0-0"), new Integer(12345678), ""));
			myData.put("DeviceType-0-0-0-0",
					new MbusRecord(new MbusKey("DeviceType-0-0-0-0"), new Integer(4), ""));
			myData.put("Version-0-0-0-0", new MbusRecord(new MbusKey("Version-0-0-0-0"), new Integer(25), ""));
			myData.put("Energy-0-0-0-0", new MbusRecord(new MbusKey("Energy-0-0-0-0"), new Integer(25), "kWh"));
		} else if ("W2-L".equals(myDevice)) {
			LOG.debug("Device is Supercom W2-L ");
			loadDeviceFromFile("/xml/virtual_supercomw2l.xml");
		} else if ("Supercom-P".equals(myDevice)) {
			LOG.debug("Device is Supercom-P ");
			loadDeviceFromFile("/xml/virtual_supercomp.xml");
		} else {
			// Reached only for ids outside the five handled above; createConnection never passes
			// such an id.
			myData.put("Manufacturer-0-0-0-0", new MbusRecord(new MbusKey("Manufacturer-0-0-0-0"), "SON", ""));
			myData.put("IdentificationNumber-0-0-0-0",
					new MbusRecord(new MbusKey("IdentificationNumber-0-0-0-0"), new Integer(99998888), ""));
			myData.put("DeviceType-0-0-0-0",
					new MbusRecord(new MbusKey("DeviceType-0-0-0-0"), new Integer(6), ""));
			myData.put("Version-0-0-0-0", new MbusRecord(new MbusKey("Version-0-0-0-0"), new Integer(60), ""));
		}
		// Runs after the device branch so the type id reflects the records just loaded.
		this.myTypeId = DataSrvImpl.extractTypeId(myData);
		return TaskStatus.DONE;
	}

	/**
	 * Copies every record of every frame in every frame set into myData under its access key, so a
	 * later duplicate key overwrites an earlier one. A JAXBException is printed and not rethrown,
	 * leaving whatever records were already added.
	 */
	private void loadDeviceFromFile(final String fileName) {
		try {
			JAXBContext context = JAXBContext.newInstance(VirtualDevice.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			VirtualDevice vDevice = (VirtualDevice) unmarshaller
					.unmarshal(VirtualDevice.class.getResourceAsStream(fileName));
			LOG.debug("Read virtual device file ");
			for (FrameSet fs : vDevice.getFrameSet()) {
				LOG.debug("Frameset");
				for (Frame frame : fs.getFrame()) {
					LOG.debug("Frameset");
					for (com.prividex.superprog.virtualdevice.model.MbusRecord rec : frame.getData().getMbusRecord()) {
						LOG.debug("Record " + rec.getKey().getAccessKey() + " = " + rec.getValue().getValue());
						// The part of the access key before the first hyphen picks the value type:
						// "Date-..." becomes an MbusDate, "DateAndTime-..." an MbusDateTime, and
						// anything else keeps the raw value.
						if ("Date".equals(rec.getKey().getAccessKey().split("-")[0])) {
							myData.put(rec.getKey().getAccessKey(), new MbusRecord(
									new MbusKey(rec.getKey().getAccessKey()), new MbusDate(rec.getValue().getValue()),
									rec.getValue().getPhysicalUnit()));
						} else if ("DateAndTime".equals(rec.getKey().getAccessKey().split("-")[0])) {
							myData.put(rec.getKey().getAccessKey(), new MbusRecord(
									new MbusKey(rec.getKey().getAccessKey()), new MbusDateTime(rec.getValue().getValue()),
									rec.getValue().getPhysicalUnit()));
						} else {
							myData.put(rec.getKey().getAccessKey(),
									new MbusRecord(new MbusKey(rec.getKey().getAccessKey()), rec.getValue().getValue(),
											rec.getValue().getPhysicalUnit()));
						}

					}
				}
			}
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get all or just some of the data points stored in the instance.
	 *
	 * @param keys {@link Collection} of the data point access keys to retrieve.
	 * @return {@link Map} of the data points in the payload.
	 */
	@Override
	public Map<String, IMbusRecord> getRecords(Collection<String> keys) {
		// Null means every stored key; requested keys with no record are skipped, so the result
		// can be smaller than the request.
		if (keys == null) {
			keys = this.myData.keySet();
		}
		final Map<String, IMbusRecord> ret = new HashMap<>(keys.size());
		for (final String key : keys) {
			final IMbusRecord rec = this.myData.get(key);
			if (rec != null) {
				ret.put(key, rec);
			}
		}
		return ret;
	}

	@Override
	public void close() throws IOException {
		// An empty map rather than null, so reads after close return empty results instead of
		// failing.
		this.myData = new HashMap<>();
	}

	@Override
	public String getTypeIdStr() {		
		// Each call reloads all records, discarding the current map as a side effect.
		this.refresh();
		return this.myTypeId;
	}

	@Override
	public TaskStatus refreshWithMax(Collection<Tuple<Integer, Integer>> frames) {
		return refresh();
	}

	@Override
	public TaskStatus refresh(Collection<Integer> frames) {
		return refresh();
	}

	@Override
	public void setAccessRight(Collection<IMbusRecord> records) {
	}

	@Override
	public Tuple<TaskStatus, Map<String, IMbusRecord>> readDirect(int appReset) {
		// Hands out the live map itself, so later refreshes, which assign a new map, do not change
		// what this tuple holds.
		return new Tuple<>(TaskStatus.DONE, myData);	
	}

	@Override
	public IMbusRecord getRecord(String key) {
		return myData.get(key);
	}

	@Override
	public Tuple<TaskStatus, Map<String, IMbusRecord>> executeMbusTask(MBusDeviceTask task) {
		return null;
	}

	@Override
	public Tuple<TaskStatus, Map<String, IMbusRecord>> readDirect(int appReset, int maxFrames) {
		return new Tuple<>(TaskStatus.DONE, myData);	
	}
	
	public Pdu getMyVirtualDevice() {
		return myVirtualDevice;
	}

	public void setMyVirtualDevice(final Pdu myVirtualDevice) {
		this.myVirtualDevice = myVirtualDevice;
	}

	BooleanProperty busy = new SimpleBooleanProperty(false);

	@Override
	public BooleanProperty getBusyProperty() {
		return busy;
	}

}
