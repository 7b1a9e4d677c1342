/*
 * Turns installation protocol data from the service into a user-chosen XML or PDF file, and saves
 * or loads installer and customer details as CSV. saveProtocol packs the UserInfo into Properties
 * and reads the protocol stream on a worker thread. It then hands the stream to the JavaFX thread,
 * where a FileChooser picks the target. For PDF, the XML is transformed with a classpath XSL plus
 * translation parameters and rendered by the FOP service. PDFBox then reloads that file, lays each
 * page over a template, stamps the device image and puts a cover page in front. The cover and
 * template paths are fields set by saveProtocol and read later by the PDF steps, so the latest
 * call's values apply.
 */
package com.prividex.fuji.osgi.intallation.useCases;

import com.prividex.fuji.osgi.intallation.api.InstallationProtocolService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolUseCases;
import com.prividex.fuji.osgi.intallation.api.entities.UserInfo;
import com.prividex.fuji.osgi.intallation.export.UserInfoCSVDeserializer;
import com.prividex.fuji.osgi.intallation.export.UserInfoCSVSerializer;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.ui.info.DeviceDetailsService;
import com.prividex.fxcomponents.utils.AbstractCsvSerializer;
import com.prividex.fxcomponents.utils.LocalizedFormatters;
import com.prividex.osgi.export.fop.api.FopPdfService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Properties;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.stage.FileChooser;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implementation of the InstallationProtocolUseCases interface.
 * Provides the logic for saving, loading, and processing installation protocol data.
 */
