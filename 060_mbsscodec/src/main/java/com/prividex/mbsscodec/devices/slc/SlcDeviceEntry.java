package com.prividex.mbsscodec.devices.slc;

import com.prividex.mbsscodec.commands.IDeviceEntry;
import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;

/**
 * Device entry for SLC radio devices. The *_START, *_LEN and *_END constants
 * describe the byte layout of the entry.
 */
public class SlcDeviceEntry implements IDeviceEntry {

	// Identification number
	public static final int IDNUM_START 		= 0;
	/**
	 * The layout adds up to 20 bytes: id 4, mfg 2, version 1, medium 1, radio address 4, radio
	 * type 1, options 1, frames 1, app reset 1, last success 2, attempt 1, reserved 1.
	 */
	public static final int IDNUM_LEN 			= 4;
	public static final int IDNUM_END 			= IDNUM_START + IDNUM_LEN;
	// MfgId
	public static final int MFG_START 			= IDNUM_END;
	public static final int MFG_LEN 			= 2;
	public static final int MFG_END 			= MFG_START + MFG_LEN;
	// Version
	public static final int VERSION_START 		= MFG_END;
	public static final int VERSION_LEN 		= 1;
	public static final int VERSION_END 		= VERSION_START + VERSION_LEN;
	// Medium
	public static final int MEDIUM_START 		= VERSION_END;
	public static final int MEDIUM_LEN 			= 1;
	public static final int MEDIUM_END 			= MEDIUM_START + MEDIUM_LEN;
	// RadioAddress
	public static final int RADIOADDR_START 	= MEDIUM_END;
	public static final int RADIOADDR_LEN 		= 4;
	public static final int RADIOADDR_END 		= RADIOADDR_START + RADIOADDR_LEN;
	// RadioDeviceType
	public static final int RADIOTYPE_START 	= RADIOADDR_END;
	public static final int RADIOTYPE_LEN 		= 1;
	public static final int RADIOTYPE_END 		= RADIOTYPE_START + RADIOTYPE_LEN;
	// Options
	public static final int OPTIONS_START 		= RADIOTYPE_END;
	public static final int OPTIONS_LEN 		= 1;
	public static final int OPTIONS_END 		= OPTIONS_START + OPTIONS_LEN;
	// MaximalFrameNumber
	public static final int FRAMES_START 		= OPTIONS_END;
	public static final int FRAMES_LEN 			= 1;
	public static final int FRAMES_END 			= FRAMES_START + FRAMES_LEN;
	// ApplicationReset
	public static final int APPRESET_START 		= FRAMES_END;
	public static final int APPRESET_LEN 		= 1;
	public static final int APPRESET_END 		= APPRESET_START + APPRESET_LEN;
	// DateOfLastSuccessfulReading
	public static final int LASTSUCCESS_START 	= APPRESET_END;
	public static final int LASTSUCCESS_LEN 	= 2;
	public static final int LASTSUCCESS_END 	= LASTSUCCESS_START + LASTSUCCESS_LEN;
	// ReadingAttempt
	public static final int ATTEMPT_START 		= LASTSUCCESS_END;
	public static final int ATTEMPT_LEN 		= 1;
	public static final int ATTEMPT_END 		= ATTEMPT_START + ATTEMPT_LEN;
	// RESERVED
	public static final int RESERVED_START 		= ATTEMPT_END;
	public static final int RESERVED_LEN 		= 1;
	public static final int RESERVED_END 		= RESERVED_START + RESERVED_LEN;
	
	
	/** IDNUM_LEN bytes id for device or medium */
	protected byte[] identificationNumber;
	/** MFG_LEN bytes for radio devices */
	protected byte[] mfgId = {(byte) 0xEE, 0x4D};
	/** Version of device or radio driver or so */
	protected byte[] version = { 0x0 };
	/** Medium */
	protected byte[] medium = { 0x0 };
	
	/** Radio address */
	private byte[] radioAddress = {0,0,0,0};
	/** Radio device type */
	protected byte[] radioDeviceType = { 0x0 };
	/** Options to configure device type */
	protected byte[] options = { 0x0 };
	/** MaximalFrameNumber */
	protected byte[] maximalFrameNumber = { 0x0 };
	/** ApplicationReset, stored as 1 byte */
	protected byte[] applicationReset = { 0x0 };
	/** Two bytes to store date of last successful reading. */
	protected byte[] dateOfLastSuccessfulReading = {0x1, 0x1};
	/**
	 * 0xFF is the value for unused ReadingAttempt and Reserved bytes.
	 */
	protected byte[] readingAttempt = {(byte)0xFF};
	protected byte[] reserved = {(byte)0xFF};
	
	protected long radioAddressDec;
	
	/**
	 * The radio address is encoded by CodecA into RADIOADDR_LEN bytes, and the identification
	 * number becomes the same array, so both fields hold equal bytes.
	 */
	protected void setRadioAddressAndId(int radioAddressAsInt) {
		radioAddressDec = radioAddressAsInt;
		CodecA codecA = new CodecA();
		radioAddress = codecA.code(String.valueOf(radioAddressAsInt),RADIOADDR_LEN);
		// Writes to standard output on every call.
		System.out.println("radio reversed: " + ByteUtils.toHexString(radioAddress));
		identificationNumber = radioAddress;
	}
	
