/*
 * View helper for the W2R read agent on SupercomW2 devices. It loads the main HTML stylesheet on
 * initialize and picks an output transformer by MIME type. CSV gets an ExportTaskTransformer
 * tagged "W2R-read", and HTML gets a SimpleDisplayTaskTransformer; both use the same agent string
 * as @ForAgent.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomw2.SupercomW2;

import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices(SupercomW2.class)
@ForAgent("http://www.prividex.com/SonSupercomW2R-read")
public class ReadW2RViewHelper extends AbstractViewHelper {

	final static String IMAGE_DIR = "/images/";
	final static String IMAGE_EXTENSION = ".png";
	public static final String EXPORT_FILE_TAG = "W2R-read";
	public static final String PRODUCT_NAME_SOFTWARE = "supercom_w2r";
	public static final String PRODUCT_IMAGE_NAME = PRODUCT_NAME_SOFTWARE
			+ IMAGE_EXTENSION;

	public static final String PRODUCT_IMAGE_PATH = IMAGE_DIR
			+ PRODUCT_IMAGE_NAME;

	final static String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl";

	/**
	 * Resolved once from the classpath as "/images/supercom_w2r.png"; Class.getResource gives null
	 * if that file is absent.
	 */
	private static final URL IMAGE = ReadW2RViewHelper.class
			.getResource(PRODUCT_IMAGE_PATH);

	final static Logger LOG = LoggerFactory
			.getLogger(ReadW2RViewHelper.class);

	@Override
	public void initialize() {
		super.initialize(TASK_DISPLAY_XSL);
	}

	/**
	 * The device argument is ignored, so every device gets the same image.
	 */
	public final URL getImage(KnownDevice dev) {
		return IMAGE;
	}

	@Override
	protected TaskTransformer fromTransformer(String mime, Transformer t,
			Mapper<String, InputStream> mapper) {
		if ("text/csv".equals(mime)) {
			return new ExportTaskTransformer("http://www.prividex.com/SonSupercomW2R-read", t, EXPORT_FILE_TAG);
		} else if ("text/html".equals(mime)) {
			return new SimpleDisplayTaskTransformer(t, "http://www.prividex.com/SonSupercomW2R-read");
		}
		// Any other MIME type, null included, yields no transformer.
		return null;
	}

	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.PRIVIDEX;
	}

}
