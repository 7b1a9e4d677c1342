/*
 * Collects the XML element names of the install-protocol format as string constants. Data, Device,
 * FrameSet, MbusBlock and InstallProtocol return these values from getElmName. They match the
 * literals the matcher factories register, so a model is written back under the same tag it was
 * parsed from.
 */
package com.prividex.install.protocol.model;

public interface IProtocolElementNames {
	public static final String INSTALL_PROTOCOL = "InstallProtocol";
	public static final String DEVICE = "Device";
	public static final String SOFTWARE = "Software";
	public static final String LIQUID = "Liquid";
	public static final String SAVED_BY = "SavedBy";
	public static final String SAVE_DATE = "SaveDate";
	public static final String INFO = "Info";
	public static final String HINT = "Hint";
	public static final String USER = "User";
	public static final String PROPERTIES = "Properties";
	public static final String PROPERTY = "Property";
	public static final String TASK = "Task";
	public static final String PARAM = "Param";
	public static final String RADIO_ADDR = "RadioAddr";
	public static final String DATA_TO_READ = "DataToRead";
	public static final String LAST_ACTION_DATE = "LastActionDate";
	public static final String ERROR = "Error";
	/**
	 * Changing one of these renames the written element but not the literal the matching factory
	 * registers, so both must change together.
	 */
	public static final String DATA = "Data";
	public static final String MBUS_BLOCK = "MbusBlock";
	public static final String FRAME_SET = "FrameSet";
	public static final String MBUS_RECORD = "MbusRecord";
	public static final String KEY = "Key";
	public static final String VALUE = "Value";
	public static final String ENCODED_DATA = "EncodedData";
	public static final String ENCODED_BLOCK = "EncodedBlock";
	public static final String ENCRYPTED_DATA = "EncryptedData";
	public static final String ENCRYPTED_BLOCK = "EncryptedBlock";
	public static final String GROUP = "Group";
	public static final String GROUP_TASK = "GroupTask";
}
