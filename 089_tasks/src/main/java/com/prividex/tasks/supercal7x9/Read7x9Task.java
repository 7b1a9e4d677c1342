/*
 * Read task for the 7x9 heat meter whose scope is set by a data-to-read choice. The ManualEntry
 * annotation lists the records a user may enter by hand, with their units and input limits. The
 * chosen Supercal7x9DataToRead value supplies both the application reset bytes and the frame array
 * returned to the framework, so changing the choice changes both. The choice is set through the
 * typed parameter setter or through integer-based setters that resolve ids with the enum's lookup
 * map.
 */
package com.prividex.tasks.supercal7x9;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.ITemplateableReadTask;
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

@ManualEntry(deviceTypes=EN13757_DeviceType.HEAT,
		deviceTypeKey=MetadataRecord.HEADER_DEVICE_TYPE,
		radioAddressKey=MetadataRecord.HEADER_IDENTIFICATION_NUMBER,
		records={
				@MbusRecordDesc(accessKey=MetadataRecord.ENERGY_CURRENT_539,                    uiKey="heat", unit={ManualEntryUnit.KWH,ManualEntryUnit.MWH,ManualEntryUnit.MJ,ManualEntryUnit.GJ},control=@UiControl(type=UiType.DOUBLE, stepValue="0.001", maxValue="999999999")),
				@MbusRecordDesc(accessKey=MetadataRecord.VOLUME_CURRENT_539,                    uiKey="key.volume", unit=ManualEntryUnit.M3,control=@UiControl(type=UiType.DOUBLE, stepValue="0.001", maxValue="999999999")), 
				@MbusRecordDesc(accessKey=MetadataRecord.ENERGY_COOLING_539,                    uiKey="cooling", unit={ManualEntryUnit.KWH,ManualEntryUnit.MWH,ManualEntryUnit.MJ,ManualEntryUnit.GJ},control=@UiControl(type=UiType.DOUBLE, stepValue="0.001", maxValue="999999.999")), 
				@MbusRecordDesc(accessKey=MetadataRecord.VOLUME_COUNTER1_539,                   uiKey="key.counter1", unit={ManualEntryUnit.M3,ManualEntryUnit.EMPTY},control=@UiControl(type=UiType.DOUBLE, stepValue="0.001", maxValue="999999999")),
				@MbusRecordDesc(accessKey=MetadataRecord.VOLUME_COUNTER2_539,                   uiKey="key.counter2", unit={ManualEntryUnit.M3,ManualEntryUnit.EMPTY},control=@UiControl(type=UiType.DOUBLE, stepValue="0.001", maxValue="999999999")),
				@MbusRecordDesc(accessKey=MetadataRecord.HEADER_ACCESS_NUMBER,                          uiKey="", unit=ManualEntryUnit.EMPTY,control=@UiControl(type=UiType.AUTO,initialValue="-1"))
		})
public class Read7x9Task extends Supercal7x9Task implements ParametrizedReadTask, ITemplateableReadTask 
{
	// Each option carries its integer id, the application reset bytes and a maximum frame array.
	// The ids are 1, 2, 3 and 0; ALL_VALUES has id 0 but the largest frame count, 6.
	public enum Supercal7x9DataToRead implements IntegerValueEnum{
		@TranslationKey("Current values")
		CURRENT_VALUES(0x01, new byte[]{0x00},new int[]{0x01}),
		@TranslationKey("+ monthly energy")
		AND_MONTHLY_ENERGY(0x02, new byte[]{0x00}, new int[]{0x02}),
		@TranslationKey("+ monthly volume")
		AND_MONTHLY_VOLUME(0x03,new byte[]{0x00}, new int[]{0x03}),
		@TranslationKey("All values")
		ALL_VALUES(0x00,new byte[]{0x00},new int[]{0x06});

		static private Map<Integer, Supercal7x9DataToRead> map;
		private int value;
		private byte[] applicationReset;
		private int[] maximumFrames;
		
		static {
			// Built once at class load from values(), so every constant is reachable by its id; an
			// unknown id makes fromIntValue return null.
			map = new HashMap<Integer, Supercal7x9DataToRead>();

			for (Supercal7x9DataToRead e : values()){
				map.put(e.getIntegerValue(), e);
			}
		}

		Supercal7x9DataToRead(int value,byte[] appReset, int[] maximumFrames){ 
			this.value = value;
			this.applicationReset = appReset;
			this.maximumFrames = maximumFrames;
		}

		public int[] getMaximumFrames() {
			return maximumFrames;
		}
		
		public byte[] getApplicationReset () {
			return applicationReset;
		}
		
		public Integer getIntegerValue() {
			return value;
		}

		public static Supercal7x9DataToRead fromIntValue(int dataToRead) {
			return map.get(dataToRead);
		}
	}

	// Defaults to CURRENT_VALUES, so a task whose parameter is never set reports frames {1}.
	private Supercal7x9DataToRead dataToRead = Supercal7x9DataToRead.CURRENT_VALUES;


	public Read7x9Task(Date date, TaskStatus status){
		this.status = status;
		setDateOfLastUpdate(date);
	}

	@Override
	public String getAgent() {
		return Read7x9TaskFactory.AGENT;
	}

	@TaskParam(value="dataToRead", section=180, template=false,optional=true)
	public void setDataToReadParam(@UiControl(type=UiType.ENUM_RB)Supercal7x9DataToRead dataToRead){
		// null maps back to CURRENT_VALUES; for example setDataToRead(4) finds no option, passes
		// null here and ends with CURRENT_VALUES.
		if(dataToRead == null){
			this.dataToRead = Supercal7x9DataToRead.CURRENT_VALUES;
		} else {
			this.dataToRead = dataToRead;
		}
	}

	public Supercal7x9DataToRead getDataToReadParam() {    	
		return dataToRead;
	}

	public int getDataToRead() {    	
		return dataToRead.getIntegerValue();
	}

	public void setDataToRead(int dataToRead) {    	
		// Going through setDataToReadParam makes an unknown id fall back to the default instead of
		// storing null.
		setDataToReadParam(Supercal7x9DataToRead.fromIntValue(dataToRead));
	}

	@Override
	public byte[] getApplicationReset() {
		// The null branch returns a new {0} array; the field can only be null after
		// setDataToReadParamValue with an unknown id, because that setter skips the default.
		return dataToRead == null ? new byte[]{0} :dataToRead.getApplicationReset();
	}

	@Override
	public int[] getFrames() {
		// With ALL_VALUES this yields {6}; with the default CURRENT_VALUES it yields {1}.
		return dataToRead == null ? new int[]{0} :dataToRead.getMaximumFrames();
	}

	public Integer getDataToReadParamValue() {
		return getDataToReadParam().getIntegerValue();
	}

	public void setDataToReadParamValue(Integer value) {
		// Unlike setDataToRead, this stores the lookup result directly, so an id outside 0..3
		// leaves dataToRead null.
		dataToRead = Supercal7x9DataToRead.fromIntValue(value);
	}

}
