/*
 * Supplies HTML display and CSV export support for 323 read tasks. initialize hands the base class
 * the stylesheet path, and fromTransformer then picks a TaskTransformer by MIME type for the
 * Transformer the base class provides. getImage returns one fixed image URL regardless of the
 * device passed in.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices(KnownPrividexDevice.SUPERCOM_323.class)
@ForAgent (Read323TaskFactory.AGENT)
public class Read323ViewHelper extends AbstractViewHelper {
	static final String IMAGE_DIR = "/images/";
	static final String IMAGE_EXTENSION =".png";
	public static final String EXPORT_FILE_TAG = "323-read";
	public static final String PRODUCT_NAME_SOFTWARE = "323";
	// The image name and path are derived from the product name. Here "323" + ".png" gives
	// "/images/323.png".
	public static final String PRODUCT_IMAGE_NAME = PRODUCT_NAME_SOFTWARE + IMAGE_EXTENSION;
	public static final String PRODUCT_IMAGE_PATH = IMAGE_DIR + PRODUCT_IMAGE_NAME;
	static final String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl"; 
	// The image is resolved once at class load from the classpath. Class.getResource returns null
	// if the resource is absent.
	private static final URL IMAGE = Read323ViewHelper.class.getResource(PRODUCT_IMAGE_PATH);
	static final Logger LOG = LoggerFactory.getLogger ( Read323ViewHelper.class );

	/* (non-Javadoc)
	 * @see com.prividex.tasks.sontexradio.AbstractViewHelper#initialize()
	 */
	@Override
	public void initialize() {
		super.initialize(TASK_DISPLAY_XSL);
	}

	/**
	 * Returns the 323 image for any device. 
	 * @param dev the device for which the image is needed 
	 * @return the device's product visual representation
	 */
	public final URL getImage(KnownDevice dev) {
		return IMAGE;
	}

	/* (non-Javadoc)
	 * @see com.prividex.tasks.sontexradio.AbstractViewHelper#fromTransformer(java.lang.String, javax.xml.transform.Transformer, com.prividex.tasks.api.Mapper)
	 */
	@Override
	protected TaskTransformer fromTransformer(String mime, Transformer t, Mapper<String, InputStream> mapper) {
		// "text/csv" yields an export transformer tagged "323-read", and "text/html" a simple
		// display transformer. Any other MIME type, including null, yields null.
		if ("text/csv".equals(mime)) {
			return new ExportTaskTransformer(Read323TaskFactory.AGENT, t, EXPORT_FILE_TAG);
		} else if ("text/html".equals(mime)){
			return new SimpleDisplayTaskTransformer(t, Read323TaskFactory.AGENT);
		} else {
			return null;
		}
	}

	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.PRIVIDEX;
	}

}
