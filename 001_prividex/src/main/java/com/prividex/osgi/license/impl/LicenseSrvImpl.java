/*
 * Keeps product definitions and their licenses, keyed by product id, as an OSGi component, and
 * also works out license versions, a hardware id and the license directory. Definitions arrive
 * through setProductDefinition and are only stored until activate runs. activate reads the
 * directory properties, offers this object as the directory supplier to LicenseUtil's platform
 * delegate, and registers each stored definition. After that, new definitions are registered at
 * once. Licenses come from LicenseUtil.getLicense and are cached in the licenses map, which
 * registerNewProduct, refreshLicense and getLicense share.
 */
package com.prividex.osgi.license.impl;

import com.google.common.io.BaseEncoding;
import com.license4j.License;
import com.prividex.fuji.osgi.license.api.LicenseService;
import com.prividex.fuji.osgi.license.api.SonProductDefinition;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.ISonEdition;
import com.prividex.license.ISonProduct;
import com.prividex.license.ISonProductRelease;
import com.prividex.license.LicenseUtilPlatformDelegate;
import com.prividex.license.SonFeature;
import com.prividex.license.SonLicense;
import com.prividex.license.SonProductFeature;
import com.prividex.license.impl.LicenseUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.util.platform.windows.WmiUtil;

/**
 *
 * The license service implementation class
 *
 *
 */
@Component
public class LicenseSrvImpl implements LicenseService, LicenseUtilPlatformDelegate.Supplier<String>
{
	/**
	 * Subdirectory appended to the user base directory when no install directory is set and the
	 * class is not loaded from a jar.
	 */
	private static final String LICENSES_DIR_NAME= "licenses";

	private static final Logger LOG = LoggerFactory.getLogger(LicenseSrvImpl.class);

	/**
	 * Set in activate from bundle properties, and null when the property is absent;
	 * getLicenseFilePathName checks this one first.
	 */
	private String licenseDirName;
	private String userBaseDirName;

	/**
	 * Definitions keyed by product id; a second definition with the same id replaces the first.
	 */
	private Map<String, SonProductDefinition> products= new HashMap<>();
	/**
	 * License cache keyed by product id; registerNewProduct and refreshLicense write it,
	 * getLicense reads it.
	 */
	private Map<String, SonLicense> licenses= new HashMap<>();

	@Reference(cardinality= ReferenceCardinality.MANDATORY, policy= ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality= ReferenceCardinality.MANDATORY, policy= ReferencePolicy.STATIC)
	private IStatusService statusService;

	/**
	 * Returns the map's live values view, so later binds and unbinds show through it.
	 */
	@Override
	public Collection<SonProductDefinition> getRegisteredProductDefinitions()
	{
		return products.values();
	}

	/**
	 * Called once per bound definition service; before activation it only stores, because activate
	 * registers everything stored so far.
	 */
	@Reference(cardinality= ReferenceCardinality.MULTIPLE, policy= ReferencePolicy.DYNAMIC)
	public void setProductDefinition(final SonProductDefinition prod, Map<String, ?> props)
	{
		LOG.debug("Got product definition for " + prod.getProduct().getProductName());
		products.put(prod.getProduct().getProductId(), prod);
		if (activated)
			registerNewProduct(prod);
	}

	/**
	 * Wraps the definition in a release whose version and edition are null and whose product,
	 * trial key and default license come from the definition. It resolves that release, caches the
	 * result and passes it back to the definition.
	 */
	protected void registerNewProduct(final SonProductDefinition prod)
	{
		LOG.debug("Register product definition for " + prod.getProduct().getProductName());
		SonLicense lic= getLicenseInternal(new ISonProductRelease()
		{
			private SonProductDefinition pDef;

			// Returns this so the anonymous object, which cannot take constructor arguments, can
			// be filled in inside the call expression.
			ISonProductRelease setProductDefinition(SonProductDefinition p)
			{
				this.pDef= p;
				return this;
			}

			public boolean hasTrialKey()
			{
				return pDef.getTrialKey() != null;
			}

			@Override
			public String getVersion()
			{
				return null;
			}

			public String getTrialKey()
			{
				return pDef.getTrialKey();
			}

			@Override
			public ISonProduct getProduct()
			{
				return pDef.getProduct();
			}

			public ISonEdition getEdition()
			{
				return null;
			}

			public String getDefaultLicense()
			{
				return pDef.getDefaultLicense();
			}
		}.setProductDefinition(prod));
		LOG.debug("Register license {} for product {} ", lic, prod.getProduct().getProductId());
		licenses.put(prod.getProduct().getProductId(), lic);
		prod.registerLicense(lic);
	}

	/**
	 * Unbind counterpart of setProductDefinition by the Declarative Services naming convention;
	 * drops both the cached license and the definition for that product id.
	 */
	public void unsetProductDefinition(SonProductDefinition prod)
	{
		licenses.remove(prod.getProduct().getProductId());
		products.remove(prod.getProduct().getProductId());
	}

