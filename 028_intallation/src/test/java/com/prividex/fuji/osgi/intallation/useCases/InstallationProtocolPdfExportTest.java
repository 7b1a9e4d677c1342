/*
 * Runs the installation protocol's private PDF step directly on an XML protocol and checks the PDF
 * that FOP produces with PDFBox. The interactor is built from a stub protocol service (Device)
 * that names the XSL template and the image file, and a stub details service (Details) that
 * returns an 8x8 PNG. The test checks that texts from properties and records are shown, that
 * property keys and text keys are not, and that an image is drawn on the page.
 */
package com.prividex.fuji.osgi.intallation.useCases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fop.api.FopService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolService;
import com.prividex.fuji.osgi.ui.info.DeviceDetailsService;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The installation protocol's PDF export: XSL template, FOP (the FopPdfService) and the PDF post-processing. */
class InstallationProtocolPdfExportTest {

	/**
	 * The protocol as the PDF step reads it: Properties feed the title, customer, history table
	 * and radio rows, and Device/Data holds one M-Bus record whose access key, value and unit must
	 * appear in the PDF.
	 */
	private static final String PROTOCOL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<InstallProtocol FileVersion=\"1.1\">\n"
			+ "  <SavedBy SwName=\"SuperProg\" SwVersion=\"0.0\"/>\n"
			+ "  <Properties>\n"
			+ "    <Property Key=\"TITLE\">Installation Protocol</Property>\n"
			+ "    <Property Key=\"SUBTITLE\">Superaqua 1</Property>\n"
			+ "    <Property Key=\"CustomerName\">Jane Roe</Property>\n"
			+ "    <Property Key=\"AddressCity\">Bern</Property>\n"
			+ "    <Property Key=\"HistoryColumnCount\">3</Property>\n"
			+ "    <Property Key=\"HistoryColumnName-index-0\">Source</Property>\n"
			+ "    <Property Key=\"HistoryColumnName-index-1\">Date And Time</Property>\n"
			+ "    <Property Key=\"HistoryColumnName-index-2\">Volume</Property>\n"
			+ "    <Property Key=\"HistoryRow-0-0\">Monthly</Property>\n"
			+ "    <Property Key=\"HistoryRow-0-1\">2024-03-01</Property>\n"
			+ "    <Property Key=\"HistoryRow-0-2\">42.125</Property>\n"
			+ "    <Property Key=\"HistoryRowsCount\">1</Property>\n"
			+ "    <Property Key=\"FABRICATION_NUMBER\">12345678</Property>\n"
			+ "    <Property Key=\"RADIO_ROW-2-0\">LoRaWAN join EUI</Property>\n"
			+ "    <Property Key=\"RADIO_ROW-2-1\">70:B3:D5:00:00:00:00:01</Property>\n"
			+ "    <Property Key=\"ZERO_FLOW\">Str_Enabled</Property>\n"
			+ "  </Properties>\n"
			+ "  <Device>\n"
			+ "    <Data>\n"
			+ "      <FrameSet ApplicationReset=\"8\">\n"
			+ "        <MbusBlock Number=\"1\">\n"
			+ "          <MbusRecord>\n"
			+ "            <Key AccessKey=\"Energy-0-0-0-0\" Name=\"Energy\"/>\n"
			+ "            <Value PhysicalUnit=\"kWh\">1234</Value>\n"
			+ "          </MbusRecord>\n"
			+ "        </MbusBlock>\n"
			+ "      </FrameSet>\n"
			+ "    </Data>\n"
			+ "  </Device>\n"
			+ "</InstallProtocol>\n";

	@Test
	void protocolIsExportedAsPdfWithTemplateRecordsAndDeviceImage(@TempDir Path dir) throws Exception {
		// The template path is resolved by the interactor. The last constructor argument is null
		// because the PDF step called here does not use it.
		InstallationProtocolInteractor interactor = new InstallationProtocolInteractor(
				new Device("/pdf-resources/fullProtocolTemplate/MainPdfTemplate.xsl"), new FopService(),
				new Details(png()), null);
		File file = dir.resolve("protocol.pdf").toFile();

		// the export's own step after the file chooser (saveToPdf -> startSaveToPdfProcess)
		Method processPDF = InstallationProtocolInteractor.class.getDeclaredMethod("processPDF", OutputStream.class,
				InputStream.class, URI.class);
		// processPDF is private, so reflection opens it. The call passes the output stream, the
		// protocol XML and the target file's URI.
		processPDF.setAccessible(true);
		boolean done;
		// The try block closes, and so flushes, the buffered stream before PDDocument.load reads
		// the file; loading earlier could find a truncated PDF.
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			done = (Boolean) processPDF.invoke(interactor, out,
					new ByteArrayInputStream(PROTOCOL.getBytes(StandardCharsets.UTF_8)), file.toURI());
		}

