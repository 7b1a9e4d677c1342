/*
 * Gives the W1R read agent its display pieces: the XSL that renders tasks, a product image, the
 * connection type, and a transformer picked by MIME type for CSV export or HTML display.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomw1.SupercomW1;

import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices(SupercomW1.class)
@ForAgent(ReadW1RTaskFactory.AGENT)
public class ReadW1RViewHelper extends AbstractViewHelper {

	static final String IMAGE_DIR = "/images/";// NOSONAR
	static final String IMAGE_EXTENSION = ".png";// NOSONAR
	/**
	 * Tag used for the csv export.
	 */
	public static final String EXPORT_FILE_TAG = "W1R-read";
	public static final String PRODUCT_NAME_SOFTWARE = "supercom_w1r";// NOSONAR
	public static final String PRODUCT_IMAGE_NAME = PRODUCT_NAME_SOFTWARE + IMAGE_EXTENSION;// NOSONAR
	/**
	 * Built from the constants above: /images/ plus supercom_w1r plus .png gives
	 * /images/supercom_w1r.png.
	 */
	public static final String PRODUCT_IMAGE_PATH = IMAGE_DIR + PRODUCT_IMAGE_NAME;

	/**
	 * XSL file used to display the task.
	 */
	static final String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl";// NOSONAR
	/**
	 * Looked up once at class load. If the resource is missing this holds null, and getImage
	 * returns null for every device, since it ignores its argument.
	 */
	private static final URL IMAGE = ReadW1RViewHelper.class.getResource(PRODUCT_IMAGE_PATH);
	static final Logger LOG = LoggerFactory
			.getLogger(ReadW1RViewHelper.class);
	
	/**
	 * Init.
	 */
	@Override
	public void initialize() {
		super.initialize(TASK_DISPLAY_XSL);
	}

	/**
	 * Get the device image.
	 * 
	 * @param dev
	 *            the device to find the image.
	 */
	public final URL getImage(final KnownDevice dev) {
		return IMAGE;
	}

	@Override
	protected TaskTransformer fromTransformer(final String mime,
			final Transformer t, final Mapper<String, InputStream> mapper) {

		// CSV exports carry EXPORT_FILE_TAG rather than the factory's UI key. A MIME type other
		// than these two, or null, yields null.
		if ("text/csv".equals(mime)) {
			return new ExportTaskTransformer(ReadW1RTaskFactory.AGENT, t, EXPORT_FILE_TAG);
		}
		if ("text/html".equals(mime)) {
			return new SimpleDisplayTaskTransformer(t, ReadW1RTaskFactory.AGENT);
		}
		
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.PRIVIDEX;
	}
}