public class InstallationProtocolInteractor implements 
	InstallationProtocolUseCases, ErrorListener, ErrorHandler {

	// Constants for user info properties
	public static final String COMMENTS = "Comments";
	public static final String INSTALLER_NAME = "InstallerName";
	public static final String INSTALLATION_DATE = "InstallationDate";
	public static final String ADDRESS_ZIP_CODE = "AddressZipCode";
	public static final String ADDRESS_DETAILS2 = "AddressDetails2";
	public static final String CUSTOMER_NAME = "CustomerName";
	public static final String ADDRESS_DETAILS1 = "AddressDetails1";
	public static final String ADDRESS_CITY = "AddressCity";
	public static final String COLOR_STYLE = "ColorStyle";
	/**
	 * These keys name the entries saveProtocol puts into the Properties for readProtocol; the
	 * history count is stored as returned, without the empty-string substitution used for the text
	 * entries.
	 */
	public static final String NR_HISTORY_RECORS = "NumberOfHistoryRecords";
	public static final String DEVICE_MAME = "DeviceName";


	private final static Logger logs = LoggerFactory.getLogger(InstallationProtocolInteractor.class);

	/**
	 * Only loadUserInfo assigns this field; every other dialog here uses a local FileChooser
	 * created per call.
	 */
	private FileChooser fileChooser;

	// Serializer and deserializer for user info CSV files
	private UserInfoCSVSerializer userInfoCSVSerializer = new UserInfoCSVSerializer();
	/**
	 * Both are created once per interactor and reused for every CSV save and load.
	 */
	private UserInfoCSVDeserializer userCsvDeserializer = new UserInfoCSVDeserializer();

	// Service for handling installation protocol operations
	private InstallationProtocolService installService;

	// Service for managing progress updates
	private ProgressService progressService;

	// Service for fetching device details
	private DeviceDetailsService detailService;

	// Service for generating PDFs using FOP
	private FopPdfService fopService;

	// Paths for cover page and templates
	private String coverPagePath = "";
	/**
	 * Overwritten by saveProtocol from the UserInfo; a null or empty value means no cover page and
	 * a blank template page in the PDF steps.
	 */
	private String templatePDFPath = "";

	// Tags for replacing placeholders in file names
	public static final String TAG_MFG = "{MFG}";
	/**
	 * Used only by replaceTags, where each occurrence in a file name becomes the matching value
	 * from the installation service.
	 */
	public static final String TAG_ID = "{ID}";
	public static final String TAG_MODEL = "{MODEL}";

	/**
	 * These two are filled from the clock at the moment replaceTags builds the dialog's initial
	 * name.
	 */
	private static final CharSequence TAG_DATE = "{DATE}";
	private static final CharSequence TAG_TIME = "{TIME}";

	// Observable property for save directory
	private ObjectProperty<File> saveDirectory = new SimpleObjectProperty<>();

	// Date and time format for placeholder replacement
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * yyyyMMdd gives eight digits and HHmm four, so a name "P_{DATE}_{TIME}" becomes P_, eight
	 * digits, an underscore and four digits.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
	
	
	/**
	 * Processes the installation date into a formatted string.
	 * @param installationDate The installation date.
	 * @return Formatted date string.
	 */
	private String proccessInstallationDate(LocalDate installationDate) {
		// The pattern comes from LocalizedFormatters, so the date is written into the protocol as
		// display text in that helper's format.
		DateTimeFormatter formatter = LocalizedFormatters.getDateFormatter();
		return formatter.format(installationDate);
	}

	/**
	 * Constructor initializing the interactor with required services.
	 * @param installationService Service for installation protocol operations.
	 * @param fopPdfService Service for FOP PDF generation.
	 * @param detailService Service for device details.
	 * @param progressService Service for progress management.
	 */
	public InstallationProtocolInteractor(
		InstallationProtocolService installationService, 
		FopPdfService fopPdfService,
		DeviceDetailsService detailService,  
		ProgressService progressService) {
		// Only references are stored here; no service is called until a save, load or query method
		// runs.
		this.installService = installationService;
		this.fopService = fopPdfService;
		this.detailService = detailService;
		this.progressService = progressService;
	}
		/**
 * Saves the installation protocol as XML or PDF.
 * @param isPDF True to save as PDF, false for XML.
 * @param userInfo User-provided installation details.
 * @param node UI node for the operation context.
 */
@Override
public void saveProtocol(boolean isPDF, UserInfo userInfo, Node node, File directory) {

    // Initialize properties for user info
    Properties properties = new Properties();
    // With a null userInfo the Properties stay empty and the cover and template paths keep their
    // values from an earlier call.
    if (userInfo != null) {
        // Null strings become empty strings, so each of these text keys is present when the
        // service reads the properties.
        properties.put(ADDRESS_CITY, userInfo.getAddressCity() == null ? "" : userInfo.getAddressCity());
        properties.put(ADDRESS_DETAILS1, userInfo.getAddressDetails1() == null ? "" : userInfo.getAddressDetails1());
        properties.put(ADDRESS_ZIP_CODE, userInfo.getAddressZipCode() == null ? "" : userInfo.getAddressZipCode());
        properties.put(CUSTOMER_NAME, userInfo.getCustomerName() == null ? "" : userInfo.getCustomerName());
        // The date goes in as already formatted text, not as a LocalDate.
        properties.put(INSTALLATION_DATE, userInfo.getInstallationDate() == null ? "" : proccessInstallationDate(
                userInfo.getInstallationDate()));
        properties.put(INSTALLER_NAME, userInfo.getInstaller() == null ? "" : userInfo.getInstaller());
        properties.put(COMMENTS, userInfo.getComments() == null ? "" : userInfo.getComments());
        properties.put(COLOR_STYLE, userInfo.getColor() == null ? "" : userInfo.getColor());
        properties.put(DEVICE_MAME, userInfo.getDeviceName() == null ? "" : userInfo.getDeviceName());
        properties.put(NR_HISTORY_RECORS, userInfo.getNrOfHistRecords());

        // The PDF post-processing reads these fields later on another thread, so the paths in
        // effect are those of the latest saveProtocol call.
        coverPagePath = userInfo.getCoverPagePath();
        templatePDFPath = userInfo.getTemplatePDFPath();
    }

    // Start a background thread to save the protocol
    Thread thread = new Thread(new Runnable() {

        @Override
        public void run() {
            // The task is registered before readProtocol runs, with the task count estimated by
            // the service, so progress can be shown while the protocol is read.
            BaseMbusTask installationProtocolExportTask = new BaseMbusTask("Save Installation Protocol Task");
            installationProtocolExportTask.setEstimatedTasksNumber(installService.getEstimatedTasksNumber());
            progressService.registerMainTask(installationProtocolExportTask);
            // Read protocol data
            InputStream protocolStream = installService.readProtocol("SuperProg", "0.0", properties);
            // Dialogs must open on the JavaFX application thread, so choosing and writing the file
            // happen in runLater while the read stays on the worker thread.
            Platform.runLater(() -> {
                try {
                    if (isPDF) {
                        saveToPdf(protocolStream, directory, userInfo.getFileName());
                    } else {
                        saveToXML(protocolStream, directory, userInfo.getFileName());
                    }
    
                    // Closing here is fine for PDF too, because saveToPdf copies the stream into
                    // memory before its own worker thread starts.
                    protocolStream.close();
                    // Reached only when both the save and the close succeed.
                    progressService.unregisterTask(installationProtocolExportTask);
                } catch (NumberFormatException npe) {
                    logs.error("Error saving installation protocol", npe);
                } catch (IOException ioex) {
                    logs.error("Error saving installation protocol", ioex);
                    ioex.printStackTrace();
                }
            });
        }
    });
    thread.start();
}



	/**
	 * Saves user information to a CSV file.
	 * @param userInfo User information to save.
	 */
	@Override
	public void saveUserInfo(UserInfo userInfo) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save Installation Protocol User Information");
		fileChooser.setInitialFileName("Installation Protocol User Information");
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV File", "*.csv");
		fileChooser.getExtensionFilters().add(extFilter);
		// No owner window is passed; a null result means the user cancelled and nothing is
		// written.
		File showSaveDialog = fileChooser.showSaveDialog(null);
		if (showSaveDialog != null) {
			try {
				// The serializer yields the CSV as a stream that saveToFilesystem writes to the
				// chosen file; only NumberFormatException is caught here.
				InputStream result = userInfoCSVSerializer.serialize(userInfo);
				AbstractCsvSerializer.saveToFilesystem(result, showSaveDialog);
			} catch (NumberFormatException npe) {
				logs.error("Error parsing values", npe);
			}
		}
	}

	/**
	 * Loads user information from a CSV file.
	 * @return Loaded UserInfo object, null if loading failed, or an empty UserInfo if cancelled.
	 */
	@Override
	public UserInfo loadUserInfo() {
		fileChooser = new FileChooser();
		fileChooser.setTitle("Save Installation Protocol User Information");
		fileChooser.setInitialFileName("Installation Protocol User Information");
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV File", "*.csv");
		fileChooser.getExtensionFilters().add(extFilter);
		File showSaveDialog = fileChooser.showOpenDialog(null);
		if (showSaveDialog != null) {
			try {
				return userCsvDeserializer
						.deserialize(showSaveDialog.getPath());
			} catch (Exception npe) {
				logs.error("Error loading user information", npe);
				return null;
			}
		}

		return new UserInfo();
	}

	/**
	 * Placeholder method for reading a protocol.
	 * Currently does nothing.
	 */
	@Override
	public void readProtocol() {
		
	}

	/**
 * Inserts a cover page at the beginning of the given PDF document.
 * @param sourceDoc The source PDF document to which the cover page will be added.
 */
