package com.prividex.devices.w2l.osgi.installationProtocol;

import com.prividex.devices.w2l.osgi.info.SupercomW1LSetDayEndOfMonth;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolOnePageProccessing;
import com.prividex.fxcomponents.INotificationItem;
import com.prividex.fxcomponents.SonEui64Field;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.w2l.SupercomW2LEncoderConstants;
import com.prividex.tasks.w2l.W2LOperatingMode;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLFraud;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLInstallMode;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLLeakage;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLNormalMode;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLReverseFlow;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLStorageMode;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLZeroFlow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This enum contains the values for the W2L device installation protocol.
 * 
 *
 */
public enum PropertiesIntallProtocolEnumSupercomW2L implements InstallationProtocolOnePageProccessing, SupercomW2LEncoderConstants{
	/**
	 * Each constant pairs a record identification string (matched against the record key's
	 * toString()) with the name of a public method taking (String, IMbusRecord). A null method
	 * name means the default "value unit" text is used.
	 */
	FABRICATION_NUMBER("FabricationNumber-0-0-0-0", "formatIdentificationNumber"),
	WATER_METER_IDENTIFICATION_NUMBER("IdentificationNumber-1-0-0-0", null),
	FIRMWARE_VERSION("OtherSoftwareVersion-0-0-0-0", null),
	MANUFACTURER("Manufacturer-0-0-0-0", null),
	DEVICE_USE_DURATION("OperatingTimeBattery-0-0-0-0", null),
	BATTERY_TYPE("DeviceSpecificValue2-0-0-0-0", "processBatteryType"),
	
