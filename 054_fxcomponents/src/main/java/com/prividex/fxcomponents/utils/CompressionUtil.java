/*
 * Writes a list of files into one new zip archive. zipFiles opens the archive and passes each path
 * that is a regular file to zipFile. zipFile adds one entry and copies the file's bytes into it,
 * and zipFiles closes the archive once all paths are done.
 */
package com.prividex.fxcomponents.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CompressionUtil {

	private static final int BUFFER_SIZE = 1024;

	private CompressionUtil() {
	}

	/**
	 * Zip files
	 * @param zipFile Destination Zip file
	 * @param filesToCompress Files to add to the zip
	 * @throws IOException
	 */
	public static void zipFiles(File zipFile, List<Path> filesToCompress) throws IOException {

		ZipOutputStream zipOutputStream;
		// FileOutputStream creates the archive file or truncates an existing one.
		zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));

		for (Path fileToCompress : filesToCompress) {
			// Directories, missing paths and other non-regular files are skipped without notice;
			// an empty list yields an archive with no entries.
			if (Files.isRegularFile(fileToCompress)) {
				zipFile(zipOutputStream, fileToCompress);
			}
		}

		// Closing the stream finishes the last entry and writes the zip's central directory.
		zipOutputStream.close();
	}

	private static void zipFile(ZipOutputStream zipOutputStream, Path fileToCompress) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		// Entries are named by file name only, so folders are flattened. Two paths with the same
		// file name make a duplicate entry, which ZipOutputStream rejects with a ZipException.
		ZipEntry entry = new ZipEntry(fileToCompress.getFileName().toString());
		// putNextEntry also closes the previous entry, so no entry is closed explicitly here.
		zipOutputStream.putNextEntry(entry);

		FileInputStream in = null;

		try {
			in = new FileInputStream(fileToCompress.toString());
			int len;
			while ((len = in.read(buffer)) > 0) {
				zipOutputStream.write(buffer, 0, len);
			}

		} finally {
			// The input file is closed even when reading or writing throws.
			if (in != null) {
				in.close();
			}
		}
	}
}
