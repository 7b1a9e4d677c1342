/*
 * Makes an integer property drive a boolean property such as a toggle switch, and turns each
 * change of the boolean into a write of 1 or 0 to the device record with the given key.
 */
package com.prividex.devices.sq1.osgi.info;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;

import java.util.ArrayList;
import java.util.Collection;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.value.ObservableValue;

public class SQ1SwitchBinder {
	private SQ1SwitchBinder() {
		
	}
	
	public static void bindSwitch(BooleanProperty bool, String key, IntegerProperty integerProp, SQ1DataConnection dataConnection) {
		
		integerProp.addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) ->  {
			// Any nonzero value counts as true, so 2 selects the switch; when this flips the
			// boolean, the listener below also fires and writes the value back as 1.
			bool.set(newValue.intValue() != 0); 
		});
		
		bool.addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
			int val = newValue.booleanValue() ? 1 : 0;
			Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
			recList.add(new MbusRecord(new MbusKey(key), val));
			dataConnection.writeRecords(recList);
		});
	}
}
