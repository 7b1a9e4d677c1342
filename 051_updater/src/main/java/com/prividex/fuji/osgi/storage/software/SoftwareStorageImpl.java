package com.prividex.fuji.osgi.storage.software;

import com.prividex.fuji.osgi.storage.api.SoftwareStorageService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.osgi.service.component.annotations.Component;

/**
 * Keeps downloaded software installers in a temporary directory, one file per version.
 */
@Component(immediate = true, service = SoftwareStorageService.class)
public class SoftwareStorageImpl implements SoftwareStorageService {

    public static final String TEMPORARY_DIRECTORY_PREFIX = "software";

    private Path directory;

    private synchronized Path getPath(String version) throws IOException {
        if (null == directory) {
            directory = Files.createTempDirectory(TEMPORARY_DIRECTORY_PREFIX);
        }
        // the version names the file, so it must not leave the directory
        return directory.resolve("software-" + version.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    @Override
    public File getSoftwareFile(String version) {
        try {
            File file = getPath(version).toFile();
            file.setExecutable(true);
            return file;
        } catch (IOException e) {
            throw new IllegalStateException("No storage for software " + version, e);
        }
    }

    @Override
    public OutputStream getTemporaryStorageOutputStream(String version) throws IOException {
        return Files.newOutputStream(getPath(version));
    }

    @Override
    public long getTemporaryStorageSize(String version) {
        try {
            Path path = getPath(version);
            return Files.exists(path) ? Files.size(path) : 0L;
        } catch (IOException e) {
            return 0L;
        }
    }

    @Override
    public InputStream getTemporaryStorageInputStream(String version) throws IOException {
        return Files.newInputStream(getPath(version));
    }

    @Override
    public void deleteTemporaryStorage(String version) {
        try {
            Files.deleteIfExists(getPath(version));
        } catch (IOException e) {
            // nothing stored
        }
    }
}
