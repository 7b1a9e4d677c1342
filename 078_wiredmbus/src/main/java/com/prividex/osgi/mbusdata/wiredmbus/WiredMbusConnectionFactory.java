package com.prividex.osgi.mbusdata.wiredmbus;

import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.win.SerialIOPort;
import com.prividex.mbuscomm.datalink.FilteredPhysical;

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

/**
 * 
 * Connection Factory for Wired MBus protocol.
 * 
 */
@Component(immediate = true)
public class WiredMbusConnectionFactory implements ConnectionFactory {
	private static final int WIRED_MBUS_HALF_BUFFER_SIZE = 64;
	private static final Logger LOG = LoggerFactory.getLogger(WiredMbusConnectionFactory.class);
	/**
	 * Text forms of the accepted rates; a rate outside this list, or an empty one, falls back to
	 * the 2400 default.
	 */
	private static final List<String> validBaudrates = Arrays.asList("300", "600", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200");
	/**
	 * Port and baudrate may be empty, but address and filter must be present; the port is any name
	 * up to the first ";" ("COM3", "/dev/ttyUSB0").
	 */
	private static final Pattern pall = Pattern.compile("^mbus://([^;]*);primaryAddress=([0-9]+);baudrate=([0-9]*);filter=([A-Z0-9]+)$");
	/**
	 * Same shape with secondaryAddress; at most one pattern can match a URI, because the key after
	 * the port differs.
	 */
	private static final Pattern psec = Pattern.compile("^mbus://([^;]*);secondaryAddress=([0-9]+);baudrate=([0-9]*);filter=([A-Z0-9]+)$");
	
	@Activate
	public void activate(ComponentContext ctx) {
		LOG.info("register ConnectionFactory for wired mbus");
		Hashtable<String, String[]> properties = new Hashtable<>();
		// The io.scheme property is how the OSGi IO Connector service selects a factory for the
		// mbus scheme.
		properties.put("io.scheme", new String[] {"mbus"});
		BundleContext bc  = FrameworkUtil.getBundle(getClass()).getBundleContext();
		bc.registerService(ConnectionFactory.class.getName(), this, properties );
	}
	
	@Override
	public Connection createConnection(String uri, int mode, boolean timeouts) {
		LOG.info("createConnection : "+uri);
    	Matcher mall = pall.matcher(uri);
    	Matcher msec = psec.matcher(uri);
    	Long mySecondaryAddress = null;
    	String filterStr = null;
		String myPort = null;
		// Defaults for a URI that matches neither pattern; myPort then stays null and no
		// connection is made.
		short myPrimaryAddress = 1;
		Baudrate myBaudRate = Baudrate.BR_2400;
		if (msec.matches()) {
			myPort = msec.group(1);
			String addressStr = msec.group(2);
			// Long.parseLong throws NumberFormatException for a digit string beyond the long
			// range, for example 20 digits.
			mySecondaryAddress = Long.parseLong(addressStr);
			// Secondary mode always passes primary address 253, which the byte cast below turns
			// into -3.
			myPrimaryAddress = (short) 253;
			String br = msec.group(3);
			if (validBaudrates.contains(br)) {
				myBaudRate = Baudrate.valueOf("BR_"+br);
			}
			filterStr = msec.group(4);
		} else if (mall.matches()) {
			myPort = mall.group(1);
			String primaryAddressStr = mall.group(2);
			// Short.parseShort accepts values up to 32767; the later byte cast keeps only the low
			// 8 bits, so 300 becomes 44.
			myPrimaryAddress = Short.parseShort(primaryAddressStr);
			mySecondaryAddress = null;
			String br = mall.group(3);
			// For example, "9600" becomes BR_9600; an empty rate group keeps BR_2400.
			if (validBaudrates.contains(br)) {
				myBaudRate = Baudrate.valueOf("BR_"+br);
			}
			filterStr = mall.group(4);
		}
		LOG.debug("Using port {} and baudrate {}", myPort, myBaudRate);
		// Falls back to NONE when the filter text names no constant, or when no pattern matched
		// and filterStr is null, since valueOf then throws NullPointerException.
		FilteredPhysical.FilterMode filter = FilteredPhysical.FilterMode.NONE;
		try {
			filter = FilteredPhysical.FilterMode.valueOf(filterStr);
		} catch (IllegalArgumentException | NullPointerException e) {
			// unknown or missing filter: keep NONE
		}
		// Returns null when the URI matched neither pattern; otherwise each call creates a new
		// SerialIOPort.
		if (myPort != null)
        	return new WiredMbusConnection(new SerialIOPort(myPort, WIRED_MBUS_HALF_BUFFER_SIZE), myBaudRate, (byte)myPrimaryAddress, mySecondaryAddress, filter);
    	else
    		return null;
	}
	
	/**
	 * Builds a new list on each call, mapping "300" to BR_300 and so on in list order.
	 */
	public static List<Baudrate> getValidbaudrates() {
		List<Baudrate> ret = new ArrayList<Baudrate>(validBaudrates.size());
		validBaudrates.forEach(brs -> ret.add(Baudrate.valueOf("BR_"+brs)));
		return ret;
	}

}
