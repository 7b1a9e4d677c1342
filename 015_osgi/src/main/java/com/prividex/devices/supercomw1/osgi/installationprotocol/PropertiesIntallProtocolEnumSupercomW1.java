/*
 * Turns decoded M-Bus records from one meter into string key/value pairs for a one-page
 * installation protocol. Each enum constant pairs a record key string with an optional handler
 * method name. processParameterByRecord finds every constant whose key equals the record's key,
 * and processRecord calls that constant's handler by reflection, falling back to the record's
 * value and unit. The handlers share static state: the translator factory and property set passed
 * into processParameterByRecord, and the radio type remembered by processRadioType. The
 * radio-specific handlers emit rows only for that remembered type, so the interface-type record
 * has to be processed before the records it governs. The error-status handlers turn warning rules
 * into numbered ERROR_LIST entries, de-duplicated against the properties already collected.
 */
package com.prividex.devices.supercomw1.osgi.installationprotocol;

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
import com.prividex.tasks.api.rules.MbusRecordWarningRule;
import com.prividex.tasks.radiocalendar.RadioActivityCalDay;
import com.prividex.tasks.radiocalendar.RadioActivityCalDayOfMonth;
import com.prividex.tasks.radiocalendar.RadioActivityCalMonth;
import com.prividex.tasks.radiocalendar.RadioActivityCalTime;
import com.prividex.tasks.supercomw1.W1EncoderConstants;
import com.prividex.tasks.supercomw1.W1RadioType;
import com.prividex.tasks.supercomw1.W1SecurityMode;
import com.prividex.tasks.supercomw1.W1StateOfParameters;
import com.prividex.tasks.supercomw1.W1wMbusCommunicationMode;
import com.prividex.tasks.supercomw1.W1wMbusFrameType;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Fraud;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Frauded;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Leakage;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Lifetime;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1MagneticFraud;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1MagneticFraudInPast;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1NormalMode;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Radio;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1SystemError;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1ZeroFlow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Constants are selected by value, not by name, but the name is passed to every handler as its
 * key. Renaming a constant therefore changes output keys and, for the TRANSMISSION_INTERVAL_SF
 * constants, the number parsed from the name.
 */