	TIME_ZONE("TimeZone-0-0-0-0", "processTimeZone"),
	DEVICE_DATE_AND_TIME("DateAndTime-0-0-0-0", "processDateAndTime"),
	/**
	 * Several constants may share one identification string, e.g. Status-0-0-0-0 and
	 * DeviceSpecificValue8-0-0-0-0. Every matching constant processes the record and all their
	 * results are merged.
	 */
	COMMISSIONING_DATE("Date-0-2-0-0", "processDate"),//Value1, If code is 2 then creation date else is set date of month
	// 0x12-2D-81-0A->Storage Mode and Protocol IEC 870-5
	// 0xB0-20-30-02->OrangeNet supermoc
	// 0xB3-20-30-02->OrangeNet supermoc
    // 0xDF-20-30-02->Supercom W1 Lora OTAA
    // 0xE4-20-30-02->Supercom W1 Wireless M-Bus
	// 0xE6-20-30-02->Supercom W1 Lora ABP
	// 0xE8 and 0xE9 OK - na emplacement
	// 0xCB-88-3F-0A->Supercom W2
	// 0xE5-10-F0-01->Supercom W1 Pulse
	// 0xE1-10-F0-01->Supercom W2 Pulse
	// 0xCF-00-20-00->NR10000, ON)
	// 0xC8-C0-20-00->NR10000, TNP
	// 0x08-00-00-00->NR10000, CF
	// 0x38-00-00-00->NR10000, CF, (backflow active)
    // 0x59-00-20-00->NR10000 (OFF)
	// 0xC0-00-20-a1->NR10000, Initialized, IEC 870-5
	// 0xE0-00-20-a1->NR10000, Initialized, Wireless M-Bus
	// 0xE2-00-20-a1->NR10000, Initialized, Encrypted Wireless M-Bus
	// 0xE4-00-20-a1->NR10000, Initialized, Fuji Wireless M-Bus
	// 0xE6-00-20-a1->NR10000, Initialized, Communication Disabled
	// 0xE0-10-20-a1->NR10000, ON, Wireless M-Bus
	// 0xE2-10-20-a1->NR10000, ON, Encrypted Wireless M-Bus
	// 0xE8-10-20-a1->NR10000, ON, Once per day, RF disabled after activation
	// 0xE0-30-20-a1->NR10000, ON, Wireless M-Bus,Installation mode
	// 0xE0-62-F0-a1->NR10000, (ON, Wireless M-Bus (0xE0), Water Meter Model (0x62))
	OPERATING_MODE_STATUS("Status-0-0-0-0", "processOperationMode"), //Value3
	// 0xC0-00-20-00->NR10000 (ON), IEC 870-5
	// 0xC8-c0-20-00->NR10000 (ON), IEC 870-5
	// 0xE0-00-20-a1->NR10000 (OK)
	// 0xE0-30-20-a1->NR10000 (OK)
	// 0xE0-62-F0-a1->NR10000 (OK)
	// 0xDF-20-20-a1->Supercom W1 Lora OTAA
	OPERATING_MODE_VALUE8("DeviceSpecificValue8-0-0-0-0", "processOperationMode"),
	/**
	 * Constants with a null identification string never match a record. Their keys are only filled
	 * from outside, as setExtraRecords does for RADIO_TYPE, ZERO_FLOW and LEAKAGE.
	 */
	ERROR_TIME(null, null),//State saved periodically
	RADIO_TYPE(null, null),
	WATER_METER_VOLUME("Volume-0-0-0-0", null),
	DEVICE_TYPE("DeviceType-0-0-0-0", "processDeviceType"),
	FLOWMETER_MODEL("FlowmeterModel-0-0-0-0", "processFlowMeterType"),
	 //0x05->Every calendar year
	SET_DAY("Date-0-0-1-0", "processSetDay"), //This month of every year, Value1
	SET_DAY_DATE_VALUE("Date-0-0-1-0", "processSetDay"), 
	ERRORS_STATUS("Status-0-0-0-0", "processErrorSeq"), //A kind of id accosiated with the following status (an Alarm status)
	// 0xC0-00-20-a0->NR10000, Config good, active
	// 0x29-10-80-a0->NR10000, Meter Error, active
	// 0x59-00-20-a1->NR10000, no backflow, initialized
	// 0x60-00-80-a0->NR10000, Meter Error, active, no backflow
	// 0x89-10-80-80->NR10000, Meter Error, initialized, backflow
	// 0x80-2270-40->NR10000, backflow, last stop > 22 days
	// 0xE0-30-20-a1->NR10000, reset, config good, initialized, communicating
	//Can be a drop down/list of recent erros/warnings
	ERRORS_FLAGS("ErrorFlags-0-0-0-0", "processErrorSeq"), //Not in CSV
//	00 00 forward flow, storage mode, no low battery, no leakage, no
//	install mode, no reverse flow, no fraud, no powerfail --> main error flgs is
//	8c 02
//	10 01 -> Aircom Try
//	0b01 0000
//	00 00
//	0a 4a
//	00 00
//	18 21
//	98 01
//	80 64
//	28 58
//	48 40
//	30 30
//	40 40
//	00 00
//	58 34
//	40 08: powerfail
//	40 04: fraud
	ERRORS_DEVICE_SPECIFIC8("DeviceSpecificValue8-0-0-0-0", "processErrorSeq"), //Same as Status
	BACKFLOW_THRESHOLD("Volume_AccumulationOfAbsIfNegative-0-0-0-0", null),
	ZERO_FLOW(null,null),//From BACKFLOW_RECORD datalogger
	ZERO_FLOW_DAYS("DeviceSpecificDuration0-0-0-0-0", null),
	LEAKAGE(null, null),// From LEAKAGE_RECORD datalogger
	LEAKAGE_HOURS("Volume_LeakageOf_DurationOfLastLowerLimitExceededOf-0-0-0-0", null),
	LEAKAGE_THRESHOLD("VolumeFlow_LeakageOf_LowerLimitOf-0-0-0-0",null),
	LORA_DEV_EUI("LoraDevEUI-0-0-0-0", "processLoraDevEUI"),
	
