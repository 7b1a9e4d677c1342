/*
 * Registers an OSGi IO ConnectionFactory for the "optical" scheme and turns an optical URI into a
 * serial WiredProbeConnection. createConnection accepts either a bare port form or the full form
 * with baud rate and filter. Missing or unknown values fall back to 2400 baud and FilterMode.NONE.
 * getValidbaudrates gives the same rate list to the configurator's combo box.
 */
package com.prividex.fuji.osgi.mbusdata.optical;

import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.win.SerialIOPort;
import com.prividex.mbuscomm.datalink.FilteredPhysical.FilterMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.io.Connection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.io.ConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class OpticalConnectionFactory implements ConnectionFactory {

	private final static int OPTICAL_HALF_BUFFER_SIZE = 64;
	private final static Logger LOG = LoggerFactory.getLogger(OpticalConnectionFactory.class);

	// All possible baudrates we support
	private static final List<String> validBaudrates = Arrays.asList("300", "600", "1200", "2400", "4800", "9600",
			"19200");

	/**
	 * The port is any name up to the first ";", as the port list gives it ("COM3", "/dev/ttyUSB0").
	 */
	public static final Pattern PATTERN_ALL_PARAMS = Pattern
			.compile("^optical://([^;]*);baudrate=([0-9]*);filter=([A-Z0-9]+)$");
	private final static Pattern pport = Pattern.compile("^optical://([^;]*)");

	@Activate
	public void activate(ComponentContext ctx) {
		LOG.info("register ConnectionFactory for optical");
		Hashtable properties = new Hashtable();
		// io.scheme tells the OSGi Connector service which URI scheme this factory handles.
		properties.put("io.scheme", new String[] { "optical" });
		BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
		bc.registerService(ConnectionFactory.class.getName(), this, properties);
	}

	@Override
	public Connection createConnection(String uri, int mode, boolean timeouts) {

		LOG.info("createConnection : " + uri);
		// <URI> ::= "optical://"<portname>";baudrate="<baudrate>";filter="<FilteredPhysical.FilterMode>
		// alternative
		// <URI> ::= "optical://"<portname>
		Matcher mall = PATTERN_ALL_PARAMS.matcher(uri);
		Matcher mport = pport.matcher(uri);
		String myPort = null;
		// Defaults kept when the URI gives no usable value.
		Baudrate myBaudRate = Baudrate.BR_2400;
		String filterStr = FilterMode.NONE.toString();
		if (mport.matches()) {
			myPort = mport.group(1);
			filterStr = FilterMode.NONE.toString();
		} else if (mall.matches()) {
			myPort = mall.group(1);
			String br = mall.group(2);
			// Only listed rates are mapped by name, so "9600" becomes BR_9600, while "115200" or
			// an empty rate keeps BR_2400.
			if (validBaudrates.contains(br)) {
				myBaudRate = Baudrate.valueOf("BR_" + br);
			}
			filterStr = mall.group(3);
		}
		LOG.debug("Using port {}, baudrate {} and filter {}", myPort, myBaudRate, filterStr);
		FilterMode filter = FilterMode.NONE;
		// An unknown filter name throws IllegalArgumentException, which is caught, so NONE stays
		// in place.
		try {
			filter = FilterMode.valueOf(filterStr);
		} catch (IllegalArgumentException | NullPointerException e) {
		}

		if (myPort != null)
			return new WiredProbeConnection(new SerialIOPort(myPort, OPTICAL_HALF_BUFFER_SIZE), myBaudRate, filter);
		else
			return null;

	}

	/**
	 * Builds a new list on each call, keeping the list order from BR_300 to BR_19200.
	 */
	public static List<Baudrate> getValidbaudrates() {
		List<Baudrate> ret = new ArrayList<>(validBaudrates.size());
		validBaudrates.forEach(brs -> {
			ret.add(Baudrate.valueOf("BR_" + brs));
		});
		return ret;
	}

}
