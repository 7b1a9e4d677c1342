/*
 * Names the M-Bus record keys for this device, each as a record name followed by subunit, tariff,
 * storage and function. This is the same layout that keyStr in SuperlinkCEncoder builds, so a
 * constant can be compared with a record's key string directly. Records of one name are told apart
 * only by these numbers: DateAndTime appears at storage 0, 1 and 2 for the current time and the
 * two wake-ups, and at subunit 1 for the reset time. The interface also inherits the constants of
 * two other interfaces, which implementers such as the encoder receive too.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.tasks.api.constants.MbusRecordNameConstants;
import com.prividex.tasks.api.constants.StdSonDeviceConstants;

public interface SuperlinkCEncoderConstants extends MbusRecordNameConstants, StdSonDeviceConstants {

	/**
	 * Same name as INTERNAL_VERSION_REC, told apart only by storage 1.
	 */
	String MODULE_SUPPORT_LEVEL ="OtherSoftwareVersion-0-0-1-0";
	String POWER_SUPPLY_TYPE_REC ="DeviceSpecificValue2-0-0-0-0";
	String MODULE1_ERROR = "DeviceSpecificValue3-1-0-0-0";
	String MODULE1_TYPE = "InterfaceType-1-0-0-0";
	String MODULE1_FW_VERSION ="OtherSoftwareVersion-1-0-0-0";
	String MODULE1_PARAMETERS_VERSION ="OtherSoftwareVersion-1-0-1-0";
	String MODULE1_HW_VERSION ="HardwareVersion-1-0-0-0";
	/**
	 * Same key as MODULE1_REC in SuperlinkCModuleMBus, and an exact-key entry in the encoder's
	 * map.
	 */
	String MODULE1_PARAMETERS = "DeviceSpecificValue4-1-0-0-0";
	String DETAILED_ERRORS = "ErrorFlags-0-0-0-0";
	String INTERNAL_VERSION_REC ="OtherSoftwareVersion-0-0-0-0";
	String HARDWARE_VERSION_REC ="HardwareVersion-0-0-0-0";

	/**
	 * SuperlinkCEncoder uses this key for the DateAndTime record it builds from a write-time
	 * request.
	 */
	String CURRENT_DATE_TIME_REC = "DateAndTime-0-0-0-0";    		
	String TIME_ZONE_REC = "TimeZone-0-0-0-0";
	String WAKEUP1_DATE_TIME_REC ="DateAndTime-0-0-1-0";
	String WAKEUP1_PERIOD_REC ="StorageInterval-0-0-1-0";
	String WAKEUP2_DATE_TIME_REC ="DateAndTime-0-0-2-0";
	String WAKEUP2_PERIOD_REC ="StorageInterval-0-0-2-0";
	String START_PROCESS_REC ="StartProcess-0-0-0-0";
	String NOTIFICATIONS_REC ="DeviceSpecificValue0-0-0-0-0";
	String NOTIFICATIONS_MASK_REC = "DeviceSpecificValue1-0-0-0-0";

	/**
	 * The three counters differ only in tariff 1 to 3; the module counters below use subunit 1
	 * with the same tariffs.
	 */
	String RADIAN_TX_DUR_REC ="OperatingTime-0-1-0-0";
	String RADIAN_RX_DUR_REC ="OperatingTime-0-2-0-0";
	String WMBUS_RX_DUR_REC ="OperatingTime-0-3-0-0";
	String DEVICE_RESET_CNT_REC = "NumberOfTimesTheMeterWasStopped-0-0-0-0";
	String BATTERY_CHANGE_TIME_REC ="DateTimeOfBatteryChange-0-0-1-0";
	String RESET_DATE_TIME_REC ="DateAndTime-0-1-0-0";
	String MODULE_HIGH_PWR_REC ="OperatingTime-1-1-0-0";
	String MODULE_MEDIUM_PWR_REC ="OperatingTime-1-2-0-0";
	String MODULE_LOW_PWR_REC ="OperatingTime-1-3-0-0";

	String LINK_TIMEOUT_REC = "Timeout-0-0-0-0";
	String LINK_INACTIVE_TIMEOUT_REC = "Timeout-0-1-0-0";

	String PARAMETER_FLAGS_REC ="StateOfParameterActivation-0-0-0-0";
	String HW_CONFIG_REC ="DeviceSpecificValue5-0-0-0-0";
	String FABRICATION_NUM_REC ="FabricationNumber-0-0-0-0";
	String WMBUS_MODULE_FW_VERSION ="OtherSoftwareVersion-3-0-0-0";

	String GENERAL_TIMEOUT_REC ="Timeout1-0-0-0";
	String INACTIVITY_TIMEOUT_REC ="Timeout1-1-0-0";

	/**
	 * There are twelve key slots: tariff 2 holds the A set and tariff 3 the B set, with storage 0
	 * to 5 numbering the slots. All share the "SecurityKey" name, so the encoder's name-level
	 * entry handles each of them.
	 */
	String CERTIFICATE_AUTHORITY_A_0_REC ="SecurityKey-0-2-0-0";
	String CERTIFICATE_AUTHORITY_A_1_REC ="SecurityKey-0-2-1-0";
	String CERTIFICATE_AUTHORITY_A_2_REC ="SecurityKey-0-2-2-0";
	String CERTIFICATE_AUTHORITY_A_3_REC ="SecurityKey-0-2-3-0";
	String CERTIFICATE_AUTHORITY_A_4_REC ="SecurityKey-0-2-4-0";
	String CERTIFICATE_AUTHORITY_A_5_REC ="SecurityKey-0-2-5-0";
	String CERTIFICATE_AUTHORITY_B_0_REC ="SecurityKey-0-3-0-0";
	String CERTIFICATE_AUTHORITY_B_1_REC ="SecurityKey-0-3-1-0";
	String CERTIFICATE_AUTHORITY_B_2_REC ="SecurityKey-0-3-2-0";
	String CERTIFICATE_AUTHORITY_B_3_REC ="SecurityKey-0-3-3-0";
	String CERTIFICATE_AUTHORITY_B_4_REC ="SecurityKey-0-3-4-0";
	String CERTIFICATE_AUTHORITY_B_5_REC ="SecurityKey-0-3-5-0";

}