	/**
	 * Always resolves again and overwrites the cached entry.
	 */
	@Override
	public SonLicense refreshLicense(ISonProductRelease release)
	{
		SonLicense lic= getLicenseInternal(release);
		licenses.put(release.getProduct().getProductId(), lic);
		return lic;
	}

	/**
	 * On a cache miss it resolves without storing, so misses resolve again until registration or
	 * refreshLicense fills the entry.
	 */
	public SonLicense getLicense(ISonProductRelease release)
	{
		SonLicense lic= licenses.get(release.getProduct().getProductId());
		if (lic == null)
			lic= getLicenseInternal(release);
		LOG.debug("Return license {} for product {} ", lic, release.getProduct().getProductId());
		return lic;
	}

	public SonLicense getLicenseInternal(ISonProductRelease release)
	{
		LOG.debug("Looking license for {}", release.getProduct().getProductId());
		return LicenseUtil.getLicense(release);
	}

	/**
	 * Wraps the license4j license in License4jAdapter and defers to the SonLicense overload.
	 */
	public static String selectVersion(ISonProductRelease release, License keyLic)
	{
		return selectVersion(release, new License4jAdapter(keyLic));
	}

	/**
	 * Returns the license version when the release version lies between VALID_FROM and the license
	 * version, otherwise the release version. Example: license "2.1" with no VALID_FROM gives
	 * 200019999 and a lower bound of 0; release "2.1.5" gives 200010005, so "2.1" is returned;
	 * release "3.0" gives 300000000, so "3.0" is returned.
	 */
	public static String selectVersion(ISonProductRelease release, SonLicense lic)
	{
		LOG.debug("Release Version : {} ", release.getVersion());

		if (lic.getProductVersion() == null)
		{
			LOG.debug("No license version available");
			return release.getVersion();
		}
		LOG.debug("License Version : " + lic.getProductVersion());

		// The upper form fills missing parts with 9999, so "2.1" covers every 2.1.x patch below
		// 10000.
		long licenseVersion= versionStr2Long(lic.getProductVersion(), true);

		SonProductFeature validFromFeature= lic.getFeature(SonFeature.VALID_FROM);
		String validFromStr= null;
		if (validFromFeature != null)
		{
			// The cast requires the VALID_FROM value to be a String, otherwise it throws
			// ClassCastException.
			validFromStr= (String) validFromFeature.getValue();
		}
		// A missing feature leaves null, which converts to 0, so there is no lower bound.
		long validFrom= versionStr2Long(validFromStr, false);

		LOG.debug("Compare : " + validFrom + " <= " + versionStr2Long(release.getVersion(), false) + " <= " + licenseVersion);

		if ((versionStr2Long(release.getVersion(), false) >= validFrom) && (versionStr2Long(release.getVersion(), false) <= licenseVersion))
		{
			LOG.debug("Return lic : " + lic.getProductVersion());
			return lic.getProductVersion();
		}
		else
		{
			LOG.debug("Return rel : " + release.getVersion());
			return release.getVersion();
		}
	}

	/**
	 * Weight per version part; parts of 10000 or more would overlap the next part and break the
	 * ordering.
	 */
	private static final int VERSIONMULTIPLIER= 10000;

	/**
	 * Reads up to three parts separated by dots or commas and takes the first digit run of each.
	 * Parts that are missing or have no digits become 0, or 9999 when upper is set. Null gives 0
	 * whatever upper is. Example: "1,2b" becomes "1.2b", then parts 1, 2, 0, which gives
	 * 100020000.
	 */
	private static long versionStr2Long(String aVersionStr, boolean upper)
	{
		Pattern p= Pattern.compile("\\d+");

		int vnum[]= new int[3];

		if (aVersionStr == null)
			return 0;

		String versionStr= aVersionStr.replace(",", ".");

		String[] numbers= versionStr.split("\\.");
		for (int i= 0; i < 3; i++)
		{
			vnum[i]= (upper) ? 9999 : 0;
			if (i < numbers.length)
			{
				Matcher m= p.matcher(numbers[i]);
				if (m.find())
					vnum[i]= Integer.parseInt(m.group());
			}
		}
		LOG.debug("Input : " + versionStr + " Output : " + vnum[0] + "." + vnum[1] + "." + vnum[2] + ", Long :"
				+ ((long) VERSIONMULTIPLIER * VERSIONMULTIPLIER * vnum[0] + (long) VERSIONMULTIPLIER * vnum[1] + vnum[2]));
		return (long) VERSIONMULTIPLIER * VERSIONMULTIPLIER * vnum[0] + (long) VERSIONMULTIPLIER * vnum[1] + vnum[2];
	}

	private String getCpuId()
	{
		// Windows WMI query for the processor id of Win32_Processor.
		return WmiUtil.selectStringFrom(null, "Win32_Processor", "ProcessorID", null);
	}

