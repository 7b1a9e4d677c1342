/*
 * A read task for the 531 heat meter, used both for radio reads and for manual entry. The
 * ManualEntry annotation declares nine records. Eight are energy, volume, tariff and counter
 * values entered as doubles with units, and one is the header access number, filled automatically.
 * One parameter picks among four data-to-read options. Each option fixes the application reset
 * byte and the frame count that getApplicationReset and getFrames report. The parameter can be set
 * as an enum through the UI-annotated setter or as an int through setDataToRead, which delegates
 * to the enum setter.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.ParametrizedReadTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.ManualEntry;
import com.prividex.tasks.api.annotations.manualentry.ManualEntryUnit;
import com.prividex.tasks.api.annotations.manualentry.MbusRecordDesc;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * All eight value records share a DOUBLE control with step 0.001 and maximum 99999999. The access
 * number record uses an AUTO control with initial value -1 and no unit. Manual entries are limited
 * to the HEAT device type, with the radio address and device type taken from the listed header
 * keys.
 */
@ManualEntry(
		records = {
				@MbusRecordDesc(
						accessKey =  MetadataRecord.ENERGY_CURRENT_531, 
						uiKey = "heat" , 
						unit = { ManualEntryUnit.KWH, ManualEntryUnit.MWH, ManualEntryUnit.MJ, 
							ManualEntryUnit.GJ, ManualEntryUnit.BTU }, 
						control = @UiControl(
							type = UiType.DOUBLE,
							stepValue = "0.001",
							maxValue = "99999999"
							) 
						),
				@MbusRecordDesc(
						accessKey =  MetadataRecord.VOLUME_CURRENT_531, 
						uiKey = "key.volume" , 
						unit = { ManualEntryUnit.M3, ManualEntryUnit.USGALLON }, 
						control = @UiControl(
							type = UiType.DOUBLE,
							stepValue = "0.001",
							maxValue = "99999999"
							) 
						),
		
				@MbusRecordDesc(
						accessKey =  MetadataRecord.ENERGY_TARIFF1_531, 
						uiKey = "energytariff1" , 
						unit = { ManualEntryUnit.KWH, ManualEntryUnit.MWH, ManualEntryUnit.MJ, 
							ManualEntryUnit.GJ, ManualEntryUnit.BTU }, 
						control = @UiControl(
							type = UiType.DOUBLE,
							stepValue = "0.001",
							maxValue = "99999999"
							) 
						),
				@MbusRecordDesc(
						accessKey =  MetadataRecord.VOLUME_TARIFF1_531, 
						uiKey = "volumetariff1" , 
						unit = { ManualEntryUnit.M3, ManualEntryUnit.USGALLON }, 
						control = @UiControl(
							type = UiType.DOUBLE,
							stepValue = "0.001",
							maxValue = "99999999"
							) 
						),
				@MbusRecordDesc(
						accessKey =  MetadataRecord.ENERGY_TARIFF2_531, 
						uiKey = "energytariff2" , 
						unit = { ManualEntryUnit.KWH, ManualEntryUnit.MWH, ManualEntryUnit.MJ, 
							ManualEntryUnit.GJ, ManualEntryUnit.BTU }, 
						control = @UiControl(
							type = UiType.DOUBLE,
							stepValue = "0.001",
							maxValue = "99999999"
							) 
						),
				@MbusRecordDesc(
						accessKey =  MetadataRecord.VOLUME_TARIFF2_531, 
						uiKey = "volumetariff2" , 
						unit = { ManualEntryUnit.M3, ManualEntryUnit.USGALLON }, 
						control = @UiControl(
							type = UiType.DOUBLE,
							stepValue = "0.001",
							maxValue = "99999999"
							) 
						),
			
				@MbusRecordDesc(
						accessKey =  MetadataRecord.VOLUME_COUNTER1_531, 
						uiKey = "key.counter1" , 
						unit = { ManualEntryUnit.M3, ManualEntryUnit.EMPTY }, 
						control = @UiControl(
							type = UiType.DOUBLE,
							stepValue = "0.001",
							maxValue = "99999999"
							) 
						),
				@MbusRecordDesc(
						accessKey =  MetadataRecord.VOLUME_COUNTER2_531, 
						uiKey = "key.counter2" , 
						unit = { ManualEntryUnit.M3, ManualEntryUnit.EMPTY }, 
						control = @UiControl(
							type = UiType.DOUBLE,
							stepValue = "0.001",
							maxValue = "99999999"
							) 
						),
						
				@MbusRecordDesc(
						accessKey =  MetadataRecord.HEADER_ACCESS_NUMBER, 
						uiKey = "" , 
						unit = {ManualEntryUnit.EMPTY}, 
						control = @UiControl(
							initialValue = "-1",  
							type = UiType.AUTO
							) 
						)
						
			},
			deviceTypes = {EN13757_DeviceType.HEAT},
			radioAddressKey = MetadataRecord.HEADER_IDENTIFICATION_NUMBER,
			deviceTypeKey = MetadataRecord.HEADER_DEVICE_TYPE
		)