		// The Boolean returned by processPDF must be true.
		assertTrue(done);
		// PDDocument is closed by the try block once the text and images have been checked.
		try (PDDocument pdf = PDDocument.load(file)) {
			assertEquals(1, pdf.getNumberOfPages());
			String text = new PDFTextStripper().getText(pdf);
			// Each text has to come from the protocol: ZERO_FLOW with Str_Enabled must appear as
			// "Zero flow Enabled", and the M-Bus record has to show its key, value and unit.
			for (String shown : new String[] { "Installation Protocol", "Superaqua 1", "Customer", "Jane Roe",
					"Volume", "42.125", "Fabrication number 12345678", "LoRaWAN join EUI 70:B3:D5:00:00:00:00:01",
					"Zero flow Enabled", "Energy-0-0-0-0", "1234", "kWh" }) {
				assertTrue(text.contains(shown), shown + " missing in:\n" + text);
			}
			// property keys and the names of Language.xml texts are not shown
			for (String key : new String[] { "FABRICATION_NUMBER", "RADIO_ROW", "Str_" }) {
				// None of the raw key prefixes may appear anywhere in the extracted text.
				assertTrue(!text.contains(key), key + " shown in:\n" + text);
			}
			PDResources resources = pdf.getPage(0).getResources();
			boolean hasImage = false;
			// Any image XObject among the first page's resources counts as the device image.
			for (COSName name : resources.getXObjectNames()) {
				hasImage |= resources.getXObject(name) instanceof PDImageXObject;
			}
			assertTrue(hasImage, "device image not drawn");
		}
	}

	/**
	 * Builds the device image as a black 8x8 RGB picture encoded as PNG, the bytes Details hands
	 * out.
	 */
	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The connected device's protocol service, as far as the export asks it. */
	private static final class Device implements InstallationProtocolService {
		private final String template;

		Device(String template) {
			this.template = template;
		}

		/**
		 * The constructor's template path is the only varying answer; every other method returns
		 * fixed values or does nothing.
		 */
		@Override public String getPdfTemplate() { return template; }
		@Override public String getDeviceImageName() { return "device.png"; }
		@Override public boolean hasPdfExport() { return true; }
		@Override public InputStream readProtocol(String swName, String swVersion, Properties properties) { return null; }
		@Override public void addPropertyChangeListener(PropertyChangeListener pcl) { }
		@Override public void removePropertyChangeListener(PropertyChangeListener pcl) { }
		@Override public void propertyChange(PropertyChangeEvent evt) { }
		/**
		 * The export reads these methods; readProtocol and processOnePageRecords return null
		 * because processPDF is given the protocol stream directly.
		 */
		@Override public int getEstimatedTasksNumber() { return 2; }
		@Override public Map<String, String> processOnePageRecords(IMbusRecord mr, Properties allProp) { return null; }
		@Override public String getSubTitle() { return "Superaqua 1"; }
		@Override public String getTitle() { return "Installation Protocol"; }
		@Override public String getMFG() { return "SON"; }
		@Override public String getID() { return "12345678"; }
		@Override public String getModelNumber() { return "SQ1"; }
	}

	/**
	 * Supplies only the image bytes; the JavaFX views are null, since the PDF step needs only the
	 * bytes.
	 */
	private static final class Details implements DeviceDetailsService {
		private final byte[] image;

		Details(byte[] image) {
			this.image = image;
		}

		/**
		 * Returns the array it was given, unchanged.
		 */
		@Override public byte[] getDeviceImageFile() { return image; }
		@Override public ImageView getDeviceImage() { return null; }
		@Override public Node getDetails() { return null; }
	}
}
