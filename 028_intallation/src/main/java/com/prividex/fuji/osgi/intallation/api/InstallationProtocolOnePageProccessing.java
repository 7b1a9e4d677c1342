/*
 * Turns single decoded M-Bus records into display strings for a one-page installation protocol, as
 * maps from property key to text. Most default methods return null until an implementation
 * overrides them. Others format dates and time zones, map flags to "Str_Enabled" or
 * "Str_Disabled", and translate device types and LoRaWAN modes through getTranslatorFactory.
 * Several of them write under fixed keys instead of the key passed in.
 */
package com.prividex.fuji.osgi.intallation.api;

import com.prividex.fxcomponents.SonEui64Field;
import com.prividex.fxcomponents.utils.LocalizedFormatters;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.lora.api.LoRaWanConfirmMode;
import com.prividex.tasks.lora.api.LoRaWanParameters;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public interface InstallationProtocolOnePageProccessing {

    /**
     * Implementations return the key-to-text entries that one record contributes.
     */
    public Map<String, String> processRecord(IMbusRecord mr);

    public String getValue();

    /**
     * The only raw value that processEnabledDisabledParam counts as enabled.
     */
    public Integer ENABLED_PARAM = 0x01;

    /**
     * Each hook in this group returns null until an implementation overrides it.
     */
    public default Map<String, String> processDisplaySeq(String key, IMbusRecord mr) {
        return null;
    }

    public default Map<String, String> processErrorSeq(String key, IMbusRecord mr) {
        return null;
    }

    public default Map<String, String> processRadioType(String key, IMbusRecord mr) {
        return null;
    }

    public default Map<String, String> processLoraDevEUI(String key, IMbusRecord mr) {
        return null;
    }

    public default Map<String, String> processWMBUSFrame(String key, IMbusRecord mr) {
        return null;
    }

    public default Map<String, String> processTransmissionMode(String key, IMbusRecord mr) {
        return null;
    }

    public default Map<String, String> processTransmissionInterval(String key, IMbusRecord mr) {
        return null;
    }

    public default Map<String, String> processRadioEncryption(String key, IMbusRecord mr) {
        return null;
    }

    public default Map<String, String> processTransmissionIntervals(String key, IMbusRecord mr) {
        return null;
    }

    public default Map<String, String> processFlowMeterType(String key, IMbusRecord mr) {
        return null;
    }
    public default Map<String, String> processBatteryType(String key, IMbusRecord mr) {
        return null;
    }
    public  default Map<String, String> processRadioActivity(String key, IMbusRecord mr) {
        return null;
    }

    public  default Map<String, String> processRejoinIntervals(String key, IMbusRecord mr) {
        return null;
    }

    /**
     * Supplies the translators that the device-type, calendar and LoRaWAN defaults use.
     */
    TranslatorFactoryService getTranslatorFactory();

    public default Map<String, String> processTimeZone(String key, IMbusRecord mr) {
        Map<String, String> map = new HashMap<>();
        // The value counts quarter hours. For example, -6 gives -90 minutes, so 1 hour and 30
        // minutes, stored as "-01:30". A non-numeric value throws NumberFormatException.
        int val = Integer.parseInt(mr.getValueAsString());
        int minutes = val * 15;
        boolean negative = minutes < 0;
        minutes = Math.abs(minutes);
        int h = minutes / 60;
        int m = minutes % 60;
        String time = String.format("%02d:%02d", h, m);
        if (negative) {
            time = "-" + time;
        }

        map.put(key , time);

        return map;
    }

    default Map<String, String> processDateAndTime(String key, IMbusRecord mr) {
        Map<String, String> map = new HashMap<>();
        DateTimeFormatter dtf = LocalizedFormatters.getDateTimeFormatter();

        // The record's time is converted to the system default zone and then formatted with the
        // localized date-time pattern.
        ZonedDateTime zd = ZonedDateTime.ofInstant(mr.getValueAsDateTime().toInstant(), ZoneId.systemDefault());

        map.put(key , dtf.format(zd));

        return map;
    }

    default Map<String, String> processDate(String key, IMbusRecord mr) {
        Map<String, String> map = new HashMap<>();
        DateTimeFormatter dtf = LocalizedFormatters.getDateFormatter();
        ZonedDateTime zd = ZonedDateTime.ofInstant(mr.getValueAsDateTime().toInstant(), ZoneId.systemDefault());

        String displayValue =  dtf.format(zd);

        // Keys containing SET_DAY_DATE_VALUE show only day and month. For example, 31 December
        // becomes "31.12 (dd.mm)".
        if (key.contains("SET_DAY_DATE_VALUE")) {
            DateTimeFormatter dtfd = DateTimeFormatter.ofPattern("dd.MM");
            displayValue =  dtfd.format(zd) + " (dd.mm)";
        }

        map.put(key, displayValue);

        return map;
    }


    default Map<String, String> processOperationMode(String key, IMbusRecord mr) {
        Map<String, String> map = new HashMap<>();
        int val = Integer.parseInt(mr.getValueAsString());
        // The raw value is also stored under the fixed key ERRORS_STATUS, besides the mode written
        // under the given key.
        map.put("ERRORS_STATUS", mr.getValueAsString());

        // bit 7 set means sleep mode
        boolean isSleep = (val & 0x80) == 0;

        // For example, a value of 128 has bit 7 set and maps to "Str_Operation_Mode_Sleep", while
        // 0 maps to "Str_Operation_Mode_Normal".
        String status = isSleep ? "Str_Operation_Mode_Normal" : "Str_Operation_Mode_Sleep";

        map.put(key, status);

        return map;
    }


    default Map<String, String> processEnabledDisabledParam(String key, IMbusRecord mr) {
        Map<String, String> map = new HashMap<>();

        int val = Integer.parseInt(mr.getValueAsString());
        // Only an exact value of 1 gives "Str_Enabled"; for example, 3 gives "Str_Disabled".
        boolean isSleep = val == ENABLED_PARAM;
        String status = isSleep ? "Str_Enabled" : "Str_Disabled";
        map.put(key, status);

        return map;
    }

    public default Map<String, String> processValueWithUnit(String key, IMbusRecord mr) {
        Map<String, String> resultMap = new HashMap<>();
        // The value text and the unit are joined with one space.
        String value = mr.getValueAsString() + " " + mr.getUnit();

        resultMap.put(key, value);
        return resultMap;
    }

    public default Map<String, String> processDeviceType(String key, IMbusRecord mr) {
        // The given key is not used; the translated device type is always stored under
        // DEVICE_TYPE.
        Translator t = getTranslatorFactory().getTranslator(EN13757_DeviceType.class);
        EN13757_DeviceType type = EN13757_DeviceType.fromValue(mr.getValueAsInteger());

        Map<String, String> map = new HashMap<>();
        map.put("DEVICE_TYPE", t.getString(type));
        return map;
    }

    public default <T extends Enum<T>> boolean processCalendarBits(byte[] bitBuffer, Map<String, String> map, T[] enumValues, int max, String firstColumn, int[] nullValues) {
        // Bits are read from position max downward and most significant bit first within each
        // byte. For example, position 9 reads byte 1 with mask 0x40. Each enum value with ordinal
        // up to max gets a name cell (-0) and a status cell (-1). The loop stops before the last
        // enum constant. The method returns true only if every bit it checks is set.
        int BITS_IN_BYTE = Byte.SIZE;
        Translator t = getTranslatorFactory().getTranslator(enumValues[0].getDeclaringClass());

        boolean processAll = true;
        int currentBit = max;
        int nullCount = 0;

        for (int i = 0; i < enumValues.length - 1; i++) {
            // nullValues must be in ascending order. Each entry equal to the current enum index
            // skips one bit position before that value is read.
            while (nullCount < nullValues.length && nullValues[nullCount] == i) {
                currentBit--;
                nullCount++;
            }

            T value = enumValues[i];
            if (value.ordinal() <= max) {
                int byteIndex = currentBit / BITS_IN_BYTE;
                int bitIndex = currentBit % BITS_IN_BYTE;
                int index = BITS_IN_BYTE - bitIndex - 1;
                byte b = bitBuffer[byteIndex];
                boolean isBitSet = ((b >> index) & 0x01) == 0x01;
                map.put(firstColumn + "-" + value.ordinal() + "-0", t.getString(value));
                map.put(firstColumn + "-" + value.ordinal() + "-1", isBitSet ? "Str_Enabled" : "Str_Disabled");
                if (!isBitSet) {
                    processAll = false;
                }

                currentBit--;

            }
        }
        return processAll;
    }

    public default Map<String, String> processLoraJoinEUI(String key, IMbusRecord mr) {
        Map<String, String> resultMap = new HashMap<>();
        // The given key is not used; the value is formatted as eight colon-separated groups and
        // stored in RADIO_ROW-2-1.
        resultMap.put("RADIO_ROW-2-1", new SonEui64Field.EuiStringConverter("XX:XX:XX:XX:XX:XX:XX:XX").toString(Long.valueOf(mr.getValueAsLong())));
        return resultMap;
    }

    public default Map<String, String> processLoraConfirmMode(String key, IMbusRecord mr) {
        Map<String, String> resultMap = new HashMap<>();
        // One record fills three rows: the confirm mode in row 4, the RTC sync status in row 5
        // (enabled unless NO_RTC), and bit 7 (mask 0x80) as the flag in row 6.
        Translator translatorLoraConfirm = getTranslatorFactory().getTranslator(LoRaWanConfirmMode.class);

        LoRaWanConfirmMode mode = LoRaWanConfirmMode.fromIntegerValue(
                LoRaWanParameters.LoRaWanConfirmMode.fromParameters(mr.getValueAsInteger().shortValue()).getIntegerValue()
        );

        resultMap.put("RADIO_ROW-4-1", translatorLoraConfirm.getString(mode));

        boolean isEnabled = LoRaWanParameters.LoRaWanRTCSync.fromParameters(mr.getValueAsInteger().shortValue())
                != LoRaWanParameters.LoRaWanRTCSync.NO_RTC;
        resultMap.put("RADIO_ROW-5-1", isEnabled ? "Str_Enabled" : "Str_Disabled");

        boolean isLoraSF12 = (mr.getValueAsInteger() & (0x01 << 7)) != 0;
        resultMap.put("RADIO_ROW-6-1", isLoraSF12 ? "Str_Enabled" : "Str_Disabled");

        return resultMap;
    }

    /**
     * Has the same (key, record) shape as the process* defaults, so any of them fits it as a
     * method reference.
     */
    @FunctionalInterface
    interface InstallationProtocolRecordProcessor {
        Map<String, String> process(String key, IMbusRecord mr);
    }
}