	protected byte[] getRadioAddress() {
		return radioAddress;
	}
	
	/**
	 * Empty constructor - most values are zero
	 */
	public SlcDeviceEntry() {
	}
	
	/**
	 * 
	 * @param radioParams
	 * @param radioAddr
	 * @param appReset
	 * @param maxFrames
	 */
	public SlcDeviceEntry(RadioEntries.RadioEntry radioParams, int radioAddr, byte appReset, byte maxFrames) {
		// radioParams must not be null; a model with no matching radio entry fails here with
		// NullPointerException.
		mfgId = radioParams.getManufacturerId();
		version[0] = radioParams.getVersion();
		medium[0] = radioParams.getDeviceType();
		radioDeviceType[0] = radioParams.getRadioDeviceType();
		options[0] = radioParams.getOptions();
		maximalFrameNumber[0] = maxFrames;
		applicationReset[0] = appReset;
		// -1 is stored as the byte 0xFF.
		readingAttempt[0] = -1;
		reserved[0] = -1;
		setRadioAddressAndId(radioAddr);
	}

	/**
	 * 
	 * @param radioParams
	 * @param radioAddr
	 * @param appReset
	 * @param maxFrames
	 */
	public SlcDeviceEntry(RadioEntries.RadioEntry radioParams, int radioAddr, byte appReset, 
			byte maxFrames, boolean withAdjustClock, boolean withNormalize) {
		// As above, but the options byte has its clock and normalize bits forced by the two flags.
		mfgId = radioParams.getManufacturerId();
		version[0] = radioParams.getVersion();
		medium[0] = radioParams.getDeviceType();
		radioDeviceType[0] = radioParams.getRadioDeviceType();
		options[0] = radioParams.getOptions(withAdjustClock, withNormalize);
		maximalFrameNumber[0] = maxFrames;
		applicationReset[0] = appReset;
		readingAttempt[0] = -1;
		reserved[0] = -1;
		setRadioAddressAndId(radioAddr);
	}

	/**
	 * 
	 * @param byteArray
	 */
	public SlcDeviceEntry(byte[] byteArray) {
		// The array must hold at least RESERVED_END (20) bytes; fewer cause an exception.
		setDeviceEntryValue(byteArray);
	}
		
	/**
	 * This method returns a byte array for given parameters.
	 * Note: Entries which are not used especially ReadingAttempt and Reserved should 
	 * be set as 0xFF.
	 * @return bytes which describe device entry for deviceType ordered by member variable.
	 */
	public byte[] getDeviceEntry() {
		// The concatenation order must follow the *_START offsets so that setDeviceEntryValue can
		// read the result back.
		return ByteUtils.concat(
		new byte[][]{
				// Identification number
				identificationNumber,
				// MfgId
				mfgId,
				// Version
				version,
				// Medium
				medium,
				// RadioAddress
				getRadioAddress(),
				// RadioDeviceType
				radioDeviceType,
				// Options
				options,
				// MaximalFrameNumber
				maximalFrameNumber,
				// ApplicationReset
				applicationReset,
				// DateOfLastSuccessfulReading
				dateOfLastSuccessfulReading,
				// ReadingAttempt
				readingAttempt,
				// Reserved
				reserved});
	}
	/** (non-Javadoc)
	* 
	 * @see com.prividex.mbsscodec.commands.IDeviceEntry#getDeviceEntryValue()
	 */
	@Override
	public byte[] getDeviceEntryValue() {
		return getDeviceEntry();
	}

	/** (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.IDeviceEntry#setDeviceEntryValue(byte[])
	 */
	@Override
	public void setDeviceEntryValue(byte[] value) {
		// Each field gets its own copy, so later changes to the input array do not affect this
		// entry.
		identificationNumber = Arrays.copyOfRange(value, IDNUM_START, IDNUM_END);
		mfgId = Arrays.copyOfRange(value, MFG_START, MFG_END);
		version = Arrays.copyOfRange(value, VERSION_START, VERSION_END);
		medium = Arrays.copyOfRange(value, MEDIUM_START, MEDIUM_END);
		// radioAddressDec is not set from the bytes here and keeps its previous value.
		radioAddress = Arrays.copyOfRange(value, RADIOADDR_START, RADIOADDR_END);
		radioDeviceType = Arrays.copyOfRange(value, RADIOTYPE_START, RADIOTYPE_END);
		options = Arrays.copyOfRange(value, OPTIONS_START, OPTIONS_END);
		maximalFrameNumber = Arrays.copyOfRange(value, FRAMES_START, FRAMES_END);
		applicationReset = Arrays.copyOfRange(value, APPRESET_START, APPRESET_END);
		dateOfLastSuccessfulReading = Arrays.copyOfRange(value, LASTSUCCESS_START, LASTSUCCESS_END);
		readingAttempt = Arrays.copyOfRange(value, ATTEMPT_START, ATTEMPT_END);
		reserved = Arrays.copyOfRange(value, RESERVED_START, RESERVED_END);
	}
}
