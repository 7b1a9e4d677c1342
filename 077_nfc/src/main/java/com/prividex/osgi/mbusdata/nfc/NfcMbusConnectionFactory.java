package com.prividex.osgi.mbusdata.nfc;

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

@Component(
		immediate = true)
public class NfcMbusConnectionFactory implements ConnectionFactory {
	private static final int NFC_MBUS_HALF_BUFFER_SIZE = 64;
	private static final Logger LOG = LoggerFactory.getLogger(NfcMbusConnectionFactory.class);
	/**
	 * Each entry is turned into a Baudrate as "BR_" plus the digits, so a new rate also needs a
	 * matching enum constant or valueOf throws.
	 */
	private static final List<String> validBaudrates =  Arrays.asList("2400", "4800", "9600");
	/**
	 * The port is any name up to the first ";" ("COM3", "/dev/ttyUSB0"), the filter only upper-case
	 * letters and digits, and the baud rate may be empty; an empty or invalid rate leaves the 2400
	 * default.
	 */
	private static final Pattern pdirect = Pattern.compile("^nfc://([^;]*);baudrate=([0-9]*);filter=([A-Z0-9]+)$");
	private static final Pattern pall = Pattern.compile("^nfc://([^;]*);primaryAddress=([0-9]+);baudrate=([0-9]*);filter=([A-Z0-9]+)$");
	/**
	 * The address is digits only and parsed as a Long.
	 */
	private static final Pattern psec = Pattern.compile("^nfc://([^;]*);secondaryAddress=([0-9]+);baudrate=([0-9]*);filter=([A-Z0-9]+)$");


	@Activate
	public void activate(ComponentContext ctx) {  
		LOG.info("register ConnectionFactory for nfc mbus");
		Hashtable<String,String[]> properties = new Hashtable<>();  
		properties.put("io.scheme", new String[]{"nfc"});
		//register service nfc:// to connect to nfc bus connections 
		BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext(); 
		bc.registerService(ConnectionFactory.class.getName(),this,properties);
	}
	public Connection createConnection(String uri, int mode, boolean timeouts){
		LOG.info("createConnection : "+uri);
		//pattern nfc-matcher
		Matcher mdirect = pdirect.matcher(uri);
		Matcher mall = pall.matcher(uri);
		Matcher msec = psec.matcher(uri);

		//read uri
		Long mySecondaryAddress = null;
		String filterStr = null;
		String myPort = null;
		// These defaults apply only to the fields a matched form leaves unset; if no form matches,
		// myPort stays null and no connection is made.
		short myPrimaryAddress = 1;
		Baudrate myBaudRate = Baudrate.BR_2400;

		if (msec.matches()){
			//secondary address
			myPort = msec.group(1);
			String addressStr = msec.group(2);
			// A digit string beyond the Long range throws NumberFormatException out of
			// createConnection.
			mySecondaryAddress = Long.parseLong(addressStr);
			// In this form the primary address is fixed to 253, and the parsed value is kept only
			// as the secondary address.
			myPrimaryAddress = 253;

			String br = msec.group(3);
			// An empty or unlisted rate keeps BR_2400, e.g. "baudrate=19200" yields 2400.
			if (validBaudrates.contains(br)){
				myBaudRate = Baudrate.valueOf("BR_"+br);
			}
			filterStr = msec.group(4);
		}else if (mall.matches()){
			//primary address
			myPort = mall.group(1);
			String primaryAddressStr = mall.group(2);
			// Parsed as short and later cast to byte, e.g. 300 becomes 44 and 255 becomes -1;
			// values above 32767 throw NumberFormatException.
			myPrimaryAddress = Short.parseShort(primaryAddressStr);
			mySecondaryAddress = null;

			String br = mall.group(3);
			if (validBaudrates.contains(br)){
				myBaudRate = Baudrate.valueOf("BR_"+br);
			}
			filterStr = mall.group(4);
		}else if (mdirect.matches()){
			//broadcast reply (direct)
			myPort = mdirect.group(1);
			// The direct form carries no address and always uses primary address 254.
			myPrimaryAddress = 254;
			mySecondaryAddress = null;

			String br = mdirect.group(2);
			if (validBaudrates.contains(br)){
				myBaudRate = Baudrate.valueOf("BR_"+br);
			}
			filterStr = mdirect.group(3);
		}
		LOG.debug("Using port {} and baudrate {}", myPort, myBaudRate);

		// An unknown name such as "XYZ" makes valueOf throw and leaves NONE, which differs from
		// the configuration default AUTO.
		FilteredPhysical.FilterMode filter = FilteredPhysical.FilterMode.NONE;
		try {
			filter = FilteredPhysical.FilterMode.valueOf(filterStr);
		} catch (IllegalArgumentException | NullPointerException e) {
			//could not resolve => keep NONE
		}		
		//create connection
		if (myPort!=null){
			return new NfcMbusConnection(
							new SerialIOPort(myPort,NFC_MBUS_HALF_BUFFER_SIZE),
							myBaudRate, 
							(byte)myPrimaryAddress, 
							mySecondaryAddress,
							filter );
		}else{
			// Reached only when none of the three forms matched, e.g. for the configurator's
			// fallback URI with an empty filter.
			return null;
		}
	}

	/**
	 * Builds a fresh list on every call, in the order 2400, 4800, 9600.
	 */
	static public List<Baudrate> getValidbaudrates(){
		List<Baudrate> ret = new ArrayList<>(validBaudrates.size());
		validBaudrates.forEach(brs -> ret.add(Baudrate.valueOf("BR_"+brs)));
		return ret;
	}
}
