/*
 * Reads and writes the persisted special-liquids file by passing only its file name to the license
 * library's FileUtil. Activation first deletes a deprecated configuration. When the license
 * platform delegate is a Consumer, it then records two framework properties and registers
 * getDirectory as a directory supplier. Writes first go to a temporary file, which FileUtil then
 * copies, and reads load the whole file into memory.
 */
package com.prividex.fuji.osgi.storage.specialliquids;

import com.prividex.license.LicenseUtilPlatformDelegate;
import com.prividex.license.impl.FileUtil;
import com.prividex.license.impl.LicenseUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.osgi.framework.BundleContext;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true, service = SpecialLiquidsFileProvider.class)
public class SpecialLiquidsFileProvider {

    private static final Logger LOG = LoggerFactory.getLogger(SpecialLiquidsFileProvider.class);

    public static final String SPECIAL_LIQUIDS_STX = "special liquids.stx";
    public static final String USER_BASE_DIR = "prividex.superproc.user_base_dir";
    public static final String INSTALL_DIR = "prividex.superproc.install_dir";
    public static final String TEMPORARY_FILE_PREFIX = "specialLiquids";
    public static final String STX = ".stx";

    @Reference
    private ConfigurationAdmin configAdmin;

    private String userBaseDir;
    private String installDir;

    @Activate
    public void activate(BundleContext bundleContext) throws IOException {
        // Remove the deprecated configuration
        Configuration deprecatedConfiguration = configAdmin.getConfiguration(DEPRECATED_CONFIGURATION_PID, "?");
        // Configuration Admin returns an existing or new configuration for the PID, so this delete
        // runs on every activation.
        deprecatedConfiguration.delete();

        // Only a Consumer delegate receives a directory supplier; otherwise both directory fields
        // stay null.
        if (LicenseUtil.getPlatformDelegate() instanceof LicenseUtilPlatformDelegate.Consumer) {
            LOG.info("Set license directory name supplier ");
            // Read before registration so getDirectory can fall back to them.
            userBaseDir = bundleContext.getProperty(USER_BASE_DIR);
            installDir = bundleContext.getProperty(INSTALL_DIR);
            // Set callable that supplies file path
            ((LicenseUtilPlatformDelegate.Consumer) FileUtil.getPlatformDelegate()).set(this::getDirectory);
        }
    }

    public InputStream getSpecialLiquids() {
        // The whole file is held in memory, so closing the returned stream releases no file
        // handle.
        return new ByteArrayInputStream(FileUtil.readFile(SPECIAL_LIQUIDS_STX));
    }

    public void writeSpecialLiquids(InputStream inputStream) throws IOException {
        Path tempFile = Files.createTempFile(TEMPORARY_FILE_PREFIX, STX);
        // Removed when the JVM exits, not after the copy.
        tempFile.toFile().deleteOnExit();
        // REPLACE_EXISTING is needed because createTempFile already made the empty file, and
        // Files.copy would fail otherwise.
        Files.copy(inputStream, tempFile, StandardCopyOption.REPLACE_EXISTING);
        // A false result becomes an IOException, so saveNewDefinitions does not reload after a
        // failed write.
        if (!FileUtil.copyFile(SPECIAL_LIQUIDS_STX, tempFile.toString())) {
            throw new IOException("Failed to copy special liquids file");
        }
    }

    public boolean fileExists() {
        return FileUtil.fileExists(SPECIAL_LIQUIDS_STX);
    }

    private String getDirectory() {
        // Resource URL of this class, used only to tell whether it was loaded from a jar.
        String loc = SpecialLiquidsFileProvider.class.getResource(SpecialLiquidsFileProvider.class.getSimpleName() + ".class").toString();
        try {
            if (loc.startsWith("jar:")) {
                LOG.info("In jar file : " + loc);
                URI jarFile = SpecialLiquidsFileProvider.class.getProtectionDomain().getCodeSource().getLocation().toURI();
                // Two levels above the jar: for a jar at app/plugins/x.jar this returns app.
                return Paths.get(jarFile).getParent().getParent().toString();
            } else {
                LOG.info("Not in jar file: " + loc);
                // Outside a jar the install directory comes first, then the user base directory,
                // then the home directory.
                if (null != installDir) {
                    LOG.info("Returning: {}", installDir);
                    return installDir;
                }
                if (null != userBaseDir) {
                    LOG.info("Returning: {}", userBaseDir);
                    return userBaseDir;
                }
                LOG.info("Returning: {}", System.getProperty("user.home"));
                return System.getProperty("user.home");
            }

        } catch (URISyntaxException ex) {
            // A code-source location that is not a valid URI falls back to the home directory.
            return System.getProperty("user.home");
        }
    }
    /**
     * An instance field, set at construction, so it is ready when activate runs.
     */
    String DEPRECATED_CONFIGURATION_PID = "com.prividex.fuji.osgi.storage.specialliquids.SpecialLiquidConfiguration";

}