	LORA_PARAM_SET(
			"DeviceSpecificValue8-0-0-0-0",
			"processLoraConfirmMode"), /*Confirmation Modes
                                          DNT = DNT (0)
                                          DI = DI (1)
                                          DIAR = DI & AR (2)
                                          DIA = DIA (3) */
	
	LORA_JOIN_EUI("LoraJoinEUI-0-0-0-0", "processLoraJoinEUI"),
	
	LORA_REJOIN_INTERVAL("PeriodOfNominalDataTransmissions-0-6-0-0", "processRejoinIntervals"),
	TRANSMISSION_INTERVAL_SF7("PeriodOfNominalDataTransmissions-0-5-0-0", "processTransmissionIntervals"),
	TRANSMISSION_INTERVAL_SF8("PeriodOfNominalDataTransmissions-0-4-0-0", "processTransmissionIntervals"),
	TRANSMISSION_INTERVAL_SF9("PeriodOfNominalDataTransmissions-0-3-0-0", "processTransmissionIntervals"),
	TRANSMISSION_INTERVAL_SF10("PeriodOfNominalDataTransmissions-0-2-0-0", "processTransmissionIntervals"),
	TRANSMISSION_INTERVAL_SF11("PeriodOfNominalDataTransmissions-0-1-0-0", "processTransmissionIntervals"),
	/**
	 * The number after SF in these names is parsed by processTransmissionIntervals, so renaming
	 * them breaks the row layout.
	 */
	TRANSMISSION_INTERVAL_SF12("PeriodOfNominalDataTransmissions-0-0-0-0", "processTransmissionIntervals");
	private final String value;
	private final String methodName;
	
	/**
	 * 
	 * @param value record identificationString
	 * @param methodName name of the method that process this record or null
	 */
    private PropertiesIntallProtocolEnumSupercomW2L(String value, String methodName) {
		this.value = value;
		this.methodName = methodName;
	}
    @Override
	public String getValue() {
		return value;
	}
	public String getMethodName() {
		return methodName;
	}
	/**
	 * This static state is shared by all constants and overwritten on every
	 * processParameterByRecord call, so the last caller's translator factory and properties win.
	 */
	private static TranslatorFactoryService translatorFactory;
	private static Properties allProperties;
	private static final Integer ENABLED_PARAM = 1;
	/**Used for operation mode related records*/
	private static Map<IMbusKey, IMbusRecord> opModeMap = new HashMap<>(2);
	
	/**
	 * The method is looked up by name with the exact signature (String, IMbusRecord) and must be
	 * public. The constant's name() is passed as the key. If the lookup or the call fails for any
	 * reason, the error is printed and the default formatting below is used.
	 */
	@Override
	public Map<String, String> processRecord(IMbusRecord record) {
        if (methodName != null) {
            try {
                // Debug statements
                System.out.println("Attempting to invoke method: " + methodName);

                // Use name() to get the enum constant name
                Method method = this.getClass().getMethod(methodName, String.class, IMbusRecord.class);

                // Debug statement
                System.out.println("Method found: " + method);

                Map<String, String> handled = (Map<String, String>) method.invoke(this, this.name(), record);
                // The interface's defaults for the battery type and flowmeter handle nothing and
                // return null; the default text below is used then.
                if (handled != null) {
                    return handled;
                }
            } catch (NoSuchMethodException e) {
                // Handle the case where the method doesn't exist
                System.err.println("No such method: " + methodName);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Handle exceptions thrown by the invoked method
                System.err.println("Invocation target exception while invoking method: " + methodName);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                // Handle the case where the method is not accessible
                System.err.println("Illegal access exception while invoking method: " + methodName);
                e.printStackTrace();
            } catch (Exception e) {
                // Handle any other exceptions
                System.err.println("General exception while invoking method: " + methodName);
                e.printStackTrace();
            }
        }

        // Default processing
        Map<String, String> unprocessedResults = new HashMap<>();
        // An absent unit yields a trailing space, e.g. "12 ".
        unprocessedResults.put(this.name(), record.getValueAsString() + " " + (record.getUnit() != null ? record.getUnit() : ""));
        return unprocessedResults;
    }
	
