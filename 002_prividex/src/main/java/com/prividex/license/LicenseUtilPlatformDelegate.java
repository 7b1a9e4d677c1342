/*
 * Hides the per-platform storage of licence files and the machine's hardware id behind one
 * interface, so the licence code does not depend on an operating system. Write, read and delete
 * each come in a default-file variant and a named-file variant. Writes and copies report success
 * as a boolean, reads answer null when nothing could be read, and deletes answer a message key.
 */
package com.prividex.license;

/**
 * Platform specific storage of license files and the machine's hardware id.
 */
public interface LicenseUtilPlatformDelegate {

	/**
	 * Writes the license to the default license file.
	 */
	boolean writeLicense(String licenseString);

	/**
	 * Same as the default-file write, but to the named file, for products whose licence is stored
	 * under their own file name.
	 */
	boolean writeLicense(String licenseString, String licenseFileName);

	/**
	 * Copies the file at sourceFilePath into the license location, as destinationFileName.
	 */
	boolean copyFileContent(String destinationFileName, String sourceFilePath);

	/**
	 * @return the text of the default license file, or null.
	 */
	String readLicense();

	/**
	 * @return the text of the license file, or null when it is missing or unreadable.
	 */
	String readLicense(String licenseFileName);

	boolean licenseFileExists(String licenseFileName);

	/**
	 * The default-file counterpart of deleteLicense(String), returning a message key in the same
	 * way.
	 */
	String deleteLicense();

	/**
	 * @return a message key telling the outcome, or null.
	 */
	String deleteLicense(String licenseFileName);

	String getHardwareID();

	/**
	 * Implemented by a delegate that takes a supplier of a value from its host, e.g. of the license
	 * directory.
	 */
	interface Consumer<T extends Supplier<?>> {
		/**
		 * Receives the supplier that the delegate reads from later, so the value is fetched only
		 * when the delegate needs it, not when it is set.
		 */
		void set(T value);
	}

	/**
	 * Hands a value to a Consumer delegate when it needs it.
	 */
	interface Supplier<T> {
		T get();
	}
}
