/*
 * Base class for known M-Bus device models. Each constructor fills the inherited validDeviceIds
 * with MBusModelId entries, taken from arguments or from an MBusModelIds class annotation, and
 * then registers the instance. Identification objects and parsed strings go through isValidDevice,
 * which expands the input into four wildcard probes and looks each one up. The raw byte checks
 * compare manufacturer, device type and version exactly. The same ids feed the matcher strings and
 * the Prividex test, and UNKNOWN_MBUS is a catch-all that accepts any identification object.
 */
package com.prividex.device.identification.mbus.core;

import com.prividex.device.identification.api.ConnectionType;
import com.prividex.device.identification.api.IModelIdentification;
import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.core.KnownDeviceModel;
import com.prividex.device.identification.mbus.api.IKnownMBusDeviceModel;
import com.prividex.device.identification.mbus.api.IMBusModelIdentification;
import com.prividex.device.identification.mbus.api.KnownManufacturer;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbus.core.codecs.CodecManufacturer;

import java.lang.annotation.AnnotationFormatError;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class KnownMBusModel extends KnownDeviceModel<IMBusModelIdentification> implements IKnownMBusDeviceModel {
	
	/**
	 * Shared by all models; it turns manufacturer codes into bytes and back.
	 */
	private static CodecManufacturer codecMfg = new CodecManufacturer();
	private Set<String> myModelStrings;

	static {
		// Runs once at class load, before any model is built, and hands the shared M-Bus factory
		// to the inherited register method.
		register(MBusModelIdentificationFactory.instance);
	}
	
	/**
	 * single mfg, version and devType
	 */
	protected KnownMBusModel(String mfg, EN13757_DeviceType devType, int version, ConnectionType radio) {
		this(new MBusModelId(mfg, devType, version));
	}
	
	protected KnownMBusModel(String mfg, int devType, int version, ConnectionType connectionType) {
		this(new MBusModelId(mfg, devType, version));
	}
	
	/**
	 * single version and devType but several manufacturers
	 */
	protected KnownMBusModel(String[] mfgs, MBusModelId... devIds) {
		super();
		for (MBusModelId devId : devIds) {
			for (String mfg : mfgs) {
				// Cross product: the manufacturer inside each devId is dropped and replaced by
				// every entry of mfgs, so 2 manufacturers and 3 ids give 6 entries.
				validDeviceIds.add(new MBusModelId(mfg, devId.getDeviceType(), devId.getVersion()));
			}
		}
		register(this);
	}
	
	/**
	 * Reads the model ids from the MBusModelIds annotation of the concrete class.
	 */
	protected KnownMBusModel() {
		super();
		MBusModelIds annotation = getClass().getAnnotation(MBusModelIds.class);
		// A missing annotation or an empty models array is reported when the subclass is
		// instantiated.
		if(annotation == null || annotation.models() == null || annotation.models().length == 0) {
			throw new AnnotationFormatError("MBusModelIds annotation can not be missing nor have null or empty models array");
		}
		for(MBusModel model:annotation.models()) {
			validDeviceIds.add(new MBusModelId(model.manufacturer(), model.deviceType(), model.version()));
		}
		register(this);
	} 
	
	/**
	 * If extending this class this method has to be overridden to return true if this class shall be unique
	 */
	public boolean isUnique() {
		return false;
	}
	
	
	protected KnownMBusModel(MBusModelId... devIds) {
		super();
		this.validDeviceIds.addAll(Arrays.asList(devIds));
		register(this);
	}
	
	@Override
	public boolean isValidDevice(IMBusModelIdentification dev) {
		// Probes run from exact to full wildcard, and the first one found in validDeviceIds
		// decides the result.
		for(MBusModelId did : getComparableDeviceIds(dev)) {
			if (validDeviceIds.contains(did)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds four probes with the input's manufacturer; a null version becomes -1 and a null
	 * device type becomes DEVICETYPE_ANY. For SON, type 7, version 3 the probes are SON/7/3,
	 * SON/ANY/3, SON/7/-1 and SON/ANY/-1.
	 */
	protected MBusModelId[] getComparableDeviceIds(IMBusModelIdentification dev) {
		MBusModelId[] ret = new MBusModelId[4];
		String manufacturer = dev.getManufacturer();
		int version = dev.getVersion()==null? -1:dev.getVersion().intValue();
		EN13757_DeviceType deviceType = dev.getDeviceType() == null ? EN13757_DeviceType.DEVICETYPE_ANY : EN13757_DeviceType.fromValue(dev.getDeviceType());
		// Use EXACT version & DeviceType
		ret[0] = new MBusModelId(manufacturer, deviceType, version);
		// Use any DeviceType
		ret[1] = new MBusModelId(manufacturer, EN13757_DeviceType.DEVICETYPE_ANY, version);
		// Use any version
		ret[2] = new MBusModelId(manufacturer, deviceType, -1);
		// Use any DeviceType & any version
		ret[3] = new MBusModelId(manufacturer, EN13757_DeviceType.DEVICETYPE_ANY, -1);
		
		return ret;
	}
	
	/**
	 * The task class that saves this model's options; none by default.
	 */
	public Class getOptionSaveClass() {
		return null;
	}

	/**
	 * Catch-all model with manufacturer "---" and full wildcards: it accepts any identification
	 * object, rejects every model string and names itself as its option save class.
	 */
	public static final class UNKNOWN_MBUS extends KnownMBusModel {
		
		public static final UNKNOWN_MBUS instance = new UNKNOWN_MBUS();
		
		static {
			register(instance);
		}
		
		private UNKNOWN_MBUS() {
			super(new MBusModelId("---", EN13757_DeviceType.DEVICETYPE_ANY, -1));
		}
		
		@Override
		public Class getOptionSaveClass() {
			return getClass();
		}
		
		@Override
		public boolean isValidDevice(IMBusModelIdentification dev) {
			return true;
		}
		
		@Override
		public boolean isValidDevice(String deviceModel) {
			return false;
		}

	}
	
	public byte[] getManufacturer() {
		// Returns the coded manufacturer only when every MBusModelId entry shares one code: {SON,
		// SON} codes SON, while {SON, DFS} returns null.
		String mfg = null;
		//take any mfg if they are equal
		for (IModelIdentification id : validDeviceIds) {
			if (id instanceof MBusModelId) {
				MBusModelId did = (MBusModelId)id;
				if (mfg == null) {
					mfg = did.getManufacturer();
				} else if (!mfg.equals(did.getManufacturer())) {
					return null;
				}
			}
		}
		return codecMfg.code(mfg, 2);
	}
	
	/**
	 * Reads the byte as unsigned, so 0x80 matches a registered version 128.
	 */
	@Override
	public boolean isValidVersion(byte version) {
		for (IModelIdentification id : validDeviceIds) {
			if (id instanceof MBusModelId) {
				MBusModelId did = (MBusModelId)id;
				// A registered wildcard version of -1 can never equal a byte taken as unsigned.
				if (did.getVersion() == (version & 0xFF)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isValidDeviceType(byte devType) {
		for (IModelIdentification id : validDeviceIds) {
			if (id instanceof MBusModelId) {
				MBusModelId did = (MBusModelId)id;
				// Both sides are narrowed to signed bytes, so a registered type 200 matches the
				// byte (byte)200, which is -56.
				if (did.getDeviceType().byteValue() == devType) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean isValidDevice(byte[] manufacturer, byte deviceType,byte version) {
		return isValidDevice(codecMfg.decode(manufacturer), deviceType, version);
	}

	@Override
	public boolean isValidDevice(String manufacturer, byte deviceType,byte version) {
		for (IModelIdentification id : validDeviceIds) {
			if (id instanceof MBusModelId) {
				MBusModelId did = (MBusModelId)id;
				// Exact, case-sensitive match on all three fields; wildcard entries are not
				// expanded here, so a version of -1 is never matched.
				if (did.getManufacturer().equals(manufacturer)) {
					if ((did.getVersion() == (version & 0xFF)) && (did.getDeviceType().byteValue() == deviceType)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean isValidDevice(String deviceModel) {
		// Parses text such as SON:7:3 through the factory, then applies the wildcard-aware check.
		return isValidDevice(MBusModelIdentificationFactory.instance.create(deviceModel));
	}
	
	
	public Collection<IModelIdentification> getRegisteredModelIds() {
		return validDeviceIds;
	}
	
	/**
	 * Get all possible modelIds for this model. Models List will be in the format: "manufacturer:deviceType:modelVersion"
	 */
	public Set<String> getModelIdStrings() {
		// Built once, so ids added later are not reflected. Each entry must be an MBusModelId or
		// the cast fails.
		if (myModelStrings == null) {
			myModelStrings = new HashSet<String>(validDeviceIds.size());
			for (IModelIdentification id : validDeviceIds) {
				MBusModelId mbusId = (MBusModelId)id;
				myModelStrings.add(mbusId.toModelMatcherString());
			}
		}
    	return myModelStrings;
    }
	
	public String toModelMatcherString() {
		StringBuffer sb = new StringBuffer(200);
		sb.append("(");
		for (IModelIdentification id : validDeviceIds) {
			MBusModelId mbusId = (MBusModelId)id;
			// A length above 1 means an entry is already written, so two ids give
			// (SON:7:3|DFS:7:-1) and none give ().
			if (sb.length() > 1) {
				sb.append("|");
			}
			sb.append(mbusId.toModelMatcherString());
		}
		sb.append(")");
		return sb.toString();
	}
	
	public boolean isPrividexOrOem() {
		for (IModelIdentification mid : getRegisteredModelIds()) {
			// All four probes carry the id's own manufacturer, so this asks whether any registered
			// id uses the Prividex code.
			for (MBusModelId did : getComparableDeviceIds((IMBusModelIdentification)mid)) {
				if (KnownManufacturer.Prividex.getMfgId().equals(did.getManufacturer())) {
					return true;
				}
			}
		}
		return false;
	}
	
}
