/*
 * Holds a table of radio parameters per model, used to build SLC device entries. The constructor
 * fills it once. Each model maps to a DeviceRadioEntry, which holds a default application reset, a
 * frame count, and a map from an app-reset key to a RadioEntry; key 255 is the catch-all. A lookup
 * resolves the model with PrividexModelIdentification.find, tries the app-reset key, then falls
 * back to the 255 key. getAppReset and getFrames return a model's defaults.
 */
package com.prividex.mbsscodec.devices.slc;

import com.prividex.mbuscomm.IModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contain information about radio protocol types for different meter types
 */
public final class RadioEntries {
	
	/**
	 * This is the key of the catch-all entry. It equals the int 0xFF passed to addEntry, not the
	 * sign-extended byte 0xFF.
	 */
	private static final Integer ALL_APP_RESETS_KEY = new Integer(255);

	/**
	 * This class holds different radio entries values: manufacturerId, version, 
	 * deviceType, radioDeviceType, options
	 *
	 */
	public class RadioEntry {
		private byte version;
		private byte deviceType;
		private byte radioDeviceType;
		private byte options;
		private byte[] mfgId;

		public byte[] getManufacturerId() {
			return mfgId;
		}

		public byte getVersion() {
			return version;
		}

		public byte getDeviceType() {
			return deviceType;
		}

		public byte getRadioDeviceType() {
			return radioDeviceType;
		}

		public byte getOptions() {
			return options;
		}

		/**
		 * Starts from the stored options and sets bit 0x80 from withAdjustClock and bit 0x10 from
		 * withNormalize, leaving the other bits alone. For example, 0xBD with (true, false) keeps
		 * 0x80 and clears 0x10, giving 0xAD. The compound operators narrow the result back to byte
		 * implicitly.
		 */
		public byte getOptions(boolean withAdjustClock, boolean withNormalize) {
			byte result = options;
			if (withAdjustClock) {
				result |= 0x80;
			} else {
				result &= ~0x80;
			}
			if (withNormalize) {
				result |= 0x10;
			} else {
				result &= ~0x10;
			}
			return result;
		}
		
		/**
		 * Uses a fixed two-byte manufacturer id. Every model in the table uses it except
		 * PRIVIDEX_590, which passes its own.
		 */
		RadioEntry(byte version, byte deviceType, byte radioDeviceType, byte options) {
			this(new byte[] {(byte) 0xEE, 0x4D}, version, deviceType, radioDeviceType, options);
		}

		RadioEntry(byte[] mfgId, byte version, byte deviceType, byte radioDeviceType, byte options) {
			this.mfgId = mfgId;
			this.version = version;
			this.deviceType = deviceType;
			this.radioDeviceType = radioDeviceType;
			this.options = options;
		}
	}

	/**
	 * Record for one model. It holds the default appReset and frames returned by getAppReset and
	 * getFrames, and the RadioEntry map keyed by app-reset value.
	 */
	public class DeviceRadioEntry {
		Map<Integer, RadioEntry> radioEntries;
		byte appReset;
		byte frames;
		Map<Integer, RadioEntry> getRadioEntries() {
			return radioEntries;
		}
		public DeviceRadioEntry(byte appReset, byte frames) {
			this.radioEntries = new HashMap<Integer, RadioEntry>();
			this.appReset = appReset;
			this.frames = frames;
		}
	}
	
	private final Map<PrividexModelIdentification, DeviceRadioEntry> radioEntries;

