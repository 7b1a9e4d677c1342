/*
 * Keeps a boolean property in step with one bit of a device-specific record value, in both
 * directions. The constructor sets the starting state from the current record and then binds a
 * numeric property to that record on the connection. Record changes set the boolean from the bit.
 * Boolean changes set or clear the bit in the bound value, but only when writing back is allowed
 * or the bit is clear on the connection's record.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.QuantifiedLongProperty;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.BitMaskUtil;

import java.util.Arrays;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class VisibleDataSupport {
	/**
	 * Holds the whole record value, of which only the chosen bit is tested and changed.
	 */
	private QuantifiedLongProperty visibleData = new QuantifiedLongProperty(0L);
	private final Supercal731DataConnection myConn;
	private BooleanProperty myProperty;
	private int myBit;
	private boolean updateToConnection;

	public VisibleDataSupport(Supercal731DataConnection conn, BooleanProperty property, int bit) {
		// Writing back to the connection is on by default.
		this(conn, property, bit, true);
	}

	public VisibleDataSupport(Supercal731DataConnection conn, BooleanProperty property, int bit,
			boolean updateToConnection) {
		myConn = conn;
		myProperty = property;
		myBit = bit;
		this.updateToConnection = updateToConnection;
		setInitialValues();
		bind();
	}

	/**
	 * Tests the bit in the connection's record and returns false when that record is missing.
	 */
	public boolean getDeviceValue() {
		IMbusRecord rec = myConn.getConnectionRecord("DeviceSpecificValue39-0-0-0-0");
		if (rec != null) {
			return BitMaskUtil.isSet(rec.getValueAsInteger(), 1 << myBit);
		} else
			return false;
	}

	/**
	 * Without a record nothing is set, and the property keeps its value.
	 */
	private void setInitialValues() {
		IMbusRecord rec = myConn.getRecord("DeviceSpecificValue39-0-0-0-0");
		if (rec != null) {
			visibleData.setValue(myConn.getRecord("DeviceSpecificValue39-0-0-0-0").getValueAsInteger());
			myProperty.set(BitMaskUtil.isSet(rec.getValueAsInteger(), 1 << myBit));
		}
	}

	private void bind() {
		try {
			// The record key must match the one read above.
			myConn.bindProperty(visibleData, this, Arrays.asList("DeviceSpecificValue39-0-0-0-0"));
			// Get change notification from connection and reflect it in checkbox
			visibleData.addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					// Example: bit 3 gives mask 8, so value 13 sets the property true and value 5
					// sets it false.
					myProperty.set((BitMaskUtil.isSet(newValue.intValue(), 1 << myBit)));
				}
			});

			// Reflect checkbox changes in the bound device value
			myProperty.addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					int mask = (1 << myBit);
					// With writing back off, a change is applied only while the connection's bit
					// is clear. Once the device has the bit set, changes to the boolean leave the
					// bound value as it is.
					if (updateToConnection || !getDeviceValue()) {
						if (newValue) {

							// Example: bit 3 on value 5 gives 13; clearing it from 13 gives 5
							// again.
							visibleData.set(BitMaskUtil.set(visibleData.get(), mask).intValue());
						} else {

							visibleData.set(BitMaskUtil.clear(visibleData.get(), mask).intValue());
						}
					}
				}
			});
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
