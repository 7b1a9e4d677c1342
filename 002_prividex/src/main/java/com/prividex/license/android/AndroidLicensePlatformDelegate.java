package com.prividex.license.android;

import android.content.Context;
import android.provider.Settings;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.prividex.license.LicenseUtilPlatformDelegate;

import java.io.File;
import java.io.IOException;

/**
 * Android implementation of the license platform delegate.
 */
public class AndroidLicensePlatformDelegate implements LicenseUtilPlatformDelegate,
		LicenseUtilPlatformDelegate.Consumer<LicenseUtilPlatformDelegate.Supplier<Context>> {

	/**
	 * Android context, used to read the hardware ID.
	 */
	private Context context;
	
	// *****************************************************/
	// Public methods
	// *****************************************************/

	@Override
	public void set(Supplier<Context> object) {
		// The supplier is read once here, so getHardwareID uses this context until set is called
		// again.
		context = object.get();
	}

	@Override
	public boolean writeLicense(String licenseContent) {
		return this.writeLicense(licenseContent, PRIVIDEX_LICENSE_FILE);
	}

	@Override
	public boolean writeLicense(String licenseContent, String fileName) {
		boolean success = true;
		try {
			final File file = this.getFile(fileName);
			// Overwrites any existing file completely and writes the content as UTF-8, the same
			// charset readLicense decodes with.
			Files.write(licenseContent, file, Charsets.UTF_8);
		} catch (Exception e) {
			// Return fail.
			e.printStackTrace();
			// Any exception, including a runtime one from building the path, is reported only as a
			// false result.
			success = false;
		}

		return success;
	}

	/**
	 * Copy the content of a file.
	 * @param target The filename of the new copy.
	 * @param source The file to be copied.
	 * @return True if this operation succeed, false otherwise.
	 */
    @Override
    public boolean copyFileContent (String target , String source ) {
        try {
            // The source is taken as given, but the target is resolved under licensePath.
            Files.copy(new File(source) , this.getFile(target));
            return true;
        } catch (IOException ex ) {
            ex.printStackTrace ();
            return false;
        }
    }

	@Override
	public String readLicense() {
		return this.readLicense(PRIVIDEX_LICENSE_FILE);
	}

	@Override
	public String readLicense(String fileName) {
		try {
			final File file = this.getFile(fileName);
			// Reads the whole file into memory as one string.
			return Files.toString(file, Charsets.UTF_8);
		} catch (Exception e) {
			// Return fail.
			e.printStackTrace();
		}
		
		// Null means the file was missing or unreadable; callers cannot tell these two cases
		// apart.
		return null;
	}

	@Override
	public boolean licenseFileExists(String fileName) {
		return this.getFile(fileName).exists();
	}

	@Override
	public String deleteLicense() {
		return this.deleteLicense(PRIVIDEX_LICENSE_FILE);
	}

	@Override
	public String deleteLicense(String licenseFileName) {
		// Deletion is not implemented on Android.
		return null;
	}

	@Override
	public String getHardwareID() {
		// Requires set to have been called first; otherwise context is null and this throws a
		// NullPointerException.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void setLicensePath(String licensePath) {
		this.licensePath = licensePath;
	}
	
	// *****************************************************/
	// Private constants
	// *****************************************************/
	
	private static final String PRIVIDEX_LICENSE_FILE = "ToolsSupercom.lic";
	
	// *****************************************************/
	// Private members
	// *****************************************************/

	private String licensePath;
	
	// *****************************************************/
	// Private methods
	// *****************************************************/
	
	private File getFile(String filename) {
		// The path is joined with a forward slash, so licensePath must be set before any file
		// operation and must not end with a separator.
		final File file = new File(licensePath + "/" + filename);
		return file;
	}
}