	/**
	 * Joins the system serial, baseboard serial and CPU id with "-" (a null part becomes the text
	 * "null"), hashes them with SHA-256 and base32-encodes the result. The 32-byte digest encodes
	 * to 56 characters, and stripping the four '=' padding characters leaves 52.
	 */
	public String getHardwareID()
	{

		SystemInfo si= new SystemInfo();

		HardwareAbstractionLayer hal= si.getHardware();
		String csSno= hal.getComputerSystem().getSerialNumber();
		String bbSno= hal.getComputerSystem().getBaseboard().getSerialNumber();
		String cpuId= getCpuId();

		String hwId= null;

		try
		{
			MessageDigest digest= MessageDigest.getInstance("SHA-256");
			byte[] hash= digest.digest((csSno + "-" + bbSno + "-" + cpuId).getBytes(StandardCharsets.UTF_8));
			hwId= BaseEncoding.base32().encode(hash).replaceFirst("=*$", "");

		} catch (NoSuchAlgorithmException e)
		{
			LOG.error("Failed to hash hardware id", e);
			// SHA-256 is a required MessageDigest algorithm on every Java platform; if it were
			// missing, the process would end with status 10.
			System.exit(10);
		}

		LOG.info(String.format(
				"Serial number: %1$s\nBaseboard serial number:  %2$s\nCpu identifier: %3$s\nHardware Id: %4$s", csSno, bbSno, cpuId, hwId));
		return hwId;
	}

	/**
	 * Stays false until the registration loop in activate has finished, so binds arriving earlier
	 * are not registered twice.
	 */
	private boolean activated= false;

	@Activate
	public void activate(ComponentContext context)
	{
		licenseDirName= context.getBundleContext().getProperty("prividex.superproc.install_dir");
		userBaseDirName= context.getBundleContext().getProperty("prividex.superproc.user_base_dir");

		LOG.info("Activation,  licenseDirName : " + licenseDirName + ", userBaseDirName : " + userBaseDirName);

		// Only a delegate that accepts a supplier receives this object; it later calls get() to
		// learn the license directory.
		if (LicenseUtil.getPlatformDelegate() instanceof LicenseUtilPlatformDelegate.Consumer)
		{
			LOG.info("Set license directory name supplier ");
			((LicenseUtilPlatformDelegate.Consumer) LicenseUtil.getPlatformDelegate()).set(this);
		}

		for (SonProductDefinition p : products.values())
		{
			registerNewProduct(p);
		}
		activated= true;
	}

	/**
	 * Outside a jar it uses the install directory, then the user base directory plus "licenses",
	 * then the user home. Inside a jar it uses the jar's grandparent directory, e.g.
	 * /opt/app/plugins/x.jar gives /opt/app. A URISyntaxException falls back to the user home.
	 */
	private String getLicenseFilePathName()
	{
		String loc= LicenseSrvImpl.class.getResource(LicenseSrvImpl.class.getSimpleName() + ".class").toString();
		try
		{
			if (!loc.startsWith("jar:"))
			{
				LOG.info("Not in jar file : " + loc);
				if (licenseDirName != null)
				{
					LOG.info("Returning : " + licenseDirName);
					return licenseDirName;
				}
				else if (userBaseDirName != null)
				{
					LOG.info("Returning : " + userBaseDirName + File.separator + LICENSES_DIR_NAME);
					return userBaseDirName + File.separator + LICENSES_DIR_NAME;
				}
				else
				{
					LOG.info("Returning : " + System.getProperty("user.home"));
					return System.getProperty("user.home");
				}
			}

			LOG.info("In jar file : " + loc);
			URI jarFile= LicenseSrvImpl.class.getProtectionDomain().getCodeSource().getLocation().toURI();

			return Paths.get(jarFile).getParent().getParent().toString();
		} catch (URISyntaxException e)
		{
			return System.getProperty("user.home");
		}
	}

	/**
	 * Resolves name inside the license directory and returns its UTF-8 text. It returns null when
	 * the file is missing, unreadable or fails to read, and in each of these cases it logs and
	 * sets a status warning.
	 */
	private String readLicenseFile(String name)
	{
		String licenseTextFileOnDisk= getLicenseFilePathName() + File.separator + name;
		String licenseTextString= null;

		if (Files.exists(Paths.get(licenseTextFileOnDisk)))
		{
			if (Files.isReadable(Paths.get(licenseTextFileOnDisk)))
			{
				try
				{
					LOG.info("reading file " + licenseTextFileOnDisk);
					licenseTextString= FileUtils.readFileToString(new File(licenseTextFileOnDisk), StandardCharsets.UTF_8);
				} catch (IOException e)
				{
					LOG.error("Error while reading license file " + licenseTextFileOnDisk, e);
					statusService.setWarning("Exception while reading license file " + licenseTextFileOnDisk + ", " + e);
				}

			}
			else
			{
				LOG.error("Error while reading license file " + licenseTextFileOnDisk + ", file is not readable");
				statusService.setWarning("Error while reading license file " + licenseTextFileOnDisk + ", file is not readable");
			}
		}
		else
		{
			LOG.error("License file " + licenseTextFileOnDisk + " does not exist");
			statusService.setWarning("No license file found (" + licenseTextFileOnDisk + ")");
		}
		return licenseTextString;
	}

	/**
	 * Supplier callback for LicenseUtil's delegate; it works out the directory again on each call.
	 */
	@Override
	public String get()
	{
		return getLicenseFilePathName();
	}

}
