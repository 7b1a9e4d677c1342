package com.prividex.license.impl;

import com.prividex.license.LicenseUtilPlatformDelegate;
import com.prividex.license.win.WinLicensePlatformDelegate;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File utilities to deal with local file system.
 */
public class FileUtil {
	/** Log. */
	private static final Logger LOG = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Files open charset.
     */
    public final static Charset FILES_CHARSET = Charset.forName("UTF-8");
	
	// *****************************************************/
	// Static initialization
	// *****************************************************/

	static {
		// The delegate is chosen once, when the class loads, and cannot be changed afterwards.
		try {
			// Assume that we are on Android if the Android Activity class exists.
			Class.forName("android.app.Activity");
			// Built for Android only, so loaded by name.
			platformDelegate = (LicenseUtilPlatformDelegate) Class.forName("com.prividex.license.android.AndroidLicensePlatformDelegate").getDeclaredConstructor().newInstance();
		} catch(ReflectiveOperationException notAndroid) {
			platformDelegate = new WinLicensePlatformDelegate();
		}
	}
	
	// *****************************************************/
	// Public methods
	// *****************************************************/

	/**
	 * @return The license delegate instance.
	 */
	public static LicenseUtilPlatformDelegate getPlatformDelegate() {
		return platformDelegate;
	}

	
	/**
	 * Copies a file into the license path.
	 *
	 * @param destinationFileName Name of the new copy.
	 * @param sourceFilePath Path of the file to copy.
	 * @return If the file was copied.
	 */
	public static boolean copyFile(String destinationFileName, String sourceFilePath) {
		LOG.info("Calling platform write");
		// Only the destination is checked; a null source is passed straight to the delegate.
		if (null == destinationFileName) {
			throw new IllegalArgumentException("fileName cannot be null to write a file");
		}
		return platformDelegate.copyFileContent(destinationFileName, sourceFilePath);
	}

	/**
	 * Reads a file in the path specified.
	 *
	 * @param fileName File name.
	 * @return bytes of file, empty if it could not be read.
	 */
	public static byte[] readFile(String fileName) {
		String s = platformDelegate.readLicense(fileName);

		if (s == null) {
			// A missing file, an unreadable file and an empty file all produce an empty array
			// here.
			return new byte[0];
		}

		// The delegate has already decoded the file as text, so this re-encodes it as UTF-8. Bytes
		// that were not valid UTF-8 will not come back unchanged.
		return s.getBytes(FILES_CHARSET);
	}

	/**
	 * Deletes a file in the path specified.
	 *
	 * @param fileName File name.
	 * @return The platform delegate's result.
	 */
	public static String deleteFile(String fileName) {
		// On Android this always returns null and deletes nothing.
		return platformDelegate.deleteLicense(fileName);
	}
	
	/**
	 * Check whether a file exist.
	 * @param fileName Name of the file to be checked.
	 * @return True if it exists, false otherwise.
	 */
	public static boolean fileExists(String fileName) {
		return platformDelegate.licenseFileExists(fileName);
	}
	
	// *****************************************************/
	// Private Static members
	// *****************************************************/

	/** The current platform delegate. */
	private static LicenseUtilPlatformDelegate platformDelegate;

}