	/**
	 * Evaluates the fixed warning rules against this single record and appends each firing rule as
	 * a new ERROR_LIST row. Each row has the message at -0, the icon path at -1 and the colour at
	 * -2. allProperties must have been set first, otherwise this throws.
	 */
	public Map<String, String> processErrorSeq(String key, IMbusRecord record) {
		Map<String, String> result = new HashMap<>();
		if(key != null) {
			result.put(key, record.getValueAsString() + " " + (record.getUnit()!=null?record.getUnit():""));
		}
		
		Collection<IMbusRecord> records = new ArrayList<>();
		records.add(record);
		int errorListCounter = 0;
		// New rows are numbered after the rows already present in allProperties. The existing -0
		// keys are counted, so with rows 0 and 1 present, the next row is 2.
		for (String propertyName : allProperties.stringPropertyNames()) {
		    if (propertyName.startsWith("ERROR_LIST-") && propertyName.endsWith("-0")) {
		    	errorListCounter++;
		    }
		}
		List<MbusRecordRule> rulesList = Stream.of(new WarningRuleOneBitComparison[]{
				new WarningRuleSupercomWxLFraud(),
				new WarningRuleSupercomWxLInstallMode(),
				new WarningRuleSupercomWxLLeakage(),
				new WarningRuleSupercomWxLReverseFlow(),
				new WarningRuleSupercomWxLStorageMode(),
				new WarningRuleSupercomWxLNormalMode(),
				new WarningRuleSupercomWxLZeroFlow()
				}).collect(Collectors.toList());
		
		for(MbusRecordRule<? extends TaskAlert> rule: rulesList) {
			Translator translator = translatorFactory.getTranslator(rule.getClass());
			Tuple <TaskAlert,Boolean> ruleEvaluationTuple = NotificationUtils.evaluateRule(rule, records);
			if(ruleEvaluationTuple.getRight()) { 
				String errorKey = "ERROR_LIST-"+errorListCounter+"-0";
				String errorMessage= ruleEvaluationTuple.getLeft().getMessage(translator);
				// Check the key and value if they are already in, do not put them twice
				boolean alreadyExists = false;
				// A message is skipped if any property already holds exactly that text, so the
				// same warning from two records appears once. Rows added to the result in this
				// call are not yet in allProperties, so they are not checked.
				for (String propertyName : allProperties.stringPropertyNames()) {
					if (allProperties.getProperty(propertyName).equals(errorMessage) ) {
					    alreadyExists = true;
					    break;
					}
				}
				if(!alreadyExists) {
					result.put(errorKey,errorMessage );
					switch (ruleEvaluationTuple.getLeft().getSeverity()) {
					// Device errors are shown with the same icon and colour as ordinary errors.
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
						//TODO: icon?
						result.put("ERROR_LIST-"+errorListCounter+"-1", INotificationItem.Severity.WARNING.getSVGPath());
						result.put("ERROR_LIST-"+errorListCounter+"-2", NotificationUtils.SVGIconStyle.WARNING.getColorHex());
						break;
					// Other severities get a message row without an icon or colour.
					default:
						break;
					}
					errorListCounter++;
				}
			}
			
		}
		return result;
	}
	public Map<String, String> processDeviceType(String key, IMbusRecord record) {
		Translator translator = translatorFactory.getTranslator(EN13757_DeviceType.class);
		EN13757_DeviceType type = EN13757_DeviceType.fromValue(record.getValueAsInteger());
		Map<String, String> result = new HashMap<>();
		result.put("DEVICE_TYPE", translator.getString(type));
		return result;
	}
    public Map<String, String> formatIdentificationNumber(String key, IMbusRecord record){
    	//decimal->hex->print->The identification number printed on the device (and is usally shown also on the LCD of the device)
    	String idnum = String.format("%08d", record.getValueAsInteger());
    	Map<String, String> result = new HashMap<>();
    	result.put(this.name(), idnum);
        return result;
    }
	public Map<String, String> processSetDay(String key, IMbusRecord record) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(record.getValueAsDate());
		Translator translator = translatorFactory.getTranslator(SupercomW1LSetDayEndOfMonth.class);
		// Calendar months start at 0, so 1 is added. A January date gives 1.
		SupercomW1LSetDayEndOfMonth setDay = SupercomW1LSetDayEndOfMonth.fromIntegerValue(calendar.get(Calendar.MONTH)+1);
		Map<String, String> result = new HashMap<>();
		result.put(this.name(), translator.getString(setDay));
		return result;
	}
	public Map<String, String> processRadioActivity(String key, IMbusRecord record) {
        return new HashMap<>();
    }
	public Map<String, String> processLoraDevEUI(String key, IMbusRecord record) {
		Map<String, String> results = new HashMap<>();
		// Formats the 64-bit value as eight colon-separated byte pairs for row 1 of the radio
		// table.
		results.put("RADIO_ROW-1-1", new SonEui64Field.EuiStringConverter("XX:XX:XX:XX:XX:XX:XX:XX").toString(record.getValueAsLong()));
		return results;
	}
	public Map<String, String> processRejoinIntervals(String key, IMbusRecord record) {
		return processValueWithUnit("RADIO_ROW-6-1", record);
	}
	public Map<String, String> processTransmissionIntervals(String key, IMbusRecord record) {
		Map<String, String> results = new HashMap<>();
		
		// The SF number determines the table row: SF7 goes to row 0 and SF12 to row 5. Column 0
		// holds the label and column 1 holds the value. A null unit prints as "null" here.
		String modifiedStringNumber = key.replace("TRANSMISSION_INTERVAL_SF", "");
	    int rowIndex = new Integer(modifiedStringNumber);
	    results.put("TRANSMISSION_INTERVAL_ROW-"+(rowIndex - 7)+"-0", "SF"+rowIndex);
		String value = record.getValueAsString() + " " + record.getUnit();
		results.put("TRANSMISSION_INTERVAL_ROW-"+(rowIndex - 7)+"-1", value);
		return results;
	}
	
	
	public Map<String, String> processOperationMode(String key, IMbusRecord record) {
		Map<String, String> result = new HashMap<>();
			// The mode is resolved from all operating-mode records seen so far, not just this one.
			// The result therefore depends on the order in which records arrive.
			opModeMap.put(record.getKey(), record);
			Translator translator = translatorFactory.getTranslator(W2LOperatingMode.class);
			String description;
			// If no translator is available, the raw enum constant name is used instead.
			if(translator !=null) {
				description = translator.getString(W2LOperatingMode.resolve(opModeMap.values()));
			}else {
				description = W2LOperatingMode.resolve(opModeMap.values()).name();
			}
			result.put("OPERATING_MODE",description);
			return result;
	}
	/**
	 * 
	 * @param record
	 * @param t
	 * @return a map with key eStringENUM and with value the record value processed based on ENUM
	 */
	public static Map<String, String> processParameterByRecord(IMbusRecord record, TranslatorFactoryService t, Properties allProp) {
		translatorFactory = t;
		// A null properties argument keeps the previously stored properties rather than clearing
		// them.
		if(allProp != null) {
			allProperties = allProp;
		}
		Map<String, String> results = new HashMap<>();
		// A null record yields an empty map.
		if(record != null) {
			String identificationString = record.getKey().toString();
			for(PropertiesIntallProtocolEnumSupercomW2L entry :PropertiesIntallProtocolEnumSupercomW2L.values()) {
				if(entry.getValue() != null && entry.getValue().equals(identificationString)) {
					results.putAll(entry.processRecord(record));
				}	
			}
		}
		return results;
	}
	public TranslatorFactoryService getTranslatorFactory() {
		return translatorFactory;
	}
}
