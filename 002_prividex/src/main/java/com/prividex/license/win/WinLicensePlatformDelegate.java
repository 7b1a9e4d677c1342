package com.prividex.license.win;

import com.google.common.io.BaseEncoding;
import com.prividex.license.LicenseUtilPlatformDelegate;
import com.prividex.platform.win.ElevatedLicenseWriter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;
import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.PlatformEnum;
import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.util.platform.windows.WmiUtil;

/**
 * Windows storage and hardware-id support for licenses. The consumer interface receives the
 * install directory used when running inside an OSGi bundle.
 */
public class WinLicensePlatformDelegate implements LicenseUtilPlatformDelegate,
		LicenseUtilPlatformDelegate.Consumer<LicenseUtilPlatformDelegate.Supplier<String>> {

	private static final Logger LOG = LoggerFactory.getLogger(WinLicensePlatformDelegate.class);
	/**
	 * A single writer is shared by all instances. getLicenseFileName sets its install directory as
	 * a side effect.
	 */
	private static final ElevatedLicenseWriter elevatedWriter = new ElevatedLicenseWriter();

	private Supplier<String> myStringSupplier = null;

	/**
	 * Writes a given license to default file
	 * 
	 * @param licenseString The license text to write
	 */
	@Override
	@IgnoreJRERequirement
	public boolean writeLicense(String licenseString) {
		return writeLicense(licenseString, "ToolsSupercom.lic");
	}

	@Override
	@IgnoreJRERequirement
	public boolean writeLicense(final String licenseString, final String licenseFileName) {
		return writeLicenseFile(licenseFileName, licenseString, true);
	}

	@Override
	@IgnoreJRERequirement
	public boolean copyFileContent(String destinationFileName, String sourceFilePath) {
		return copyFileContent(destinationFileName, sourceFilePath, true);
	}

	/**
	 * Copies the source file to the license location (using current elevation and
	 * the elevated writer if no write permission is available).
	 * 
	 * @param destinationFileName Name of the destination file in the license location.
	 * @param sourceFilePath      Path of the file to copy.
	 * @param elevate             Whether to fall back to the elevated writer.
	 */
	@IgnoreJRERequirement
	public boolean copyFileContent(final String destinationFileName, final String sourceFilePath, boolean elevate) {
		Path destinationFullPath = Paths.get(getLicenseFileName(destinationFileName));
		Path sourceFullPath = Paths.get(sourceFilePath);
		// A missing or unreadable source fails fast, before any attempt at elevation.
		if (!sourceFullPath.toFile().exists() || !Files.isReadable(sourceFullPath)) {
			return false;
		}
		if (canWrite(destinationFullPath)) {
			try {
				LOG.info("writing file {}", destinationFullPath);
				FileUtils.copyFile(sourceFullPath.toFile(), destinationFullPath.toFile());
				return true;
			} catch (IOException e) {
				LOG.error("Error while writing license file {}", destinationFullPath, e);
				return false;
			}
		} else if (elevate) {
			// The elevated writer signals success with a return of 0.
			return elevatedWriter.copyFileContent(destinationFileName, sourceFilePath, destinationFullPath) == 0;
		} else {
			LOG.error("Error while writing file {}, file is not writable", destinationFullPath);
			return false;
		}
	}

	/**
	 * Writes the license file (using current elevation and the elevated writer if
	 * no write permission is available).
	 * 
	 * @param licenseFileName Name of the license file to write the string to.
	 * @param licenseText     The license text to write
	 * @param elevate         Whether to fall back to the elevated writer.
	 */
	@IgnoreJRERequirement
	public boolean writeLicenseFile(final String licenseFileName, final String licenseText, boolean elevate) {
		String licenseTextFileOnDisk = getLicenseFileName(licenseFileName);
		if (canWrite(Paths.get(licenseTextFileOnDisk))) {
			try {
				LOG.info("writing file " + licenseTextFileOnDisk);
				FileUtils.writeStringToFile(new File(licenseTextFileOnDisk), licenseText, StandardCharsets.UTF_8);
				return true;
			} catch (IOException e) {
				LOG.error("Error while writing license file " + licenseTextFileOnDisk, e);
				return false;
			}
		} else if (elevate) {
			// The elevated writer gets both the bare name and the resolved path, so it writes to
			// the same location a direct write would have used.
			return elevatedWriter.writeToLicenseFile(licenseFileName, licenseText, getLicenseFileName(licenseFileName))
					== 0;
		} else {
			LOG.error("Error while writing license file " + licenseTextFileOnDisk + ", file is not writable");
			return false;
		}
	}

	@IgnoreJRERequirement
	private static boolean canWrite(Path destinationFullPath) {
		// A file that does not exist yet counts as writable when its parent directory is writable.
		// An existing file must itself be writable.
		return (!Files.exists(destinationFullPath) && Files.isWritable(destinationFullPath.getParent()))
				|| Files.isWritable(destinationFullPath);
	}

	/**
	 * Returns the complete path and name of the license file. When running from a
	 * jar it is located two levels above the jar, in an OSGi bundle in the
	 * supplied install directory, otherwise in the user's home directory.
	 * 
	 * @return the complete path and name of the license file
	 */
	@IgnoreJRERequirement
	String getLicenseFileName(final String licenseFileName) {
		// The location is chosen from the URL scheme of this class's own resource, such as "jar:"
		// or "bundle:".
		String loc = WinLicensePlatformDelegate.class
				.getResource(WinLicensePlatformDelegate.class.getSimpleName() + ".class").toString();
		try {
			if (loc.startsWith("jar:")) {
				LOG.info("In jar file : " + loc);
				URI jarFile = WinLicensePlatformDelegate.class.getProtectionDomain().getCodeSource().getLocation()
						.toURI();
				// The jar's parent's parent is used, so for .../app/lib/x.jar the file lands in
				// .../app.
				return Paths.get(jarFile).getParent().getParent().toString() + File.separator + licenseFileName;
			} else if (loc.startsWith("bundle:") && myStringSupplier != null) {
				LOG.info("In OSGi bundle : " + loc);
				// Updating the shared writer here keeps elevated writes aimed at the bundle
				// install directory. Any resolution in this mode therefore changes its state.
				elevatedWriter.setInstallDir(myStringSupplier.get());
				return myStringSupplier.get() + File.separator + licenseFileName;
			} else {
				LOG.info("Not in jar/bundle file : " + loc);
				return System.getProperty("user.home") + File.separator + licenseFileName;
			}
		} catch (URISyntaxException e) {
			// A malformed code-source URI falls back to the home directory instead of failing.
			return System.getProperty("user.home") + File.separator + licenseFileName;
		}
	}

	/**
	 * read the string of the stored license from the default license file
	 * 
	 * @return string of the stored license
	 */
	@Override
	@IgnoreJRERequirement
	public String readLicense() {
		return readLicense("ToolsSupercom.lic");
	}

	@Override
	@IgnoreJRERequirement
	public String readLicense(final String licenseFileName) {
		return readLicenseInternal(getLicenseFileName(licenseFileName));
	}

	@Override
	@IgnoreJRERequirement
	public boolean licenseFileExists(final String licenseFileName) {
		return new File(getLicenseFileName(licenseFileName)).exists();
	}

	@IgnoreJRERequirement
	public String readLicenseInternal(String licenseTextFileOnDisk) {
		// Returns null when the file is unreadable or reading fails. Both cases are only logged.
		String licenseTextString = null;
		if (Files.isReadable(Paths.get(licenseTextFileOnDisk))) {
			try {
				LOG.info("reading file " + licenseTextFileOnDisk);
				licenseTextString = FileUtils.readFileToString(new File(licenseTextFileOnDisk), StandardCharsets.UTF_8);
			} catch (IOException e) {
				LOG.error("Error while reading license file " + licenseTextFileOnDisk, e);
			}
		} else {
			LOG.error("Error while reading license file " + licenseTextFileOnDisk + ", file is not readable");
		}
		return licenseTextString;

	}

	/**
	 * Deleting the default license file is not supported; returns the message key
	 * for a failed deletion.
	 */
	@Override
	@IgnoreJRERequirement
	public String deleteLicense() {
		return deleteLicense("ToolsSupercom.lic");
	}

	private String getCpuId() {
		// The processor ID is read through WMI, which exists on Windows only; elsewhere it is
		// null.
		if (SystemInfo.getCurrentPlatformEnum() != PlatformEnum.WINDOWS) {
			return null;
		}
		return WmiUtil.selectStringFrom(null, "Win32_Processor", "ProcessorID", null);
	}

	@Override
	@IgnoreJRERequirement
	public String getHardwareID() {
		SystemInfo si = new SystemInfo();
		HardwareAbstractionLayer hal = si.getHardware();
		String csSno = hal.getComputerSystem().getSerialNumber();
		String bbSno = hal.getComputerSystem().getBaseboard().getSerialNumber();
		String cpuId = getCpuId();
		String hwId = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// The three identifiers are joined with "-". A value that the libraries return as null
			// is joined as the text "null", so the id stays stable as long as the values do.
			byte[] hash = digest.digest((csSno + "-" + bbSno + "-" + cpuId).getBytes(StandardCharsets.UTF_8));
			// SHA-256 gives 32 bytes, which is 52 base32 characters padded to 56 with "=".
			// Stripping the padding yields a 52-character id.
			hwId = BaseEncoding.base32().encode(hash).replaceFirst("=*$", "");
		} catch (NoSuchAlgorithmException e) {
			LOG.error("Failed to hash hardware id", e);
			// The process is ended here instead of returning a null id.
			System.exit(10);
		}
		LOG.info(String.format(
				"Serial number: %1$s\nBaseboard serial number:  %2$s\nCpu identifier: %3$s\nHardware Id: %4$s", csSno,
				bbSno, cpuId, hwId));
		return hwId;
	}

	@Override
	@IgnoreJRERequirement
	public String deleteLicense(String licenseFileName) {
		// No file is deleted. The message key for a failed deletion is always returned.
		return "com.prividex.license.MsgDeleteFailed";
	}

	@Override
	public void set(Supplier<String> supplier) {
		// Must be set before a bundle-based path can resolve to the install directory.
		myStringSupplier = supplier;
	}

}