public class Read531Task extends Supercom531Task implements ParametrizedReadTask {


	/**
	 * The enumeration of valid options for data to read
	 */
	public enum Supercal531DataToRead implements IntegerValueEnum{
		/**
		 * Integer values run 1 to 4 with reset bytes 0x00 to 0x03. Every option reads 4 frames
		 * except AND_MONTHLY_ENERGY, which reads 6.
		 */
		@TranslationKey ("Current values") CURRENT_VALUES 		( 1, new byte[] { (byte)0x00 }, new int[] { 4 } ), 
		@TranslationKey ("+ monthly energy") AND_MONTHLY_ENERGY ( 2, new byte[] { (byte)0x01 }, new int[] { 6 } ),
		@TranslationKey ("Radio specific") RADIO_SPECIFIC 		( 3, new byte[] { (byte)0x02 }, new int[] { 4 } ),
		@TranslationKey ("Maximal power and date") MAX_POWER_AND_DATE ( 4, new byte[] { (byte)0x03 }, new int[] { 4 } );
		/**
		 * Keyed by integer value and filled once, after all constants are built. There is no entry
		 * for 0.
		 */
		private static Map<Integer, Supercal531DataToRead> map = new HashMap<Integer, Supercal531DataToRead>();
		static {
	        for (Supercal531DataToRead e : values()) {
	            map.put(e.getIntegerValue(), e);
	        }
	    }
		private int value;
		private byte[] applicationReset;
		private int[] maximumFrames;
		
		Supercal531DataToRead(int value, byte[] appReset, int[] maxFrames) {
			this.value = value;
			this.applicationReset = appReset;
			this.maximumFrames = maxFrames;
		}
		
		public int[] getMaximumFrames() {
			return maximumFrames;
		}

		public byte[] getApplicationReset() {
			return applicationReset;
		}

		@Override
		public Integer getIntegerValue() {
			return value;
		}
		
		/**
		 * Returns null for any value outside 1 to 4.
		 */
		public static Supercal531DataToRead fromIntValue(int dataToRead) {
			return map.get(dataToRead);
		}
	}
		
	/**
	 * Identify what data to retrieve from the meter (calls for different application reset)
	 */
	private Supercal531DataToRead dataToRead = Supercal531DataToRead.CURRENT_VALUES;

	/**
	 * The constructor that is given a date and a status.
	 * @param date the task current date
	 * @param status the current status of the task such as TaskStatus.DONE or TaskStatus.UNDONE
	 */
	public Read531Task(Date date, TaskStatus status) {
		// This is the only constructor, so both date and status must be supplied.
		this.status = status;
		setDateOfLastUpdate(date);
	}

	/* (non-Javadoc)
	 * @see com.prividex.tasks.api.DeviceTask#getAgent()
	 */
	@Override
	public String getAgent() {
		return Read531TaskFactory.AGENT;
	}

	/**
	 * @param dataToRead the dataToRead to set
	 */
	@TaskParam (value = "dataToRead", section = 180, template = false, optional = true)
	public void setDataToReadParam (
			@UiControl (type = UiType.ENUM_RB) 
			Supercal531DataToRead dataToRead) {
		// Null selects CURRENT_VALUES, the same as the field default. A cleared parameter
		// therefore behaves like a fresh task.
		if (dataToRead == null) {
			this.dataToRead = Supercal531DataToRead.CURRENT_VALUES;
		} else {
			this.dataToRead = dataToRead;
		}
	}

	/**
	 * @return the dataToRead
	 */
	public Supercal531DataToRead getDataToReadParam() {
		return dataToRead;
	}

	
	
	/**
	 * @return the application reset of the selected data to read
	 */
	@Override
	public byte[] getApplicationReset() {
		// A set option returns its own enum array, not a copy. For example, AND_MONTHLY_ENERGY
		// gives {0x01}.
		return dataToRead == null ? new byte[] {0x00} : dataToRead.getApplicationReset();
	}

	/**
	 * @return the maximum frames of the selected data to read
	 */
	@Override
	public int[] getFrames() {
		// For example, AND_MONTHLY_ENERGY gives {6}, while CURRENT_VALUES, RADIO_SPECIFIC and
		// MAX_POWER_AND_DATE give {4}.
		return dataToRead == null ? new int[] {0} : dataToRead.getMaximumFrames();
	}

	// Always returns 1 to 4, because the setter never stores null.
	public int getDataToRead() {
		return dataToRead.getIntegerValue();
	}
	
	// For example, setDataToRead(3) selects RADIO_SPECIFIC. setDataToRead(0) or setDataToRead(9)
	// finds no constant and falls back to CURRENT_VALUES, so getDataToRead then returns 1.
	public void setDataToRead(int dataToRead) {
		setDataToReadParam(Supercal531DataToRead.fromIntValue(dataToRead));
	}

}
