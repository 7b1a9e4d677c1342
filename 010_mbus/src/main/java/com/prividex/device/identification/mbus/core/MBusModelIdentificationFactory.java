/*
 * Parses model id strings into MBusModelId objects. It accepts four colon-separated layouts, with
 * or without an MBUS prefix and with or without a skipped field of up to eight digits. Text that
 * matches none of them yields null.
 */
package com.prividex.device.identification.mbus.core;

import com.prividex.device.identification.api.IModelIdentificationTypeFactory;
import com.prividex.device.identification.mbus.api.IMBusModelIdentification;
import com.prividex.device.identification.mbus.api.MbusModelIdentificationType;

class MBusModelIdentificationFactory implements IModelIdentificationTypeFactory<IMBusModelIdentification> {
	
	static MBusModelIdentificationFactory instance = new MBusModelIdentificationFactory();
	
	private MBusModelIdentificationFactory() {
		
	}

	@Override
	public IMBusModelIdentification create(String dID) {
		String[] parts = dID.split(":");
		
		// Fewer than three fields cannot match any layout, so null is returned before any regex
		// runs.
		if (parts.length < 3) {
			return null;
		} else
			// MBUS:SON:12345678:64:256
			if (dID.matches("^MBUS:[A-Z]{3}:[0-9]{1,8}:[0-9]{1,3}:[0-9]{1,3}$")) {
				// With the long field, the version comes before the device type: the example
				// yields version 64 and type 256.
				return new MBusModelId(parts[1], Integer.parseInt(parts[4]), Integer
						.parseInt(parts[3]));
			} else
				// MBUS:SON:64:256
				if (dID.matches("^MBUS:[A-Z]{3}:[0-9]{1,3}:[0-9]{1,3}$")) {
					// Without the long field the order flips: the example yields type 64 and
					// version 256.
					return new MBusModelId(parts[1], Integer.parseInt(parts[2]), Integer
							.parseInt(parts[3]));
				} else
					// SON:12345678:64:256
					if (dID.matches("^[A-Z]{3}:[0-9]{1,8}:[0-9]{1,3}:[0-9]{1,3}$")) {
						// Same order as the MBUS layout with the long field.
						return new MBusModelId(parts[0], Integer.parseInt(parts[3]), Integer
								.parseInt(parts[2]));
					} else
						// SON:64:256
						if (dID.matches("^[A-Z]{3}:[0-9]{1,3}:[0-9]{1,3}$")) {
							return new MBusModelId(parts[0], Integer.parseInt(parts[1]), Integer
									.parseInt(parts[2]));
						}
		return null;
	}
	
	@Override
	public String getFactoryId() {
		return MbusModelIdentificationType.MODEL_TYPE_ID;
	}
}
