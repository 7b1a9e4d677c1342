/*
 * Writes or copies a license file directly when the target can be written, and otherwise reruns
 * this class elevated so its main does the same work. writeToLicenseFile and copyFileContent check
 * canWrite first and return 0 or -2 themselves. When the target cannot be written, they forward
 * their arguments through callMainWithArguments and return the child's exit code. main decodes
 * those arguments and reports the same 0 or -2 through System.exit.
 */
package com.prividex.platform.win;

import com.prividex.license.win.WinLicensePlatformDelegate;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElevatedLicenseWriter extends AdminExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(ElevatedLicenseWriter.class);
    /**
     * Passed as the first argument to tell main to copy rather than write.
     */
    public static final String COPY_CONTENT = "copyContent";

    public static void main(String... args) {
        WinLicensePlatformDelegate platformDelegate = new WinLicensePlatformDelegate();
        boolean success;
        // Copy mode expects the argument order copyFileContent sends: marker, destination, then
        // source.
        if (args[0] != null && args[0].equals(COPY_CONTENT)) {
            String destination = args[1];
            String source = args[2];
            success = platformDelegate.copyFileContent(destination, source, false);
        } else {
            // Write mode expects the argument order writeToLicenseFile sends: file name, then
            // content.
            String fileName = args[0];
            String fileContent = args[1];
            success = platformDelegate.writeLicenseFile(fileName, fileContent, false);
        }
        if (success) {
            System.exit(0);
        } else {
            System.exit(-2);
        }
    }

    @IgnoreJRERequirement
    public int writeToLicenseFile(String file, String license, String fullPath) {
        // Writability is checked on fullPath, while the delegate receives only file.
        if (canWrite(Paths.get(fullPath))) {
            final WinLicensePlatformDelegate platforDelegate = new WinLicensePlatformDelegate();
            if (platforDelegate.writeLicenseFile(file, license, false)) {
                return 0;
            } else {
                return -2;
            }
        } else {
            return callMainWithArguments(file, license);
        }
    }

    @IgnoreJRERequirement
    public int copyFileContent(String destinationFileName, String sourceFilePath, Path destinationFullPath) {
        if (canWrite(destinationFullPath)) {
            final WinLicensePlatformDelegate platformDelegate = new WinLicensePlatformDelegate();
            if (platformDelegate.copyFileContent(destinationFileName, sourceFilePath, false)) {
                return 0;
            } else {
                return -2;
            }
        } else {
            return callMainWithArguments(COPY_CONTENT, destinationFileName, sourceFilePath);
        }
    }

    @IgnoreJRERequirement
    private static boolean canWrite(Path destinationFullPath) {
        return (!Files.exists(destinationFullPath) &&
                Files.isWritable(destinationFullPath.getParent())) ||
                Files.isWritable(destinationFullPath);
    }
}
