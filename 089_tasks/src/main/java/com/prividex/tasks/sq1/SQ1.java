/*
 * Describes the SQ1 device as a singleton KnownDevice bound to the Superaqua1 identification. It
 * accepts five connection types and sets default read agents for PRIVIDEX and WMBUS. Two nested
 * variants, WEHRLE_EWZ2 and SENSUS_SQS, reuse the same setup through the protected constructor,
 * add their manufacturer id and implement NoAutoRegistration. All three return ReadSq1Task as
 * their option save class.
 */
package com.prividex.tasks.sq1;

import com.prividex.device.identification.mbus.devices.Superaqua1;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.IKnownDevice;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.ReadSq1Task;

public class SQ1 extends KnownDevice {
	
	/**
	 * The shared base instance, built with no manufacturer id.
	 */
	public static final SQ1 instance = new SQ1();
	
	@Override
	public Class<? extends DeviceTask> getOptionSaveClass() {
		return ReadSq1Task.class;
	}
	
	/**
	 * Used by the nested variants to pass manufacturer ids. It repeats the connection types and
	 * read agents of the private constructor, so a change to one must be copied to the other.
	 */
	protected SQ1(String... mfg) {
		super(new ConnectionType[] {
				ConnectionType.PRIVIDEX,
				ConnectionType.WMBUS,
				ConnectionType.DIRECT,
				ConnectionType.LORA,
				ConnectionType.UNKNOWN
		},
				Superaqua1.instance, mfg);
		setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/SonSuperaqua1-read");
		setDefaultToolsSupercomReadAgent(ConnectionType.WMBUS, "http://www.prividex.com/WirelessMBus-read");
	}
	
	/**
	 * Builds the base instance without any manufacturer restriction.
	 */
	private SQ1() {
		super(new ConnectionType[] {
				ConnectionType.PRIVIDEX,
				ConnectionType.WMBUS,
				ConnectionType.DIRECT,
				ConnectionType.LORA,
				ConnectionType.UNKNOWN
		},
				Superaqua1.instance);
		setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/SonSuperaqua1-read");
		setDefaultToolsSupercomReadAgent(ConnectionType.WMBUS, "http://www.prividex.com/WirelessMBus-read");
	}

	/**
	 * A Wehrle-specific variant that is not auto-registered. It is built with Wehrle's
	 * manufacturer id.
	 */
	public static final class WEHRLE_EWZ2 extends SQ1 implements IKnownDevice.NoAutoRegistration{
		public static final WEHRLE_EWZ2 instance = new WEHRLE_EWZ2();
		
		@Override
		public Class<? extends DeviceTask> getOptionSaveClass() {
			return ReadSq1Task.class;
		}
		
		private WEHRLE_EWZ2() {
			super(KnownManufacturer.Wehrle.getMfgId());
		}
	}

	/**
	 * A Sensus-specific variant that is not auto-registered. It is built with Sensus's
	 * manufacturer id.
	 */
	public static final class SENSUS_SQS extends SQ1 implements IKnownDevice.NoAutoRegistration{
		public static final SENSUS_SQS instance = new SENSUS_SQS();
		
		@Override
		public Class<? extends DeviceTask> getOptionSaveClass() {
			return ReadSq1Task.class;
		}
		
		private SENSUS_SQS() {
			super(KnownManufacturer.Sensus.getMfgId());
		}
	}
}
