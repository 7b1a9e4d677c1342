/*
 * Checks both ways of rendering. The command line program reads and writes files in a fixed
 * folder, and the service writes into a buffered stream that is still open. The first test creates
 * only the part of that folder that is missing and removes it again afterwards.
 */
package com.prividex.fop.tryout;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fop.api.FopService;
import com.prividex.osgi.export.fop.api.FopPdfService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

	/** Main reads D:/tmp/fop/readme.fo and fop.xconf and writes D:/tmp/fop/myfile.pdf. */
	@Test
	void rendersTheFoFileToPdf() throws Exception {
		File dir = new File("D:/tmp/fop");
		File top = null; // the highest folder this test creates, removed afterwards
		// Climbs from the target folder while folders are missing, so top ends at the highest
		// missing one; it stays null when the target already exists, and then only the three files
		// are removed.
		for (File f = dir; f != null && !f.exists(); f = f.getParentFile())
			top = f;
		dir.mkdirs();
		try {
			copy("readme.fo", dir);
			copy("fop.xconf", dir);

			Main.main(new String[0]);

			assertTrue(pdfText(new File(dir, "myfile.pdf")).contains("FOP tryout"));
		} finally {
			// Copies overwrote any earlier files of these names, and they are deleted here whether
			// or not the test passed.
			for (String name : new String[] { "readme.fo", "fop.xconf", "myfile.pdf" })
				new File(dir, name).delete();
			if (top != null)
				deleteTree(top.toPath());
		}
	}

	/** The installation protocol reads the file back before it closes the stream it handed in. */
	@Test
	void serviceFlushesPdfIntoOpenStream(@TempDir Path tmp) throws Exception {
		File pdf = tmp.resolve("protocol.pdf").toFile();
		FopPdfService service = new FopService();
		// The buffer keeps bytes back until flushed, so the read below finds a PDF only if toPdf
		// flushed it.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(pdf));
		try (InputStream fo = MainTest.class.getResourceAsStream("readme.fo")) {
			// The PDF file's own URI is the base, so relative references resolve against the
			// temporary folder.
			service.toPdf(out, fo, pdf.toURI());
			assertTrue(pdfText(pdf).contains("Rendered from readme.fo"));
		} finally {
			out.close();
		}
	}

	private static void copy(String resource, File dir) throws Exception {
		try (InputStream in = MainTest.class.getResourceAsStream(resource)) {
			Files.copy(in, new File(dir, resource).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static String pdfText(File pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(doc);
		}
	}

	private static void deleteTree(Path root) throws Exception {
		try (Stream<Path> paths = Files.walk(root)) {
			// Reverse order puts children before their parent, so each folder is empty when its
			// turn comes; failed deletions are ignored.
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
