/*
 * Turns decoded M-Bus records from an SQ1 water meter into key/value pairs for a one-page
 * installation protocol. Each enum constant pairs a record key string with the name of a handler
 * method. processParameterByRecord stores the translator factory and the properties collected so
 * far in static fields, then runs every constant whose key matches the record and merges their
 * maps. processRecord finds the handler by reflection and falls back to the raw value plus unit
 * when there is no handler or the handler fails. Handlers share static state: processRadioType
 * records the radio type, and the encryption, transmission and calendar handlers write rows only
 * for matching types, so the radio type record must be handled before them.
 */
package com.prividex.devices.sq1.osgi.installationProtocol;

import com.prividex.fuji.osgi.intallation.api.InstallationProtocolOnePageProccessing;
import com.prividex.fxcomponents.INotificationItem;
import com.prividex.fxcomponents.SonEui64Field;
import com.prividex.fxcomponents.lora.eui.LoraModuleEui;
import com.prividex.fxcomponents.lora.parameters.LoraModuleParameters;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.radiocalendar.RadioActivityCalDay;
import com.prividex.tasks.radiocalendar.RadioActivityCalDayOfMonth;
import com.prividex.tasks.radiocalendar.RadioActivityCalMonth;
import com.prividex.tasks.radiocalendar.RadioActivityCalTime;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.sq1.DisplaySequence;
import com.prividex.tasks.sq1.SQ1BatteryType;
import com.prividex.tasks.sq1.SQ1EncoderConstants;
import com.prividex.tasks.sq1.SQ1LCDPositions;
import com.prividex.tasks.sq1.SQ1MbusFlowmeterModel;
import com.prividex.tasks.sq1.SQ1RadioType;
import com.prividex.tasks.sq1.SQ1SecurityMode;
import com.prividex.tasks.sq1.SQ1wMbusCommunicationMode;
import com.prividex.tasks.sq1.SQ1wMbusFrameType;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1BatteryLow;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1EndOfLife;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1ErrorLast60Days;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Fraud;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Leakage;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1PipeBreak;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Qmax;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Radio;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1ReverseFlow;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1SystemError;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1ZeroFlow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum PropertiesIntallProtocolEnumSQ1 implements  InstallationProtocolOnePageProccessing, SQ1EncoderConstants {
	/**
	 * Each constant's first argument is compared verbatim with record.getKey().toString(). The
	 * second names a public handler taking (String, IMbusRecord), which processRecord calls by
	 * reflection; null means the raw value and unit are written under the constant's name.
	 * Renaming a handler breaks the link without an error, because a failed lookup only prints a
	 * stack trace and falls back to raw output.
	 */
	FABRICATION_NUMBER("FabricationNumber-0-0-0-0",null),
	MANUFACTURING_DATE("Date-0-3-0-0","processDate"),

	FIRMWARE_VERSION("OtherSoftwareVersion-0-0-0-0",null),
	
	MANUFACTURER("Manufacturer-0-0-0-0",null),
	
	DEVICE_USE_DURATION("OperatingTimeBattery-0-0-0-0",null),
	
	BATTERY_TYPE("DeviceSpecificValue2-0-0-0-0","processBatteryType"),
	
	TIME_ZONE("TimeZone-0-0-0-0","processTimeZone"),
	
	DEVICE_DATE_AND_TIME("DateAndTime-0-0-0-0","processDateAndTime"),
	
	COMMISSIONING_DATE("Date-0-2-0-0","processDate"),
	
	OPERATING_MODE("Status-0-0-0-0","processOperationMode"),
	
	/**
	 * Has no record key, so processParameterByRecord never matches it; its name serves only as the
	 * result key under which processDisplaySeq writes the error-position time.
	 */
	ERROR_TIME(null, null),
	
	RADIO_TYPE("InterfaceType-0-0-0-0","processRadioType"),
	
	DISPLAY_FLOW("DeviceSpecificValue28-0-0-0-0","processEnabledDisabledParam"),
	
	DISPLAY_SEQ("DataContainerForManufacturerProtocol-0-0-0-0", "processDisplaySeq"),
	
	RADIO_ACTIVITY_CALENDAR_DAY_OF_MONTH("DataContainerForManufacturerProtocol-0-2-0-0","processRadioActivity"),
	
	WATER_METER_VOLUME("Volume-0-0-0-0", null),
	
	BACKFLOW_VOLUME("Volume_AccumulationOfAbsIfNegative-0-0-0-0", null),
	

	DEVICE_TYPE("DeviceType-0-0-0-0","processDeviceType"),
	
	FLOWMETER_MODEL("FlowmeterModel-0-0-0-0","processFlowMeterType"),
	
	
	
	
	
	
	/**
	 * SET_DAY_DATE_VALUE and SET_DAY share one record key, so a single record yields both entries.
	 * They stay apart because each handler call receives its constant's name as the key.
	 */
	SET_DAY_DATE_VALUE("Date-0-0-1-0","processDate"),
	
	SET_DAY("Date-0-0-1-0","processDate"),

	
	/**
	 * Status-0-0-0-0 also matches OPERATING_MODE, so one status record runs both
	 * processOperationMode and processErrorSeq. The maps are merged in declaration order, and a
	 * later put wins on an equal key.
	 */
	ERRORS_STATUS("Status-0-0-0-0","processErrorSeq"),
	ERRORS_FLAGS("ErrorFlags-0-0-0-0","processErrorSeq"),
	ADDITIONAL_ERROR_KEY_CHECK1("DurationOfTariff-0-2-0-0","processErrorSeq"),
	ADDITIONAL_ERROR_KEY_CHECK2("DurationOfTariff-0-1-0-0","processErrorSeq"),



    BATTERY_LOW("DeviceSpecificValue22-0-0-0-0","processEnabledDisabledParam"), 
	LEGAL_LIFE("DeviceSpecificValue23-0-0-0-0","processEnabledDisabledParam"),
	YEARS_LEGAL_LIFE("OperatingTime-0-0-0-0",null), 
	BACKFLOW("DeviceSpecificValue24-0-0-0-0","processEnabledDisabledParam"),
	BACKFLOW_SECONDS("Volume_AccumulationOfAbsIfNegative_DurationOfLastUpperLimitExceededOf-0-0-0-0",null),
	BACKFLOW_THRESHOLD("VolumeFlow_AccumulationOfAbsIfNegative_UpperLimitOf-0-0-0-0",null),
	ZERO_FLOW("DeviceSpecificValue25-0-0-0-0","processEnabledDisabledParam"),
	ZERO_FLOW_DAYS("DeviceSpecificDuration0-0-0-0-0",null),
	LEAKAGE("DeviceSpecificValue26-0-0-0-0","processEnabledDisabledParam"),
	LEAKAGE_HOURS("Volume_LeakageOf_DurationOfLastLowerLimitExceededOf-0-0-0-0",null),
	LEAKAGE_THRESHOLD("VolumeFlow_LeakageOf_LowerLimitOf-0-0-0-0",null),
	PIPE_BREAK_THRESHOLD("VolumeFlow_LeakageOf_UpperLimitOf-0-0-0-0",null),
	
	
	
	WMBUS_FRAME_TYPE("DeviceSpecificValue1-0-0-0-0","processWMBUSFrame"),
	WMBUS_TRANSMISSION_MODE("RadioCommunicationMode-0-0-0-0","processTransmissionMode"),
	WMBUS_TRANSMISSION_Interval("PeriodOfNominalDataTransmissions-0-0-0-0","processTransmissionInterval"),
	
	
	
	LORA_DEV_EUI("LoraDevEUI-0-0-0-0","processLoraDevEUI"),
	
	LORA_PARAM_SET("DeviceSpecificValue8-0-0-0-0","processLoraConfirmMode"),
	LORA_JOIN_EUI("LoraJoinEUI-0-0-0-0","processLoraJoinEUI"),
	
	
	
	
	RADIO_PRIVIDEX_ENCRYPTION("EncryptionEnabled-0-0-0-0","processRadioEncryption"),
	
	
	
	/**
	 * processTransmissionIntervals reads the spreading factor from these constant names, so the
	 * suffix must stay a plain number; 7 to 12 map to rows 0 to 5.
	 */
	TRANSMISSION_INTERVAL_SF7("PeriodOfNominalDataTransmissions-0-6-0-0","processTransmissionIntervals"),
	TRANSMISSION_INTERVAL_SF8("PeriodOfNominalDataTransmissions-0-5-0-0","processTransmissionIntervals"),
	TRANSMISSION_INTERVAL_SF9("PeriodOfNominalDataTransmissions-0-4-0-0","processTransmissionIntervals"),
	TRANSMISSION_INTERVAL_SF10("PeriodOfNominalDataTransmissions-0-3-0-0","processTransmissionIntervals"),
	TRANSMISSION_INTERVAL_SF11("PeriodOfNominalDataTransmissions-0-2-0-0","processTransmissionIntervals"),
	TRANSMISSION_INTERVAL_SF12("PeriodOfNominalDataTransmissions-0-1-0-0","processTransmissionIntervals")
	;

	

	private PropertiesIntallProtocolEnumSQ1(String value, String methodName)
	{
		this.value = value;
		this.methodName = methodName;
	}
	
	private final String value;
	private final String methodName;
	/**
	 * Shared by all constants and replaced on every processParameterByRecord call. Handlers and
	 * getTranslatorFactory read it, so it is null until the first call.
	 */
	private static TranslatorFactoryService translatorFactory;
	
	@Override
	public String getValue()
	{
		return this.value;
	}
	
	public String getMethodName()
	{
		return this.methodName;
	}
	
	/**
	 * Looks up a public handler, inherited ones included, with parameters (String, IMbusRecord)
	 * and invokes it. Any failure is printed and falls through to raw output instead of
	 * propagating. This includes an exception thrown inside the handler, such as a
	 * NumberFormatException, which arrives wrapped as an InvocationTargetException.
	 */
	@Override
	public Map<String,String> processRecord(IMbusRecord record)
	{
		if (methodName != null) {
	        try {
	            System.out.println("Attempting to invoke method: " + methodName);
	            Method method = this.getClass().getMethod(methodName, String.class, IMbusRecord.class);
	            System.out.println("Method found: " + method);
	            // The key passed is name(), not the record key string, so handlers write results
	            // under constant names such as BATTERY_TYPE.
	            return (Map<String, String>)method.invoke(this,this.name(), record);
	        } catch (NoSuchMethodException e) {
	            System.err.println("No such method: " + methodName);
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {
	            System.err.println("Invocation target exception while invoking method: " + methodName);
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            System.err.println("Illegal access exception while invoking method: " + methodName);
	            e.printStackTrace();
	        } catch (Exception e) {
	            System.err.println("General exception while invoking method: " + methodName);
	            e.printStackTrace();
	        }
	    }
		Map<String,String> unprocessedResults = new HashMap<>();
		// Value, a space and the unit: value 12 with unit m3 gives "12 m3", and a null unit leaves
		// "12 " with a trailing space.
		unprocessedResults.put(this.name(), record.getValueAsString() + " " + ( record.getUnit() != null ? record.getUnit() : ""));
		return unprocessedResults;
	}
	
	/**
	 * Parses the display sequence from the record's string value. It then reports the
	 * error-position time under ERROR_TIME, the ten error indicators through
	 * processErrorDisplayList, and every other LCD position except LIST_TERMINATOR as enabled or
	 * disabled.
	 */
	public Map<String,String> processDisplaySeq(String key, IMbusRecord record) {
        Map<String, String> result = new HashMap<>();
        DisplaySequence displaySeq = new DisplaySequence(record.getValueAsString());
        result.put(ERROR_TIME.toString(),	 displaySeq.getTimeForErrorPosition().toString());
        result.putAll(processErrorDisplayList(displaySeq));

		for (SQ1LCDPositions pos : SQ1LCDPositions.values()) {
			// Error indicators already appear in the ERROR_LIST_DIPLAY rows and the terminator is
			// only an end marker, so both are skipped here.
			if(!displayErrorList.contains(pos) && !pos.equals(SQ1LCDPositions.LIST_TERMINATOR)) {
				// A position counts as enabled exactly when the sequence holds a time for it. That
				// time goes into a parallel NAME_VALUE entry; disabled positions get no _VALUE
				// entry.
				if(displaySeq.getTimeForPosition(pos) != null) {
					result.put(pos.name(), "Str_Enabled");
					result.put(pos.name()+"_VALUE", displaySeq.getTimeForPosition(pos).toString());
				} else {
					result.put(pos.name(), "Str_Disabled");
				}
			}
		}
		return result;
    }

	private static final Integer ENABLED_PARAM = 1;
	
	/**
	 * Writes the raw value under key, then evaluates eleven warning rules against this single
	 * record. Each triggered alert is appended as a triple: ERROR_LIST-n-0 holds the message, -1
	 * the SVG icon path and -2 the colour hex.
	 */
	public Map<String,String> processErrorSeq(String key, IMbusRecord record) {
		
        Map<String, String> result = new HashMap<>();
        if (key != null) {
        	result.put(key, record.getValueAsString()+ " " + ( record.getUnit() != null ? record.getUnit() : ""));
        }
        
        Collection<IMbusRecord> records = new ArrayList<>();
        records.add(record);
        
        //Get number of errors
        int errorListCounter = 0;
        // New alerts continue the numbering after entries already in allProperties: with
        // ERROR_LIST-0-0 and ERROR_LIST-1-0 present, the counter starts at 2. Only allProperties
        // is read, so alerts placed in an earlier call's result count only once they appear there.
        for (String propertyName : allProperties.stringPropertyNames()) {
        	 if (propertyName.startsWith("ERROR_LIST-") && propertyName.endsWith("-0")) {
        		 errorListCounter++;
        	 }
        }
        
        
        // Fresh rule instances are built on each call, and this order fixes the order in which
        // triggered alerts receive their numbers.
        List<MbusRecordRule> rulesList = Stream.<WarningRuleOneBitComparison>of(
				new WarningRuleSuperaqua1EndOfLife(),
				new WarningRuleSuperaqua1Fraud(),
				new WarningRuleSuperaqua1Leakage(),
				new WarningRuleSuperaqua1PipeBreak(),
				new WarningRuleSuperaqua1Qmax(),
				new WarningRuleSuperaqua1ReverseFlow(),
				new WarningRuleSuperaqua1SystemError(),
				new WarningRuleSuperaqua1BatteryLow(),
				new WarningRuleSuperaqua1Radio(),
				new WarningRuleSuperaqua1ZeroFlow(),
				new WarningRuleSuperaqua1ErrorLast60Days()
		).collect(Collectors.toList());

		for(MbusRecordRule<? extends TaskAlert> rule : rulesList){
			// getTranslator
			Translator translator = translatorFactory.getTranslator(rule.getClass());
			// evaluate rule and get calculated List
			Tuple<TaskAlert, Boolean> ruleEvaluationTuple = NotificationUtils.evaluateRule(rule, records);
			// getRight() tells whether the rule fired; getLeft() holds the alert whose message and
			// severity are used below.
			if (ruleEvaluationTuple.getRight()) {
				
				String errorKey = "ERROR_LIST-"+errorListCounter+"-0";
				String errorMessage = ruleEvaluationTuple.getLeft().getMessage(translator);
				
				//Check if error is allredy set
				boolean alreadyExists = false;
				// Compares the message with every property value, not only ERROR_LIST rows, so an
				// alert whose text already appears anywhere in allProperties is dropped.
				for (String propertyName : allProperties.stringPropertyNames()) {
					 String value = allProperties.getProperty(propertyName);
					 if(value.equals(errorMessage)) {
						 alreadyExists = true;
						 break;
					 }
				 } 
				 
				if (!alreadyExists) {
					result.put(errorKey, errorMessage);
					
					// DEVICE_ERROR shares the ERROR icon and colour. Any other unlisted severity
					// leaves the message without -1 and -2 entries.
					switch (ruleEvaluationTuple.getLeft().getSeverity()) {
					case DEVICE_ERROR:
						result.put("ERROR_LIST-"+errorListCounter+"-1", INotificationItem.Severity.ERROR.getSVGPath());
						result.put("ERROR_LIST-"+errorListCounter+"-2", NotificationUtils.SVGIconStyle.ERROR.getColorHex());
						break;
					case ERROR:
						result.put("ERROR_LIST-"+errorListCounter+"-1", INotificationItem.Severity.ERROR.getSVGPath());
						result.put("ERROR_LIST-"+errorListCounter+"-2", NotificationUtils.SVGIconStyle.ERROR.getColorHex());
						break;
					case INFO:
						result.put("ERROR_LIST-"+errorListCounter+"-1", INotificationItem.Severity.INFO.getSVGPath());
						result.put("ERROR_LIST-"+errorListCounter+"-2", NotificationUtils.SVGIconStyle.INFO.getColorHex());
						break;
					case WARNING:
						result.put("ERROR_LIST-"+errorListCounter+"-1", INotificationItem.Severity.WARNING.getSVGPath());
						result.put("ERROR_LIST-"+errorListCounter+"-2", NotificationUtils.SVGIconStyle.WARNING.getColorHex());
						break;
					default:
						break;
					}
					
					// The counter moves on only when an alert is added, which keeps the row
					// numbers contiguous.
					errorListCounter++;	
				}				
			}
		}      	
		return result;
	}
	
	/**
	 * Maps the integer value to an EN 13757 device type and writes its translation under the fixed
	 * key DEVICE_TYPE; the key argument is not used.
	 */
	@SuppressWarnings("static-access")
	public Map<String,String> processDeviceType(String key, IMbusRecord record) {
		Translator translator = translatorFactory.getTranslator(EN13757_DeviceType.class);
		EN13757_DeviceType type = EN13757_DeviceType.fromValue(record.getValueAsInteger());
		Map<String,String> result = new HashMap<String,String>();
		result.put("DEVICE_TYPE", translator.getString(type));
		return result;
	}

	/**
	 * Ten LCD positions treated as error indicators. The list index becomes n in
	 * ERROR_LIST_DIPLAY-n-*, so reordering the list renumbers those rows; processDisplaySeq leaves
	 * these positions out of its per-position entries.
	 */
	private  final static List<SQ1LCDPositions> displayErrorList = Arrays.asList(
	        SQ1LCDPositions.SYS_ERROR,
	        SQ1LCDPositions.END_OF_LIFE,
	        SQ1LCDPositions.ZEROFLOW,
	        SQ1LCDPositions.BACKFLOW,
	        SQ1LCDPositions.QMAX,
	        SQ1LCDPositions.LEAKAGE,
	        SQ1LCDPositions.PIPE_BREAK,
	        SQ1LCDPositions.RADIO_ERROR,
	        SQ1LCDPositions.BATTERY_LOW,
	        SQ1LCDPositions.FRAUD
	);
	
	/**
	 * For each error indicator, writes its translated name in column 0 and Str_Enabled or
	 * Str_Disabled in column 1, depending on whether the display sequence holds a time for it.
	 * indexOf equals the loop position because the list has no duplicates.
	 */
	private static Map<String,String> processErrorDisplayList(DisplaySequence displaySeq) {
		Translator translator = translatorFactory.getTranslator(SQ1MbusFlowmeterModel.class);
        Map<String,String> result = new HashMap<>();
        for(SQ1LCDPositions pos : displayErrorList) {
        	result.put("ERROR_LIST_DIPLAY-"+displayErrorList.indexOf(pos)+"-0", translator.getString(pos));
        	if(displaySeq.getTimeForPosition(pos) != null) {
        		result.put("ERROR_LIST_DIPLAY-"+displayErrorList.indexOf(pos)+"-1", "Str_Enabled");
			} else {
				result.put("ERROR_LIST_DIPLAY-"+displayErrorList.indexOf(pos)+"-1", "Str_Disabled");
			}
        	
		}
        
        return result;
    }

	
	/**
	 * Set only by processRadioType and read by the radio-specific handlers. Being static, it is
	 * shared by all constants and keeps its value across records and calls until another valid
	 * radio type is processed; it is null before that.
	 */
	private static SQ1RadioType staticRadioType;
	/**
	 * Decodes the hex string value into bytes and expands the radio activity calendar through
	 * processCalendarBits, one call per calendar part. Each call writes entries under its own
	 * prefix and returns a boolean. The map stays empty when no radio type is known yet or the
	 * radio is LoRa.
	 */
	public Map<String,String> processRadioActivity(String key, IMbusRecord record)
	 {
		System.out.println("Processing Radio Activity for key: " + key);
	    Map<String,String> result = new HashMap<String,String>();
	    
		byte[] recordBytes = ByteUtils.fromHexString(record.getValueAsString());	    	
	    if(staticRadioType != SQ1RadioType.LORA && staticRadioType != null) {
	    	System.out.println("Radio type is not LORA and is not null.");
	    	// Day-of-month bits are read for every non-LoRa type. Each of the four calls passes
	    	// the part's terminator integer value minus one, plus a fixed offset, together with an
	    	// array of ints.
	    	boolean allDaysOfMonthEnabled = processCalendarBits(recordBytes, result, RadioActivityCalDayOfMonth.values(), RadioActivityCalDayOfMonth.LIST_TERMINATOR.getIntegerValue() - 1 + 48, "RADIO_ACTIVITY_DAY_OF_MONTH", new int[0]);

			// For MFD, the time, weekday and month parts are not expanded, and the day-of-month
			// flag is set to true.
			if(staticRadioType == SQ1RadioType.MFD) {
	    		result.put("DAYS_OF_MONTHS_ENABLED", "true");
	    	} else {
		    	processCalendarBits(recordBytes, result, RadioActivityCalTime.values(), RadioActivityCalTime.LIST_TERMINATOR.getIntegerValue() - 1, "RADIO_ACTIVITY_TIME", new int[0]);
	            boolean allDaysOfWeekEnabled = processCalendarBits(recordBytes, result, RadioActivityCalDay.values(), RadioActivityCalDay.LIST_TERMINATOR.getIntegerValue() - 1 + 24, "RADIO_ACTIVITY_DAY_OF_WEEK", new int[]{0});
	            processCalendarBits(recordBytes, result, RadioActivityCalMonth.values(), RadioActivityCalMonth.LIST_TERMINATOR.getIntegerValue() - 1 + 35, "RADIO_ACTIVITY_MONTH", new int[]{0, 13, 14, 15});
	            // Both true branches require allDaysOfWeekEnabled, so DAYS_OF_MONTHS_ENABLED is
	            // true exactly when that is true, whatever allDaysOfMonthEnabled holds.
	            if (allDaysOfWeekEnabled && allDaysOfMonthEnabled) {
	                result.put("DAYS_OF_MONTHS_ENABLED", "true");
	            } else if (allDaysOfWeekEnabled && !allDaysOfMonthEnabled) {
	                result.put("DAYS_OF_MONTHS_ENABLED", "true");
	            } else {
	                result.put("DAYS_OF_MONTHS_ENABLED", "false");
	            }
	        }
	    }
	    return result;
	}

	
	/**
	 * Translates the radio type and lays out the label column (-0) of the RADIO_ROW table. The
	 * other radio handlers fill the value column (-1) after checking staticRadioType. Null, NONE
	 * and NOT_DETECTED give an empty map and leave staticRadioType unchanged.
	 */
	public Map<String,String> processRadioType(String key, IMbusRecord record) {
		Map<String, String> results = new HashMap<>();
		
		//Translator for RadioType
		Translator translatorRadioType = translatorFactory.getTranslator(SQ1RadioType.class);
		SQ1RadioType radioType = SQ1RadioType.fromIntegerValue(record.getValueAsInteger());
		//Set radio specific parameters 
		if((radioType != null) && !radioType.equals(SQ1RadioType.NONE) && !radioType.equals(SQ1RadioType.NOT_DETECTED)) {
		    results.put("RADIO_TYPE", translatorRadioType.getString(radioType));
		    // Must happen before the dependent handlers run, or they write nothing or act on a
		    // type left over from an earlier record.
		    staticRadioType = radioType;
		    switch(radioType) {
		    // Row numbers pair with the value writers: row 1 takes processRadioEncryption for MFD
		    // and WMBUS, and rows 2 to 4 take frame type, transmission mode and interval for
		    // WMBUS.
		    case MFD:
				results.put("RADIO_ROW-1-0", "Str_Encryption");
				break;
			case WMBUS:
				results.put("RADIO_ROW-1-0", "Str_Encryption");
				results.put("RADIO_ROW-2-0", "Str_WM-BusFrameType");
				results.put("RADIO_ROW-3-0", "Str_TransmissionMode");
				results.put("RADIO_ROW-4-0", "Str_Transmission_Intervals");
				break;
			// For LoRa, row 1 takes processLoraDevEUI, row 3 gets the fixed value A here, and the
			// remaining rows get only labels in this code.
			case LORA:
			    // Translator for LoRa EUI
			    Translator translatorLoraEUI = translatorFactory.getTranslator(LoraModuleEui.class);
			    results.put("RADIO_ROW-1-0", translatorLoraEUI.getString("key.lora_dev_eui"));
			    results.put("RADIO_ROW-2-0", translatorLoraEUI.getString("key.lora_join_eui"));
			    results.put("RADIO_ROW-3-0", translatorLoraEUI.getString("key.lora_wan_class"));
			    results.put("RADIO_ROW-3-1", "A");
			    // Translator for LoRa parameters
			    Translator translatorLoraParam = translatorFactory.getTranslator(LoraModuleParameters.class);
			    results.put("RADIO_ROW-4-0", translatorLoraParam.getString("key.confirmmode"));
			    results.put("RADIO_ROW-5-0", translatorLoraParam.getString("key.automatic_rtc"));
			    results.put("RADIO_ROW-6-0", translatorLoraParam.getString("key.datarate"));
				break;
			default:
				break;
		    }
		}
		return results;
	}
	
	/**
	 * Only for LoRa radios: formats the long value as an EUI-64 following the colon-separated
	 * pattern given to the converter, then writes it into row 1's value column.
	 */
	public Map<String,String> processLoraDevEUI(String key, IMbusRecord record)
	{
	    Map<String,String> results = new HashMap<>();
	    if(staticRadioType == SQ1RadioType.LORA) {
	    	results.put("RADIO_ROW-1-1", new SonEui64Field.EuiStringConverter("XX:XX:XX:XX:XX:XX:XX:XX").toString(record.getValueAsLong()));	    	
	    }
	    return results;
	}
	/**
	 * Writes the translated frame type into RADIO_ROW-2-1 only for WMBUS radios. For other types
	 * the translator is still fetched, but the map stays empty.
	 */
	public Map<String,String> processWMBUSFrame(String key, IMbusRecord record)
	{
		Translator translator = translatorFactory.getTranslator(SQ1wMbusFrameType.class);	
	    Map<String,String> results = new HashMap<>();
	    if(staticRadioType == SQ1RadioType.WMBUS) {
	    	String value = translator.getString(SQ1wMbusFrameType.fromIntegerValue(record.getValueAsInteger()));
	    	results.put("RADIO_ROW-2-1", value);
	    }
	    return results;
	}
	
	/**
	 * Same pattern as the frame type: the translated wM-Bus communication mode goes into
	 * RADIO_ROW-3-1 for WMBUS only.
	 */
	public Map<String,String> processTransmissionMode(String key, IMbusRecord record)
	{
		Translator translator = translatorFactory.getTranslator(SQ1wMbusCommunicationMode.class);
	    Map<String,String> results = new HashMap<>();
	    if(staticRadioType == SQ1RadioType.WMBUS) {
	    	String value = translator.getString(SQ1wMbusCommunicationMode.fromIntegerValue(record.getValueAsInteger()));
	    	results.put("RADIO_ROW-3-1", value);
	    }
	    return results;
	}

	/**
	 * Writes value and unit into RADIO_ROW-4-1 for WMBUS only; this handles the -0-0-0-0 interval
	 * key, not the per-spreading-factor ones.
	 */
	public Map<String,String> processTransmissionInterval(String key, IMbusRecord record)
	{
	    Map<String,String> results = new HashMap<>();
	    if(staticRadioType == SQ1RadioType.WMBUS) {
	    	results.put("RADIO_ROW-4-1", record.getValueAsString()+" "+record.getUnit());
	    }
	    return results;
	}
	
	/**
	 * MFD and WMBUS both show encryption in row 1, so the translated security mode goes into
	 * RADIO_ROW-1-1 for either. LoRa uses that cell for the device EUI instead.
	 */
	public Map<String,String> processRadioEncryption(String key, IMbusRecord record) {
		Translator translator = translatorFactory.getTranslator(SQ1SecurityMode.class);
	    Map<String,String> results = new HashMap<>();
	    if(staticRadioType == SQ1RadioType.MFD || staticRadioType == SQ1RadioType.WMBUS) {
	    	String value = translator.getString(SQ1SecurityMode.fromIntegerValue(record.getValueAsInteger()));
	    	results.put("RADIO_ROW-1-1", value);
	    }
	    return results;
	}
	
	/**
	 * Builds a LoRa-only table with one row per spreading factor. For example,
	 * TRANSMISSION_INTERVAL_SF12 gives rowIndex 12 and row 12 - 7 = 5, with SF12 in column 0 and
	 * value plus unit in column 1.
	 */
	public Map<String,String> processTransmissionIntervals(String key, IMbusRecord record) {
	    Map<String,String> results = new HashMap<>();
	    if(staticRadioType == SQ1RadioType.LORA) {
	    	  // spreading factor taken from the enum name, SF7 is row 0
	    	  String modifiedStringNumber = key.replace("TRANSMISSION_INTERVAL_SF","");
		      // A suffix that is not a number throws here; processRecord catches it and writes the
		      // raw value instead.
		      int rowIndex = new Integer(modifiedStringNumber);
	    	  results.put("TRANSMISSION_INTERVAL_ROW-"+(rowIndex-7)+"-0","SF"+rowIndex);
	    	  
	    	  String value = record.getValueAsString()+" "+record.getUnit();
	    	  results.put("TRANSMISSION_INTERVAL_ROW-"+(rowIndex-7)+"-1",value);
	    }
	    return results;
	}

	/**
	 * Parses the string value as an int, so a non-numeric value throws and processRecord falls
	 * back to raw output. The translated model is written under the constant name.
	 */
	public Map<String,String> processFlowMeterType(String key, IMbusRecord record) {
		Translator translator = translatorFactory.getTranslator(SQ1MbusFlowmeterModel.class);
	    Map<String,String> result = new HashMap<>();
	    int status = Integer.parseInt(record.getValueAsString());
	    SQ1MbusFlowmeterModel model = SQ1MbusFlowmeterModel.fromIntegerValue(status);
	    String description = translator.getString(model);
	    result.put(key, description);
	    return result;
	}

	/**
	 * Same steps as processFlowMeterType, applied to the battery type enum.
	 */
	public Map<String,String> processBatteryType(String key, IMbusRecord record) {
		Translator translator = translatorFactory.getTranslator(SQ1BatteryType.class);
	    Map<String,String> result = new HashMap<>();
	    int status = Integer.parseInt(record.getValueAsString());
	    SQ1BatteryType model = SQ1BatteryType.fromIntegerValue(status);
	    String description = translator.getString(model);
	    result.put(key, description);
	    return result;
	}

	

	//PROPERTIES_ALL
	private static Properties allProperties;
	
	/**
	 * Entry point for each decoded record. It stores the translator factory and the property set
	 * in the static fields the handlers read, then runs every constant whose key equals the record
	 * key in declaration order. Their maps are merged, with a later handler overwriting an equal
	 * key, and a record no constant matches yields an empty map. The static fields are replaced on
	 * each call and shared by all callers.
	 */
	public static Map<String, String> processParameterByRecord(IMbusRecord record ,TranslatorFactoryService t, Properties allProp) {
		
		translatorFactory = t;
		allProperties = allProp;
		
		Map<String, String> results = new HashMap<>();
		String identificationString = record.getKey().toString();
		for(PropertiesIntallProtocolEnumSQ1 entry : PropertiesIntallProtocolEnumSQ1.values()) {
			if(entry.getValue() != null && entry.getValue().equals(identificationString)) {
				results.putAll(entry.processRecord(record));
			}
		}
		return results;
	}
	
	/**
	 * Returns the static factory from the last processParameterByRecord call, or null before any
	 * call.
	 */
	@Override
	public TranslatorFactoryService getTranslatorFactory(){
		return this.translatorFactory;
	}
}
