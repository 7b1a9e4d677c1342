/*
 * Helpers that gather and package feedback data: a PNG-style screenshot of a scene, a list of log
 * and settings files, and a zip of those files. The three async methods wrap a `Callable` in a
 * `FutureTask`, queue it on the JavaFX thread with `Platform.runLater`, and return the task as a
 * `Future`. A caller's `get()` therefore blocks until the FX thread reaches it; calling `get()`
 * from the FX thread itself would wait on work queued behind it. `writeZipFile` can also be called
 * directly, and it walks directories recursively through `addDirToZipArchive`.
 */
package com.prividex.fxcomponents.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FeedbackUtils {
	private static final Logger LOG = LoggerFactory.getLogger(FeedbackUtils.class);
	
	public static Future<File> takeScreenshotAsync(final Scene scene, final String format) {

		// obtain screenshot from fx thread
		FutureTask<File> future = new FutureTask<File>(new FeedbackUtils.ScreenshotCallable(scene, format));
		Platform.runLater(future);

		return future;
	}
	
	public static Future<List<File>> takeSupportFilesAsync(final File myBaseDir) {

		// obtain support files on the fx thread
		FutureTask<List<File>> future = new FutureTask<List<File>>(new FeedbackUtils.SupportFilesCallable(myBaseDir));
		Platform.runLater(future);

		return future;
	}
	
	public static Future<File> takeSupportZipFileAsync(final List<File> files, final File supportSrc) {

		// zip the support files on the fx thread
		FutureTask<File> future = new FutureTask<File>(new FeedbackUtils.ZipCallable(files, supportSrc));
		Platform.runLater(future);

		return future;
	}
	
	/**
	 * Creates `supportSrc` if needed and writes or overwrites "UserFeedback.zip" there. Each
	 * listed file or directory is added by a recursive walk. I/O failures are printed and not
	 * rethrown, so the caller receives the zip `File` even when writing stopped partway.
	 */
	public static File writeZipFile(List<File> filesToBeZipped, File supportSrc) {
		LOG.info("Zipping files");
		
		try {
			Files.createDirectories(supportSrc.toPath());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        File zip = new File(supportSrc, "UserFeedback.zip");
        FileOutputStream fos = null;
        ZipOutputStream zos = null;

        try {
            fos = new FileOutputStream(zip.getAbsolutePath());
            zos = new ZipOutputStream(fos);

            // The first exception ends the loop, so entries after a failing file are not written,
            // but the streams are still closed below.
            for (File file : filesToBeZipped) {
                addDirToZipArchive(zos, file, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // `zos` is non-null only if `fos` was opened as well, so flushing and closing `fos`
            // here cannot hit a null.
            if (zos != null) {
                zos.flush();
                fos.flush();
                zos.close();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return zip;
	}
	
	/**
	 * Entry names carry the path relative to the top-level item. A top-level file "app.log"
	 * becomes entry "app.log"; a top-level directory "settings" holding "ui.xml" gives parent
	 * "settings" and entry "settings/ui.xml". Directories get no entry of their own, so an empty
	 * directory leaves nothing in the archive. Missing files and nulls are skipped silently.
	 */
	private static void addDirToZipArchive(ZipOutputStream zos, File fileToZip, String parrentDirectoryName) throws Exception {
        if (fileToZip == null || !fileToZip.exists()) {
            return;
        }

        String zipEntryName = fileToZip.getName();
        if (parrentDirectoryName!=null && !parrentDirectoryName.isEmpty()) {
            zipEntryName = parrentDirectoryName + "/" + fileToZip.getName();
        }

        if (fileToZip.isDirectory()) {
            for (File file : fileToZip.listFiles()) {
                addDirToZipArchive(zos, file, zipEntryName);
            }
        } else {
        	LOG.info("Adding file " + zipEntryName);
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(fileToZip);
            zos.putNextEntry(new ZipEntry(zipEntryName));
            int length;
            // Copies in 1024-byte chunks until `read` returns -1 at end of file.
            while ((length = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, length);
            }
            zos.closeEntry();
            fis.close();
        }
    }
	
	/**
	 * Must run on the FX thread because `Scene.snapshot` requires it, which is why
	 * `takeScreenshotAsync` queues it with `runLater`.
	 */
	private static class ScreenshotCallable implements Callable<File> {

		private Scene scene;
		private String format;

		public ScreenshotCallable(Scene scene, String format) {
			this.scene = scene;
			this.format = format;
		}

		@Override
		public final File call() throws Exception {
			
			LOG.info("Trying to capture screenshot of primary stage.");
			// take snapshot
			final WritableImage screenshot = scene.snapshot(null);

			// and write to temporary file
			final File screenshotFile = File.createTempFile("Snapshot", "." + format);
			ImageIO.write(SwingFXUtils.fromFXImage(screenshot, null), format, screenshotFile);
			LOG.info("Saved screenshot: " + screenshotFile);

			return screenshotFile;
		}
	}
	
	/**
	 * Lists log and settings files from direct subfolders of the base directory, which are named
	 * exactly "logs" and "settings".
	 */
	private static class SupportFilesCallable implements Callable<List<File>> {

		private static final int NUMBER_OF_LOG_FILES = 6;
		private File myBaseDir;

		public SupportFilesCallable(File baseDir) {
			myBaseDir = baseDir;
		}

		@Override
		public final List<File> call() throws Exception {
			LOG.info("Trying get the technical data zip file");
			// get list of support files/directories
			return getTechnicalData(myBaseDir);
		}

		private List<File> getTechnicalData(File baseDir) {
			
			LOG.info("Retreiving technical data from {} (includes logs and settings...)", baseDir != null ? baseDir.getAbsolutePath() : "null");

			File logsSrc = new File(baseDir, "logs");
			File settingsSrc = new File(baseDir, "settings");

			List<File> technicalData = new ArrayList<File>();

			try {
				// A null `baseDir`, or one that is not a readable directory, makes `listFiles()`
				// return null or throw; the catch below then returns whatever list has been built,
				// which may be empty.
				for (File file : baseDir.listFiles()) {
					// up to <NUMBER_OF_LOG_FILES> log files in sorted order
					if (file.isDirectory() && file.getName().equals(logsSrc.getName())) {                	
						int logsCounter = 0;
						File[] logs = file.listFiles();
						// Sorting by `File.compareTo` orders by path name, so the kept files are
						// the first six alphabetically. For eight logs "a.log" to "h.log", "a.log"
						// through "f.log" are kept and "g.log" and "h.log" are passed over.
						Arrays.sort(logs, (f1, f2) -> {
							return f1.compareTo(f2);
						});
						for (File log : logs) {
							if (logsCounter < NUMBER_OF_LOG_FILES) {
								technicalData.add(log);
								logsCounter++;
							}
						}
					}
					if (file.isDirectory() && file.getName().equals(settingsSrc.getName())) {                	
						// Every entry is included with no limit, and subfolders are later zipped
						// recursively.
						for (File settings : file.listFiles()) {
							technicalData.add(settings);
						}
					}

				} 
			} catch (Exception e) {
				LOG.info("Failed to get the technical data", e);
			}

			return technicalData;
		}
	}
	
	/**
	 * Zips on the FX thread through `writeZipFile`, so the archive is written between other UI
	 * events.
	 */
	private static class ZipCallable implements Callable<File> {

		private List<File> filesToBeZipped;
		private File supportSrc;

		public ZipCallable(List<File> filesToBeZipped, File supportSrc) {
			this.filesToBeZipped = filesToBeZipped;
			this.supportSrc = supportSrc;
		}

		@Override
		public final File call() throws Exception {
			LOG.info("Trying get the technical data zip file");
			// zip the support files/directories
			return FeedbackUtils.writeZipFile(filesToBeZipped, supportSrc);
		}

	}
}