public enum PropertiesIntallProtocolEnumSupercomW1 implements InstallationProtocolOnePageProccessing, W1EncoderConstants {
    /**
     * Constants with a null handler are rendered by processRecord as the raw value, a space and
     * the unit, or an empty unit.
     */
    FABRICATION_NUMBER("FabricationNumber-0-0-0-0", null),
    WATER_METER_IDENTIFICATION_NUMBER("IdentificationNumber-1-0-0-0", null),
    FIRMWARE_VERSION("OtherSoftwareVersion-0-0-0-0", null),
    MANUFACTURER("Manufacturer-0-0-0-0", null),
    DEVICE_USE_DURATION("OperatingTimeBattery-0-0-0-0", null),
    BATTERY_TYPE("DeviceSpecificValue2-0-0-0-0", "processBatteryType"),
    TIME_ZONE("TimeZone-0-0-0-0", "processTimeZone"),
    DEVICE_DATE_AND_TIME("DateAndTime-0-0-0-0", "processDateAndTime"),
    COMMISSIONING_DATE("Date-0-4-0-0", "processDate"),
    OPERATING_MODE("StateOfParameterActivation-0-0-0-0", "processOperationMode"),
    /**
     * A null value never equals a record key, so processParameterByRecord never selects this
     * constant.
     */
    ERROR_TIME(null, null),
    RADIO_TYPE("InterfaceType-0-0-0-0", "processRadioType"),
    DISPLAY_FLOW("DeviceSpecificValue28-0-0-0-0", "processEnabledDisabledParam"),
    DISPLAY_SEQ("DataContainerForManufacturerProtocol-0-0-0-0", "processDisplaySeq"),
    RADIO_ACTIVITY_CALENDAR_DAY_OF_MONTH("DataContainerForManufacturerProtocol-0-2-0-0", "processRadioActivity"),
    WATER_METER_VOLUME("Volume-0-0-0-0", null),
    BACKFLOW_VOLUME("Volume_AccumulationOfAbsIfNegative-0-0-0-0", null),
    DEVICE_TYPE("DeviceType-0-0-0-0", "processDeviceType"),
    FLOWMETER_MODEL("FlowmeterModel-0-0-0-0", "processFlowMeterType"),
    /**
     * SET_DAY and SET_DAY_DATE_VALUE share one key, so a single matching record is processed once
     * for each of them, in declaration order. The later constant wins on any result key both
     * produce.
     */
    SET_DAY("Date-0-0-1-0", "processDate"),
    SET_DAY_DATE_VALUE("Date-0-0-1-0", "processDate"),
    /**
     * Four different record keys route to processErrorSeq, so each of those records triggers a
     * full evaluation of the warning rules against that one record.
     */
    ERRORS_STATUS("Status-0-0-0-0", "processErrorSeq"),
    ERRORS_FLAGS("ErrorFlags-0-0-0-0", "processErrorSeq"),
    ADDITIONAL_ERROR_KEY_CHECK1("DurationOfTariff-0-2-0-0", "processErrorSeq"),
    ADDITIONAL_ERROR_KEY_CHECK2("DurationOfTariff-0-1-0-0", "processErrorSeq"),
    BATTERY_LOW("DeviceSpecificValue22-0-0-0-0", "processEnabledDisabledParam"),
    LEGAL_LIFE("DeviceSpecificValue23-0-0-0-0", "processEnabledDisabledParam"),
    YEARS_LEGAL_LIFE("OperatingTime-0-0-0-0", null),
    BACKFLOW("DeviceSpecificValue24-0-0-0-0", "processEnabledDisabledParam"),
    BACKFLOW_SECONDS("Volume_AccumulationOfAbsIfNegative_DurationOfLastUpperLimitExceededOf-0-0-0-0", null),
    BACKFLOW_THRESHOLD("VolumeFlow_AccumulationOfAbsIfNegative_UpperLimitOf-0-0-0-0", null),
    WMBUS_FRAME_TYPE("DeviceSpecificValue1-0-0-0-0", "processWMBUSFrame"),
    WMBUS_TRANSMISSION_MODE("RadioCommunicationMode-0-0-0-0", "processTransmissionMode"),
    WMBUS_TRANSMISSION_Interval("PeriodOfNominalDataTransmissions-0-0-0-0", "processTransmissionInterval"),
    LORA_DEV_EUI("LoraDevEUI-0-0-0-0", "processLoraDevEUI"),
    LORA_PARAM_SET("DeviceSpecificValue8-0-0-0-0", "processLoraConfirmMode"),
    LORA_JOIN_EUI("LoraJoinEUI-0-0-0-0", "processLoraJoinEUI"),
    RADIO_PRIVIDEX_ENCRYPTION("EncryptionEnabled-0-0-0-0", "processRadioEncryption"),
    LORA_REJOIN_INTERVAL("PeriodOfNominalDataTransmissions-0-7-0-0", "processRejoinIntervals"),
    /**
     * processTransmissionIntervals strips TRANSMISSION_INTERVAL_SF from the constant name and
     * parses the rest, so these names need a numeric suffix of at least 7 to give a row index of
     * zero or more.
     */
    TRANSMISSION_INTERVAL_SF7("PeriodOfNominalDataTransmissions-0-6-0-0", "processTransmissionIntervals"),
    TRANSMISSION_INTERVAL_SF8("PeriodOfNominalDataTransmissions-0-5-0-0", "processTransmissionIntervals"),
    TRANSMISSION_INTERVAL_SF9("PeriodOfNominalDataTransmissions-0-4-0-0", "processTransmissionIntervals"),
    TRANSMISSION_INTERVAL_SF10("PeriodOfNominalDataTransmissions-0-3-0-0", "processTransmissionIntervals"),
    TRANSMISSION_INTERVAL_SF11("PeriodOfNominalDataTransmissions-0-2-0-0", "processTransmissionIntervals"),
    TRANSMISSION_INTERVAL_SF12("PeriodOfNominalDataTransmissions-0-1-0-0", "processTransmissionIntervals");

