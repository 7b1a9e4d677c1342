/*
 * Builds SlcDeviceEntry objects from a model and a radio address, using one RadioEntries table
 * shared by all instances. The two longer overloads look up the radio parameters with the caller's
 * app reset and use the caller's frame count. The two-argument overload takes both the app reset
 * and the frame count from the model's defaults in the table.
 */
package com.prividex.mbsscodec.devices.slc;

import com.prividex.mbsscodec.commands.IDeviceEntryFactory;
import com.prividex.mbuscomm.IModelIdentification;

public class SlcDeviceEntryFactory implements IDeviceEntryFactory<SlcDeviceEntry> {

	static RadioEntries radioEntries = new RadioEntries();

	/* (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.IDeviceEntryFactory#getDeviceEntry(com.prividex.mbuscomm.IModelIdentification, int, byte, byte, boolean, boolean)
	 */
	@Override
	public SlcDeviceEntry getDeviceEntry(IModelIdentification model, int radioAddress, byte appReset, byte maxFrames, boolean withAdjustClock, boolean withNormalize) {
		return new SlcDeviceEntry(radioEntries.get(model, appReset), radioAddress, appReset, maxFrames, withAdjustClock, withNormalize);
	}

	/* (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.IDeviceEntryFactory#getDeviceEntry(com.prividex.mbuscomm.IModelIdentification, int, byte, byte)
	 */
	@Override
	public SlcDeviceEntry getDeviceEntry(IModelIdentification model, int radioAddress, byte appReset, byte maxFrames) {
		// radioEntries.get returns null for an unknown model or an unmatched app reset, and that
		// null goes straight to the SlcDeviceEntry constructor.
		return new SlcDeviceEntry(radioEntries.get(model, appReset), radioAddress, appReset, maxFrames);
	}

	/* (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.IDeviceEntryFactory#getDeviceEntry(com.prividex.mbuscomm.IModelIdentification, int)
	 */
	@Override
	public SlcDeviceEntry getDeviceEntry(IModelIdentification model, int radioAddress) {
		// For example, PRIVIDEX_531 gets app reset 0x00 and 4 frames. Its parameters come from the
		// 255 entry, because it has no key 0.
		return new SlcDeviceEntry(radioEntries.get(model), radioAddress, radioEntries.getAppReset(model), radioEntries.getFrames(model));
	}

}
