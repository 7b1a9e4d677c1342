/*
 * Supplies the display side of the SQ1 read agent: the XSL used to render tasks, a fixed device
 * image, the connection type, and a transformer chosen by MIME type.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sq1.SQ1;

import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices(SQ1.class)
@ForAgent(ReadSq1TaskFactory.AGENT)
public class ReadSq1ViewHelper extends AbstractViewHelper {
	
	static final String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl";
	/**
	 * Resolved once when the class loads. Class.getResource returns null if the image is absent
	 * from the classpath, and getImage then returns that null for every device.
	 */
	private static final URL IMAGE = ReadSq1ViewHelper.class.getResource("/images/sq1.png");
	static final Logger LOG = LoggerFactory.getLogger(ReadSq1ViewHelper.class);
	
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
		
		// CSV export is tagged with the factory's UI key; any other MIME type, null included, gets
		// null.
		if ("text/csv".equals(mime)) {
			return new ExportTaskTransformer(ReadSq1TaskFactory.AGENT, t, ReadSq1TaskFactory.UI_KEY);
		}
		if ("text/html".equals(mime)) {
			return new SimpleDisplayTaskTransformer(t, ReadSq1TaskFactory.AGENT);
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