	public RadioEntries() {
		radioEntries = new HashMap<PrividexModelIdentification, DeviceRadioEntry>();
		// Models added without an explicit appReset and frames get 0 and 1 from the four-argument
		// addEntry. A key-0 entry matches only a lookup with app reset 0, while a key-0xFF entry
		// serves any app reset through the fallback.
		addEntry(PrividexModelIdentification.PRIVIDEX_281, 0, new RadioEntry((byte) 0x0E, (byte) 0x07, (byte) 0x04, (byte) 0x80));
		addEntry(PrividexModelIdentification.PRIVIDEX_323, 0xFF, new RadioEntry((byte) 0x19, (byte) 0x1A, (byte) 0x07, (byte) 0x80));
		addEntry(PrividexModelIdentification.PRIVIDEX_SAC, 0xFF, new RadioEntry((byte) 0x0C, (byte) 0x1A, (byte) 0x07, (byte) 0x81));
		addEntry(PrividexModelIdentification.PRIVIDEX_531, 0xFF, new RadioEntry((byte) 0x0C, (byte) 0x04, (byte) 0x03, (byte) 0x80), (byte)0x00, (byte)0x04);
		addEntry(PrividexModelIdentification.PRIVIDEX_541, 0, new RadioEntry((byte) 0x0A, (byte) 0x00, (byte) 0x06, (byte) 0x90), (byte)0x00, (byte)0x03);
		addEntry(PrividexModelIdentification.PRIVIDEX_556, 0xFF, new RadioEntry((byte) 0x10, (byte) 0x08, (byte) 0x05, (byte) 0xBD));
		addEntry(PrividexModelIdentification.PRIVIDEX_566, 0xFF, new RadioEntry((byte) 0x16, (byte) 0x08, (byte) 0x07, (byte) 0x91), (byte)0x21, (byte)0x01);
		addEntry(PrividexModelIdentification.PRIVIDEX_580, 0, new RadioEntry((byte) 0x0A, (byte) 0x07, (byte) 0x04, (byte) 0x80));
		addEntry(PrividexModelIdentification.PRIVIDEX_581, 0, new RadioEntry((byte) 0x14, (byte) 0x07, (byte) 0x04, (byte) 0x80));
		addEntry(PrividexModelIdentification.PRIVIDEX_582, 0, new RadioEntry((byte) 0x28, (byte) 0x07, (byte) 0x06, (byte) 0x80));
		addEntry(PrividexModelIdentification.PRIVIDEX_583, 0, new RadioEntry((byte) 0x32, (byte) 0x07, (byte) 0x06, (byte) 0x80));
		addEntry(PrividexModelIdentification.PRIVIDEX_590, 0, new RadioEntry(new byte[] {(byte) 0xAF, 0x38}, (byte) 0x04, (byte) 0x07, (byte) 0x04, (byte) 0x81));
		addEntry(PrividexModelIdentification.PRIVIDEX_656, 0, new RadioEntry((byte) 0x1E, (byte) 0x0E, (byte) 0x06, (byte) 0x00));
		addEntry(PrividexModelIdentification.PRIVIDEX_7x9, 0xFF, new RadioEntry((byte) 0x19, (byte) 0x04, (byte) 0x07, (byte) 0x90));
		addEntry(PrividexModelIdentification.PRIVIDEX_SC5, 0xFF, new RadioEntry((byte) 0x46, (byte) 0x04, (byte) 0x07, (byte) 0x90), (byte)0x20, (byte)0x01);
		addEntry(PrividexModelIdentification.PRIVIDEX_SQ1, 0, new RadioEntry((byte) 0x46, (byte) 0x06, (byte) 0x06, (byte) 0x80));	// TODO: APPRESET?
	}
	
	private void addEntry(PrividexModelIdentification device, int appResetKey, RadioEntry radioEntry) {
		this.addEntry(device, appResetKey, radioEntry, (byte)0x00, (byte)0x01);
	}
	
	/**
	 * The appReset and frames from the first call for a model are kept; a later call for the same
	 * model only adds or replaces a key in its map. Each model in the constructor is added once,
	 * so each model holds exactly one key.
	 */
	private void addEntry(PrividexModelIdentification device, int appResetKey, RadioEntry radioEntry, byte appReset, byte frames) {
		DeviceRadioEntry deviceMap = radioEntries.get(device);
		if (deviceMap == null) {
			deviceMap = new DeviceRadioEntry(appReset, frames);
			radioEntries.put(device, deviceMap);
		}
		deviceMap.getRadioEntries().put(new Integer(appResetKey), radioEntry);
	}

	/**
	 * An unknown model gives 0, the same as an explicit zero default.
	 */
	public byte getAppReset(IModelIdentification model) {
		DeviceRadioEntry dev = radioEntries.get(PrividexModelIdentification.find(model));
		if (dev == null) {
			return 0;
		}
		return dev.appReset;
	}
	
	/**
	 * An unknown model gives 1 frame.
	 */
	public byte getFrames(IModelIdentification model) {
		DeviceRadioEntry dev = radioEntries.get(PrividexModelIdentification.find(model));
		if (dev == null) {
			return 1;
		}
		return dev.frames;
	}
	
	/**
	 * Looks up with the model's own default appReset, e.g. PRIVIDEX_566 uses 0x21, finds no entry
	 * for it and falls back to the 255 entry.
	 */
	public RadioEntry get(IModelIdentification model) {
		DeviceRadioEntry dev = radioEntries.get(PrividexModelIdentification.find(model));
		if (dev == null) {
			return null;
		}
		return get(model, dev.appReset);
	}

	/**
	 * Returns null when the model is unknown, or when neither the given app reset nor the 255 key
	 * has an entry. For example, PRIVIDEX_281 with app reset 5 returns null, because its only key
	 * is 0.
	 */
	public RadioEntry get(IModelIdentification model, byte applicationReset) {
		DeviceRadioEntry device = radioEntries.get(PrividexModelIdentification.find(model));
		if (device == null) {
			return null;
		}
		Map<Integer, RadioEntry> dev = device.getRadioEntries();
		if (dev == null) {
			return null;
		}
		// The byte is widened with its sign, so 0xFF becomes key -1 and misses the 255 entry, but
		// the fallback below still finds it. Values 0x00 to 0x7F map to keys 0 to 127.
		RadioEntry ret = dev.get(new Integer(applicationReset));
		// Fallback to 0xff default
		if (ret == null) {
			ret = dev.get(ALL_APP_RESETS_KEY);
		}
		return ret;
	}
}