private void insertCoverPageToTheSourceDoc(PDDocument sourceDoc) {
    // A missing or nonexistent path is logged and skipped, so the PDF is saved without a cover
    // instead of failing.
    if (coverPagePath == null || coverPagePath.isEmpty()) {
        logs.debug("No cover page path provided");
        return;
    }

    if (!new File(coverPagePath).exists()) {
        logs.warn("Cover page path does not exist: {}", coverPagePath);
        return;
    }

    try {
        // Load the cover page document
        PDDocument coverPage = PDDocument.load(new File(coverPagePath));

        // Add a new blank page to the source document for the cover page
        PDPage page = new PDPage();
        // getPage(0) needs a page to exist; processPDF calls this last, after the template step
        // has filled doc. A PDPage built with no arguments has PDFBox's default Letter size,
        // whatever size the cover file has.
        sourceDoc.getPages().insertBefore(page, sourceDoc.getPage(0));

        // Use PDPageContentStream to write content to the new page
        try (PDPageContentStream contents = new PDPageContentStream(sourceDoc, page)) {
            // Use LayerUtility to import the cover page content
            LayerUtility layerUtility = new LayerUtility(sourceDoc);
            // Only the cover file's first page is imported, as a form XObject, and drawn at the
            // page origin without scaling.
            PDFormXObject form = layerUtility.importPageAsForm(coverPage, 0);

            // Draw the imported cover page onto the new page
            contents.drawForm(form);
            contents.saveGraphicsState();
            contents.close();
        }

        logs.debug("Cover page inserted successfully");

    } catch (IOException e) {
        logs.error("Error inserting cover page", e);
    }
}