    /**
     * Exact text that record.getKey().toString() must equal for this constant to handle the
     * record; null means it is never matched.
     */
    private final String value;
    /**
     * Name of a public method taking (String, IMbusRecord) and returning a string map, resolved by
     * reflection on each call; null skips straight to the raw-value fallback.
     */
    private final String methodName;

    PropertiesIntallProtocolEnumSupercomW1(String value, String methodName) {
        this.value = value;
        this.methodName = methodName;
    }

    public String getValue() {
        return value;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * The handler's map is returned whenever it is non-null, even when empty, so radio-gated
     * handlers that skip a record add no output instead of the raw text. The fallback is used when
     * there is no handler, when the handler returns null, or when lookup or invocation fails.
     * Every exception is logged to stderr and swallowed, so one failing record does not stop the
     * others.
     */
    public Map<String, String> processRecord(IMbusRecord record) {
        if (methodName != null) {
            try {
                System.out.println("Attempting to invoke method: " + methodName);

                // Handler methods are looked up by name and take (String key, IMbusRecord record)
                Method method = this.getClass().getMethod(methodName, String.class, IMbusRecord.class);
                System.out.println("Method found: " + method);

                // The constant's name is the key argument, which is why key-based entries come out
                // as names like OPERATING_MODE. Exceptions thrown inside a handler arrive wrapped
                // in InvocationTargetException.
                Map<String, String> handled = (Map<String, String>) method.invoke(this, this.name(), record);
                // The interface's defaults for the battery type, flowmeter and display sequence
                // handle nothing and return null; the default text below is used then.
                if (handled != null) {
                    return handled;
                }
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

        Map<String, String> unprocessedResults = new HashMap<>();
        // Example: a record with value 12.5 and unit m3 on WATER_METER_VOLUME gives
        // WATER_METER_VOLUME -> "12.5 m3"; with no unit the text keeps a trailing space, "12.5 ".
        unprocessedResults.put(this.name(), record.getValueAsString() + " " + (record.getUnit() != null ? record.getUnit() : ""));
        return unprocessedResults;
    }


    /**
     * Returns the raw record under key plus, for each new alert, three entries: ERROR_LIST-n-0 for
     * the message, -1 for the SVG icon path and -2 for the colour hex. allProperties must already
     * be set by processParameterByRecord, since the numbering and the duplicate check both read
     * it.
     */
    public Map<String, String> processErrorSeq(String key, IMbusRecord record) {
        Map<String, String> result = new HashMap<>();

        // Append current key-value if provided
        if (key != null) {
            result.put(key, record.getValueAsString() + " " + (record.getUnit() != null ? record.getUnit() : ""));
        }

        Collection<IMbusRecord> records = new ArrayList<>();
        records.add(record);

        // Numbering continues after the alerts already stored in allProperties: if it holds
        // ERROR_LIST-0-0 and ERROR_LIST-1-0, the first new alert here goes to ERROR_LIST-2-*.
        // allProperties is only read here, so indices and duplicates reflect only what the caller
        // has stored there, not alerts produced earlier in the same pass.
        int ERROR_LIST_counter = 0;

        // Count the number of properties that start with "ERROR_LIST-" and end with "-0"
        for (String propertyName : allProperties.stringPropertyNames()) {
            // Only the -0 message entries are counted, one per alert, so the count equals the next
            // free index only while stored indices run from 0 without gaps.
            if (propertyName.startsWith("ERROR_LIST-") && propertyName.endsWith("-0")) {
                ERROR_LIST_counter++;
            }
        }

        // Fresh rule instances are built on every call, and each is evaluated against a collection
        // holding just this one record.
        List<MbusRecordRule> rulesList = Stream.<MbusRecordWarningRule>of(
                new WarningRuleSupercomW1Frauded(),
                new WarningRuleSupercomW1Fraud(),
                new WarningRuleSupercomW1Leakage(),
                new WarningRuleSupercomW1Lifetime(),
                new WarningRuleSupercomW1MagneticFraud(),
                new WarningRuleSupercomW1MagneticFraudInPast(),
                new WarningRuleSupercomW1NormalMode(),
                new WarningRuleSupercomW1Radio(),
                new WarningRuleSupercomW1ZeroFlow(),
                new WarningRuleSupercomW1SystemError()
        ).collect(Collectors.toList());

        for (MbusRecordRule<? extends TaskAlert> rule : rulesList) {
            // The translator is looked up per rule class, so each alert message is localised with
            // that rule's own texts.
            Translator translator = translatorFactory.getTranslator(rule.getClass());
            Tuple<TaskAlert, Boolean> ruleEvaluationTuple = NotificationUtils.evaluateRule(rule, records);
            // Only tuples whose right-hand flag is true produce an entry; the left side carries
            // the alert used for message and severity.
            if (ruleEvaluationTuple.getRight()) {
                String errorKey = "ERROR_LIST-" + ERROR_LIST_counter + "-0";
                String errorMessage = ruleEvaluationTuple.getLeft().getMessage(translator);

                boolean alreadyExists = false;

                // The translated message is compared with every property value, not only
                // ERROR_LIST ones. Alerts already added to result in this call are not checked.
                for (String propertyName : allProperties.stringPropertyNames()) {
                    String propertyValue = allProperties.getProperty(propertyName);
                    if (propertyValue.equals(errorMessage)) {
                        alreadyExists = true;
                        break;
                    }
                }

                if (!alreadyExists) {
                    result.put(errorKey, errorMessage);

                    // Determine the severity of the error alert
                    switch (ruleEvaluationTuple.getLeft().getSeverity()) {
                        // DEVICE_ERROR uses the same icon and colour as ERROR.
                        case DEVICE_ERROR:
                            // Handle device error
                            result.put("ERROR_LIST-" + ERROR_LIST_counter + "-1", INotificationItem.Severity.ERROR.getSVGPath());
                            result.put("ERROR_LIST-" + ERROR_LIST_counter + "-2", NotificationUtils.SVGIconStyle.ERROR.getColorHex());
                            break;
                        case ERROR:
                            // Handle error
                            result.put("ERROR_LIST-" + ERROR_LIST_counter + "-1", INotificationItem.Severity.ERROR.getSVGPath());
                            result.put("ERROR_LIST-" + ERROR_LIST_counter + "-2", NotificationUtils.SVGIconStyle.ERROR.getColorHex());
                            break;
                        case INFO:
                            // Handle info
                            result.put("ERROR_LIST-" + ERROR_LIST_counter + "-1", INotificationItem.Severity.INFO.getSVGPath());
                            result.put("ERROR_LIST-" + ERROR_LIST_counter + "-2", NotificationUtils.SVGIconStyle.INFO.getColorHex());
                            break;
                        case WARNING:
                            // Handle warning
                            result.put("ERROR_LIST-" + ERROR_LIST_counter + "-1", INotificationItem.Severity.WARNING.getSVGPath());
                            result.put("ERROR_LIST-" + ERROR_LIST_counter + "-2", NotificationUtils.SVGIconStyle.WARNING.getColorHex());
                            break;
                        // Any other severity still keeps the message and advances the counter, but
                        // writes no -1 or -2 entry.
                        default:
                            break;
                    }

                    // Increment the counter for the next error key
                    ERROR_LIST_counter++;
                }
            }
        }
        return result;
    }

    /**
     * Ignores key and always writes under DEVICE_TYPE, mapping the integer value to an EN 13757
     * device type and translating it.
     */
    public Map<String, String> processDeviceType(String key, IMbusRecord record) {
        Translator translator = translatorFactory.getTranslator(EN13757_DeviceType.class);
        EN13757_DeviceType type = EN13757_DeviceType.fromValue(record.getValueAsInteger());
        Map<String, String> result = new HashMap<>();
        result.put("DEVICE_TYPE", translator.getString(type));
        return result;
    }

    /**
     * Writes calendar entries only when a radio type has been remembered and it is not LoRa.
     * Otherwise it returns an empty map, which processRecord passes through unchanged. The hex
     * string is decoded once and shared by all four calendar passes.
     */
    public Map<String, String> processRadioActivity(String key, IMbusRecord record) {
        Map<String, String> result = new HashMap<>();
        byte[] recordBytes = ByteUtils.fromHexString(record.getValueAsString());

        if (staticRadioType != W1RadioType.LORA && staticRadioType != null) {
            // Each end position passed to processCalendarBits comes from that calendar enum's
            // LIST_TERMINATOR value plus a fixed amount. Only the day-of-month and day-of-week
            // return values are used below.
            boolean allDaysOfMonthEnabled = processCalendarBits(recordBytes, result, RadioActivityCalDayOfMonth.values(), RadioActivityCalDayOfMonth.LIST_TERMINATOR.getIntegerValue() - 1 + 48, "RADIO_ACTIVITY_DAY_OF_MONTH", new int[0]);
            processCalendarBits(recordBytes, result, RadioActivityCalTime.values(), RadioActivityCalTime.LIST_TERMINATOR.getIntegerValue() - 1, "RADIO_ACTIVITY_TIME", new int[0]);
            boolean allDaysOfWeekEnabled = processCalendarBits(recordBytes, result, RadioActivityCalDay.values(), RadioActivityCalDay.LIST_TERMINATOR.getIntegerValue() - 1 + 24, "RADIO_ACTIVITY_DAY_OF_WEEK", new int[]{0});
            processCalendarBits(recordBytes, result, RadioActivityCalMonth.values(), RadioActivityCalMonth.LIST_TERMINATOR.getIntegerValue() - 1 + 35, "RADIO_ACTIVITY_MONTH", new int[]{0, 13, 14, 15});

            // The day-of-month result does not change the outcome. Week true gives "true" whatever
            // the month result, so week true with month false still gives "true". Week false gives
            // "false".
            if (allDaysOfWeekEnabled && allDaysOfMonthEnabled) {
                result.put("DAYS_OF_MONTHS_ENABLED", "true");
            } else if (allDaysOfWeekEnabled && !allDaysOfMonthEnabled) {
                result.put("DAYS_OF_MONTHS_ENABLED", "true");
            } else {
                result.put("DAYS_OF_MONTHS_ENABLED", "false");
            }
        }

        return result;
    }

    /**
     * Remembers the decoded radio type and writes translated row labels (RADIO_ROW-n-0) for it;
     * the matching values (RADIO_ROW-n-1) come from the other radio handlers. For null, NONE or
     * NOT_DETECTED nothing is written, and staticRadioType keeps whatever it held before.
     */
    public Map<String, String> processRadioType(String key, IMbusRecord record) {
        Map<String, String> results = new HashMap<>();
        Translator translatorRadioType = translatorFactory.getTranslator(W1RadioType.class);
        W1RadioType radioType = W1RadioType.fromIntegerValue(record.getValueAsInteger());

        if (radioType != null && !radioType.equals(W1RadioType.NONE) && !radioType.equals(W1RadioType.NOT_DETECTED)) {
            results.put("RADIO_TYPE", translatorRadioType.getString(radioType));
            // This value is static, so this record must be handled before the encryption, frame,
            // mode, interval, EUI and calendar records, or those handlers write nothing.
            staticRadioType = radioType;

            switch (radioType) {
                // MFD gets only the encryption row, whose value comes from processRadioEncryption.
                case MFD:
                    results.put("RADIO_ROW-1-0", "Str_Encryption");
                    break;

                case WMBUS:
                    results.put("RADIO_ROW-1-0", "Str_Encryption");
                    results.put("RADIO_ROW-2-0", "Str_WM-BusFrameType");
                    results.put("RADIO_ROW-3-0", "Str_TransmissionMode");
                    results.put("RADIO_ROW-4-0", "Str_Transmission_Intervals");
                    break;

                case LORA:
                    Translator translatorLoraEUI = translatorFactory.getTranslator(LoraModuleEui.class);
                    results.put("RADIO_ROW-1-0", translatorLoraEUI.getString("key.lora_dev_eui"));
                    results.put("RADIO_ROW-2-0", translatorLoraEUI.getString("key.lora_join_eui"));
                    results.put("RADIO_ROW-3-0", translatorLoraEUI.getString("key.lora_wan_class"));
                    // The row 3 value is the fixed text A, not read from any record.
                    results.put("RADIO_ROW-3-1", "A");

                    Translator translatorLoraParam = translatorFactory.getTranslator(LoraModuleParameters.class);
                    results.put("RADIO_ROW-4-0", translatorLoraParam.getString("key.confirmmode"));
                    results.put("RADIO_ROW-5-0", translatorLoraParam.getString("key.automatic_rtc"));
                    results.put("RADIO_ROW-6-0", translatorLoraParam.getString("key.datarate"));
                    results.put("RADIO_ROW-7-0", translatorLoraParam.getString("key.rejoinInterval"));
                    break;

                default:
                    break;
            }
        }

        return results;
    }

    /**
     * Fills the value beside the LoRa row 1 label by formatting the record's long value with the
     * converter's colon-separated pattern; other radio types get an empty map.
     */
    public Map<String, String> processLoraDevEUI(String key, IMbusRecord record) {
        Map<String, String> results = new HashMap<>();
        if (staticRadioType == W1RadioType.LORA) {
            results.put("RADIO_ROW-1-1", new SonEui64Field.EuiStringConverter("XX:XX:XX:XX:XX:XX:XX:XX")
                    .toString(record.getValueAsLong()));
        }
        return results;
    }

    /**
     * Fills the row 2 value for wM-Bus only, mapping the integer to a frame type and translating
     * it.
     */
    public Map<String, String> processWMBUSFrame(String key, IMbusRecord record) {
        Translator translator = translatorFactory.getTranslator(W1wMbusFrameType.class);
        Map<String, String> results = new HashMap<>();
        if (staticRadioType == W1RadioType.WMBUS) {
            String value = translator.getString(W1wMbusFrameType.fromIntegerValue(record.getValueAsInteger()));
            results.put("RADIO_ROW-2-1", value);
        }
        return results;
    }

    /**
     * Fills the row 3 value for wM-Bus only, from the translated communication mode.
     */
    public Map<String, String> processTransmissionMode(String key, IMbusRecord record) {
        Translator translator = translatorFactory.getTranslator(W1wMbusCommunicationMode.class);
        Map<String, String> results = new HashMap<>();
        if (staticRadioType == W1RadioType.WMBUS) {
            String value = translator.getString(W1wMbusCommunicationMode.fromIntegerValue(record.getValueAsInteger()));
            results.put("RADIO_ROW-3-1", value);
        }
        return results;
    }

    /**
     * Fills the row 4 value for wM-Bus only. Unlike the fallback, the unit is not null-checked, so
     * a missing unit is concatenated as the text null.
     */
    public Map<String, String> processTransmissionInterval(String key, IMbusRecord record) {
        Map<String, String> results = new HashMap<>();
        if (staticRadioType == W1RadioType.WMBUS) {
            results.put("RADIO_ROW-4-1", record.getValueAsString() + " " + record.getUnit());
        }
        return results;
    }

    /**
     * RADIO_ROW-1-1 is also written by processLoraDevEUI. The two radio-type checks never both
     * pass for the same type, so only one of them writes it.
     */
    public Map<String, String> processRadioEncryption(String key, IMbusRecord record) {
        Translator translator = translatorFactory.getTranslator(W1SecurityMode.class);
        Map<String, String> results = new HashMap<>();
        if (staticRadioType == W1RadioType.MFD || staticRadioType == W1RadioType.WMBUS) {
            String value = translator.getString(W1SecurityMode.fromIntegerValue(record.getValueAsInteger()));
            results.put("RADIO_ROW-1-1", value);
        }
        return results;
    }

    /**
     * For LoRa only, formatting of value and unit is left to processValueWithUnit under
     * RADIO_ROW-7-1.
     */
    public Map<String, String> processRejoinIntervals(String key, IMbusRecord record) {
        Map<String, String> results = new HashMap<>();
        if (staticRadioType == W1RadioType.LORA) {
            results = processValueWithUnit("RADIO_ROW-7-1", record);
        }
        return results;
    }

    /**
     * Example: for key TRANSMISSION_INTERVAL_SF9 the suffix 9 gives row 9 - 7 = 2, so
     * TRANSMISSION_INTERVAL_ROW-2-0 = "SF9" and TRANSMISSION_INTERVAL_ROW-2-1 = value and unit.
     * SF7 lands on row 0 and SF12 on row 5.
     */
    public Map<String, String> processTransmissionIntervals(String key, IMbusRecord record) {
        Map<String, String> results = new HashMap<>();
        if (staticRadioType == W1RadioType.LORA) {
            String modifiedStringNumber = key.replace("TRANSMISSION_INTERVAL_SF", "");
            // A non-numeric suffix would throw NumberFormatException, which processRecord catches
            // before falling back to the raw text.
            int rowIndex = new Integer(modifiedStringNumber);
            results.put(("TRANSMISSION_INTERVAL_ROW-" + (rowIndex - 7) + "-" + 0), "SF" + rowIndex);
            String value = record.getValueAsString() + " " + record.getUnit();
            results.put(("TRANSMISSION_INTERVAL_ROW-" + (rowIndex - 7) + "-" + 1), value);
        }
        return results;
    }

    /**
     * Parses the value as a decimal int, so non-numeric text throws and processRecord falls back
     * to raw text. The cast to short keeps only the low 16 bits. The description comes from the
     * translator when one exists, otherwise from the operating mode's constant name.
     */
    public Map<String, String> processOperationMode(String key, IMbusRecord record) {
        Map<String, String> result = new HashMap<>();
        Translator translator = translatorFactory.getTranslator(W1StateOfParameters.OperatingMode.class);

        int status = Integer.parseInt(record.getValueAsString());

        String description;
        if (translator != null) {
            description = translator.getString(W1StateOfParameters.getOperatingMode((short) status));
        } else {
            description = W1StateOfParameters.getOperatingMode((short) status).name();
        }

        result.put(key, description);
        return result;
    }



    /**
     * Entry point for one record. It replaces the shared translator factory on every call but
     * keeps the previous properties when null is passed. Every constant whose value equals the
     * record's key string is processed, and their maps are merged in declaration order, so later
     * constants overwrite duplicate keys. A null record, or one matching no constant, gives an
     * empty map.
     */
    public static Map<String, String> processParameterByRecord(IMbusRecord record, TranslatorFactoryService translatorFactoryService, Properties properties) {
        translatorFactory = translatorFactoryService;
        if (properties != null) {
            allProperties = properties;
        }
        Map<String, String> results = new HashMap<>();
        if (record != null) {
            String identificationString = record.getKey().toString();

            for (PropertiesIntallProtocolEnumSupercomW1 entry : PropertiesIntallProtocolEnumSupercomW1.values()) {
                if (entry.getValue() != null && entry.getValue().equals(identificationString)) {
                    results.putAll(entry.processRecord(record));
                }
            }
        }
        return results;
    }

    /**
     * Returns the shared static factory, the same for every constant.
     */
    public TranslatorFactoryService getTranslatorFactory() {
        return translatorFactory;
    }

    /**
     * Set on each processParameterByRecord call. Handlers dereference it, so a processRecord call
     * made before any such call fails inside the handler and yields the fallback text.
     */
    private static TranslatorFactoryService translatorFactory;
    /**
     * Properties collected so far, read by processErrorSeq for numbering and de-duplication; kept
     * across calls that pass null.
     */
    private static Properties allProperties;

    /**
     * Last recognised radio type, shared by all constants; it persists across records and calls
     * until another recognised InterfaceType record replaces it.
     */
    private static W1RadioType staticRadioType;

    private final static Integer ENABLED_PARAM = 1;
}