/**
 * Draws every page of the source document over the template page into the target document.
 */
private void addTemplateToTheSourceDoc(PDDocument sourceDoc, PDDocument doc) {
    // A one-page blank document is the fallback, so every output page has a template page to
    // import when no template file is configured or it fails to load.
    PDDocument templatePage = new PDDocument();
    templatePage.addPage(new PDPage());

    // Check if the template PDF file exists
    if (templatePDFPath != null && !templatePDFPath.isEmpty() && new File(templatePDFPath).exists()) {
        try {
            // On success the blank fallback is replaced; only page 0 of the loaded template is
            // ever used.
            templatePage = PDDocument.load(new File(templatePDFPath));
        } catch (IOException e) {
            logs.error("Error loading template PDF", e);
        }
    }

    try {
        // One output page is made per source page, in order, so doc ends with as many pages as
        // sourceDoc.
        for (int i = 0; i < sourceDoc.getNumberOfPages(); i++) {
            // Add a new blank page to the doc
            PDPage page = new PDPage();
            doc.addPage(page);

            // Use PDPageContentStream to write content to the new page
            try (PDPageContentStream contents = new PDPageContentStream(doc, page)) {
                // Use LayerUtility to import the template and source pages as forms
                LayerUtility layerUtility = new LayerUtility(doc);
                PDFormXObject form = layerUtility.importPageAsForm(templatePage, 0);
                PDFormXObject sourceObj = layerUtility.importPageAsForm(sourceDoc, i);

                // Draw the template, then the source page on top of it
                contents.drawForm(form);
                contents.drawForm(sourceObj);
                contents.saveGraphicsState();
            }
        }

        templatePage.close();
        logs.debug("Template added to source document successfully");

    } catch (Exception e) {
        logs.error("Error adding template to source document", e);
    }
}


	/**
	 * Inserts the device image into the top-right corner of the first PDF page.
	 * @param doc Document whose first page receives the image.
	 */
	private void insertDeviceImageToPDF(PDDocument doc) {
		try {
			// Load the first page and get its properties
			PDPage page = doc.getPage(0);
			// The image bytes come from the device details service and the name from the
			// installation service.
			byte[] imageBytes = detailService.getDeviceImageFile();
			String imageName = getDeviceImageName();
			PDImageXObject pdImage = PDImageXObject.createFromByteArray(
					doc, imageBytes, imageName);
			if (pdImage == null) {
				logs.error("Image could not be created");
				return;
			}

			// Set image margins and maximum size
			float marginRight = 20; // right margin
			float marginTop = 20; // top margin
			// For a 612 by 792 point page box the limits are (612 - 20) * 0.2 = 118.4 wide and
			// (792 - 20) * 0.2 = 154.4 high.
			float maxImageWidth = (page.getBBox().getWidth() - marginRight) * 0.2f; // Max 20% width
			float maxImageHeight = (page.getBBox().getHeight() - marginTop) * 0.2f; // Max 20% height

			// Calculate scaling to fit the image within the 20% region
			float scale = Math.min(maxImageWidth / pdImage.getWidth(), maxImageHeight / pdImage.getHeight());

			// Calculate the position of the image (top-right corner)
			float xPosition = page.getBBox().getWidth() - pdImage.getWidth() * scale - marginRight;
			float yPosition = page.getBBox().getHeight() - pdImage.getHeight() * scale - marginTop;

			// Draw the image onto the page
			PDPageContentStream contentStream = new PDPageContentStream(doc, page,
					PDPageContentStream.AppendMode.APPEND, false, true); 
			contentStream.drawImage(pdImage, xPosition, yPosition, pdImage.getWidth() * scale, pdImage.getHeight() * scale);

			// Close the content stream
			contentStream.close();
			logs.debug("Device image inserted successfully");
		}

		catch (IOException e) {
			logs.error("Failed to insert image", e);
		}
	}


    /**
     * Runs on the JavaFX thread because it opens a dialog, and copies the protocol stream byte for
     * byte, so the XML is saved exactly as the service produced it.
     */
    public void saveToXML(InputStream inputStream, File directory, String fileName) {
        FileChooser fileChooser = new FileChooser();

        // Set default directory and title
        if (directory != null && directory.exists()) {
            fileChooser.setInitialDirectory(directory);
        }
        fileChooser.setTitle("Save installation protocol as XML");

        // fileName must not be null, since replaceTags calls contains on it.
        String myFileName = fileName;

        // Replace placeholders
        myFileName = replaceTags(myFileName, installService);

        fileChooser.setInitialFileName(myFileName);

        // Set the file extension filter
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("XML File", "*.xml");
        fileChooser.getExtensionFilters().add(extFilter);

        // Show save dialog
        File showSaveDialog = fileChooser.showSaveDialog(null);
        if (showSaveDialog != null) {
            try {
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(showSaveDialog.getAbsolutePath())));
				byte[] buf = new byte[8192];
				int length;
				// The loop stops on a read of zero as well as at end of stream.
				while((length = inputStream.read(buf)) > 0){
					out.write(buf, 0, length);
				}
				out.close();
                logs.debug("XML saved successfully to {}", showSaveDialog.getAbsolutePath());
            } catch (NumberFormatException | IOException npe) {
                logs.error("Error saving installation protocol", npe);
            }

            // The chosen file's folder is published even if writing failed; only this XML path
            // updates the property, while PDF saves leave it unchanged.
            saveDirectory.setValue(showSaveDialog.getAbsoluteFile().getParentFile());
        }
    }

	/**
	 * Saves the protocol data as a PDF.
	 * @param inputStream Input stream of the data.
	 * @param directory Directory for file storage.
	 * @param fileName Name of the PDF file.
	 */
	public void saveToPdf(InputStream inputStream, File directory, String fileName) throws IOException {
		// On cancel the dialog returns null and nothing is read from the stream; the caller still
		// closes it.
		File pdfFile = chooseFileForSaving(directory, fileName);
		if (pdfFile != null) {
			startSaveToPdfProcess(inputStream, pdfFile);
		}
	}
	
	/**
	 * Opens a FileChooser dialog to select a file location for saving the PDF.
	 * Sets initial directory and filename if provided.
	 * 
	 * @param directory The initial directory for saving
	 * @param fileName The initial filename
	 * @return The chosen file or null if cancelled
	 */
	private File chooseFileForSaving(File directory, String fileName) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save as PDF");
	
		// isDirectory, unlike the exists check in saveToXML, also rejects a path that names a
		// file.
		if (directory != null && directory.isDirectory()) {
			fileChooser.setInitialDirectory(directory);
		}
	
		String myFileName = fileName;
	
		// Replace placeholders in the file name
		myFileName = replaceTags(myFileName, installService);
	
		// Set the initial file name
		fileChooser.setInitialFileName(myFileName);
	
		// Set the extension filter
		FileChooser.ExtensionFilter extFilter = 
			new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.pdf");
		fileChooser.getExtensionFilters().add(extFilter);
	
		return fileChooser.showSaveDialog(null);
	}
	

	/**
	 * Starts the PDF save process in a separate thread.
	 * Reads input stream, processes it into PDF and saves to file.
	 * 
	 * @param inputStream Source data stream
	 * @param file Target PDF file
	 */
	private void startSaveToPdfProcess(InputStream inputStream, File file) {
		// Read input stream into memory first
		byte[] inputData = readInputStream(inputStream);
		// The copy above is taken before this worker starts because the caller closes the original
		// stream right after saveToPdf returns; FOP rendering and the PDFBox steps then run off
		// the JavaFX thread.
		new Thread(() -> {
			if (inputData == null) {
				logs.error("Failed to read input stream.");
				return;
			}
	
			// Opening the stream creates or truncates the file before any rendering starts.
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
				// Process the PDF from an in-memory copy of the data
				ByteArrayInputStream clonedStream = new ByteArrayInputStream(inputData);
				
				if (!processPDF(out, clonedStream, file.toURI())) {
					logs.error("Failed to process PDF");
				}
	
			} catch (IOException e) {
				logs.error("Error saving PDF", e);
			}
		}).start();
	}
	
	/**
	 * Returns the whole stream as an array, or null on a read error; the worker checks for null
	 * before writing anything.
	 */
	private byte[] readInputStream(InputStream inputStream) {
		try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
			byte[] data = new byte[4096];
			int nRead;
			while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
			buffer.flush();
			logs.debug("Input stream read successfully, size: " + buffer.size());
			return buffer.toByteArray();
		} catch (IOException e) {
			logs.error("Error reading input stream", e);
			return null;
		}
	}
	
	
	
	/**
	 * XSL turns the protocol XML into XSL-FO in memory, FOP renders it into out (the target file),
	 * and PDFBox reloads that file, builds a new document and saves over the same path. Any
	 * handled failure returns false.
	 */
	private boolean processPDF(OutputStream out, InputStream clonedStream, URI uri) {
		try {
			if (clonedStream == null) {
				logs.error("clonedStream is null");
				return false;
			}
			
			// Configure transformer
			Transformer transformer = configureTransformer(getPdfTemplate());
			if (transformer == null) {
				logs.error("Transformer configuration failed");
				return false;
			}
			
			// Transform the XML with the XSL template
			ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream();
			logs.debug("Starting XML to PDF transformation");
			
			// A ByteArrayInputStream's mark starts at position 0, so reset rewinds to the start of
			// the copy.
			clonedStream.reset(); // Ensure stream is at the beginning

			transformer.transform(
				new StreamSource(clonedStream), 
				new StreamResult(tempOutputStream));
			
			logs.debug("Transformation complete");
	
			// Convert to final PDF
			writePdf(out, new ByteArrayInputStream(tempOutputStream.toByteArray()), uri);
			// out must be closed before the file is loaded again, so the rendered bytes are on
			// disk when PDFBox reads them.
			out.close();
			
			// Verify file exists before processing
			File generatedFile = new File(uri);
			if (!generatedFile.exists()) {
				logs.error("Generated file does not exist: " + uri);
				return false;
			}
			
			// Load and combine PDFs
			PDDocument sourceDoc = PDDocument.load(generatedFile);
			PDDocument doc = new PDDocument();
			
			// Order matters: the template step fills doc, the image step needs doc's first page,
			// and the cover goes in last so the image lands on the first content page rather than
			// the cover.
			addTemplateToTheSourceDoc(sourceDoc, doc);
			insertDeviceImageToPDF(doc);
			insertCoverPageToTheSourceDoc(doc);
			
			// Save final document
			doc.save(generatedFile.getAbsolutePath());
			// sourceDoc is closed only after the save, so the forms imported from it can still be
			// read while doc is written.
			sourceDoc.close();
			doc.close();
			
			logs.debug("PDF processed and saved successfully");
			return true;
			
		} catch (TransformerException | IOException e) {
			logs.error("Error processing PDF", e);
			if (e.getCause() != null) {
				logs.error("Cause: ", e.getCause());
			}
			return false;
		}
	}
	
	private Transformer configureTransformer(String xslPath) {
		// A new factory is made per call; InstallationProtocolURIResolver decides how references
		// from xsl:include, xsl:import and document() are found.
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setURIResolver(new InstallationProtocolURIResolver());
		Transformer transformer = null;
		
		try {
			// Load XSL file as a resource from the jar
			InputStream xslStream = getClass().getResourceAsStream(xslPath);
			// A missing resource becomes a configuration exception caught below, so the method
			// returns null and processPDF reports the failure.
			if (xslStream == null) {
				throw new TransformerConfigurationException(
					"XSL file not found at path: " + xslPath);
			}
			StreamSource xslSource = new StreamSource(xslStream);
			transformer = factory.newTransformer(xslSource);
			
			// Load translations from Language.xml
			Properties languageProperties = loadLanguageProperties("/xml/Language.xml");
			if (languageProperties != null) {
				// Each translation becomes an XSL parameter named key.lang; a String element named
				// Title with an en translation yields the parameter Title.en.
				for (String key : languageProperties.stringPropertyNames()) {
					transformer.setParameter(key, languageProperties.getProperty(key));
				}
			}
			
			// Set error listener
			transformer.setErrorListener(new DefaultErrorListener());
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		
		return transformer;
	}
	
	/**
	 * Returns a Properties object even on failure, empty or partly filled, because every exception
	 * is printed and swallowed.
	 */
	private Properties loadLanguageProperties(String path) {
		Properties languageProperties = new Properties();
		
		try (InputStream xmlStream = getClass().getResourceAsStream(path)) {
			if (xmlStream == null) {
				throw new FileNotFoundException("Language XML file not found at path: " + path);
			}
			
			byte[] xmlBytes = readAllBytes(xmlStream);
			// Decoding as UTF-8 and trimming removes whitespace before the XML declaration, which
			// the parser would reject.
			String xmlContent = new String(xmlBytes, StandardCharsets.UTF_8);
			xmlContent = xmlContent.trim();
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(xmlContent.getBytes(StandardCharsets.UTF_8)));
			// Expected shape: String elements with a Name attribute, each holding Translation
			// elements whose xml:lang attribute and text give one language's value.
			NodeList nodeList = doc.getElementsByTagName("String");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				String key = element.getAttribute("Name");

				NodeList translations = element.getElementsByTagName("Translation");
				for (int j = 0; j < translations.getLength(); j++) {
					Element translation = (Element) translations.item(j);
					// The qualified name is matched literally, which works because the factory is
					// not namespace-aware by default.
					String lang = translation.getAttribute("xml:lang");
					String value = translation.getTextContent();
					// A later entry with the same Name and language overwrites an earlier one.
					languageProperties.setProperty(key + "." + lang, value);
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return languageProperties;
	}
	
	/**
	 * Reads to end of stream without closing it; the caller's try-with-resources closes it.
	 */
	private byte[] readAllBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		int nRead;
		while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}
		return buffer.toByteArray();
	}
	
	private void writePdf(
		OutputStream out, 
		InputStream dataStream, 
		URI uri) throws IOException {
		
		// The FOP service writes the PDF bytes into out; the target file's URI is passed through
		// unchanged.
		fopService.toPdf(out, dataStream, uri);
		logs.debug("PDF written to output stream");
	}
	/**
	 * Prints every message to standard error; error and fatalError rethrow so the transform
	 * aborts, while warning lets it continue.
	 */
	private static class DefaultErrorListener implements ErrorListener {
		@Override
		public void warning(TransformerException exception) throws TransformerException {
			System.err.println("Warning: " + exception.getMessage());
		}
	
		@Override
		public void error(TransformerException exception) throws TransformerException {
			System.err.println("Error: " + exception.getMessage());
			throw exception;
		}
	
		@Override
		public void fatalError(TransformerException exception) throws TransformerException {
			System.err.println("Fatal error: " + exception.getMessage());
			throw exception;
		}
	}
	
	/**
	 * Returns an observable property for the save directory.
	 * @return ObjectProperty for save directory.
	 */
	@Override
	public ObjectProperty<File> getProtocolSaveDirectory() {
		// The same property instance is returned on every call, so a caller's bindings keep seeing
		// later updates.
		return saveDirectory;
	}

	// Error handling implementations for transformers

	@Override
	public void warning(TransformerException exception) throws TransformerException {		
	}

	/**
	 * These ErrorListener methods ignore every report; configureTransformer registers
	 * DefaultErrorListener, not this object.
	 */
	@Override
	public void error(TransformerException exception) throws TransformerException {
	}

	@Override
	public void fatalError(TransformerException exception) throws TransformerException {		
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		// Of the SAX callbacks only this one reacts, by rethrowing; warnings and recoverable
		// errors are dropped.
		throw exception;
	}

	@Override
	public boolean hasPdfExport() {
		// These queries forward straight to the installation service; getPdfTemplate feeds
		// configureTransformer and getDeviceImageName names the image in the PDF step.
		return installService.hasPdfExport();
	}

	@Override
	public String getPdfTemplate() {
		return installService.getPdfTemplate();
	}

	@Override
	public String getDeviceImageName() {
		return installService.getDeviceImageName();
	}

	/**
	 * Every occurrence of a tag is replaced; "{MFG}_{ID}.xml" with MFG "ABC" and ID "123" yields
	 * "ABC_123.xml".
	 */
	public static String replaceTags(String filename, InstallationProtocolService installService) {
		if (filename.contains(TAG_MFG)) {
			filename = filename.replace(TAG_MFG, installService.getMFG());
		}
		if (filename.contains(TAG_ID)) {
			filename = filename.replace(TAG_ID, installService.getID());
		}
		if (filename.contains(TAG_MODEL)) {
			filename = filename.replace(TAG_MODEL, installService.getModelNumber());
		}
		// Date and time come from separate new Date() calls, so a name built as the minute or day
		// rolls over can combine two instants.
		if (filename.contains(TAG_DATE)) {
			filename = filename.replace(TAG_DATE, dateFormat.format(new Date()));
		}
		if (filename.contains(TAG_TIME)) {
			filename = filename.replace(TAG_TIME, timeFormat.format(new Date()));
		}
		return filename;
	}

	
	
}
