package com.prividex.osgi.mbss.remote.ws;

import java.util.Hashtable;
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

@Component(immediate=true)
public class WebsocketConnectionFactory implements ConnectionFactory {

	public static final String IO_SCHEME_NAME ="mbssws";
	private static final Logger LOG = LoggerFactory.getLogger(WebsocketConnectionFactory.class);
	/**
	 * Both patterns take the id as group 1, the password (Base64 characters allowed) as group 2
	 * and the host as group 3; pall also requires a port, while pport rejects one because its host
	 * class excludes ':'.
	 */
	private static final Pattern pall = Pattern.compile("^"+IO_SCHEME_NAME+"://([A-Za-z0-9]*):([A-Za-z0-9/+=]*)@([A-Za-z0-9][.A-Za-z0-9-]*):([0-9]*)$");
	private static final Pattern pport = Pattern.compile("^"+IO_SCHEME_NAME+"://([A-Za-z0-9]*):([A-Za-z0-9/+=]*)@([A-Za-z0-9][.A-Za-z0-9-]*)$");
	
	@Activate
	public void activate(ComponentContext ctx) {
	    LOG.info("register ConnectionFactory for scheme "+IO_SCHEME_NAME);
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put(ConnectionFactory.IO_SCHEME, new String[] {IO_SCHEME_NAME});
		BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
		bc.registerService(ConnectionFactory.class.getName(), this, properties);
	}
	
	@Override
	public Connection createConnection(String uri, int mode, boolean timeouts) {
	    LOG.info("createConnection : "+uri);
		final Matcher mall = pall.matcher(uri);
		final Matcher mport = pport.matcher(uri);
		
		String connId = null;
		String password = null;
		String myUrl = null;
		int myPort = 443;
		// pport is tried first, and at most one of the two patterns can match a given URI; without
		// a port, 443 stays in force, which the connection maps to the wss scheme.
		if(mport.matches()) {
			connId = mport.group(1);
			password = mport.group(2);
			myUrl = mport.group(3);
		}
		else if(mall.matches()) {
			connId = mall.group(1);
			password = mall.group(2);
			myUrl = mall.group(3);
			final String br = mall.group(4);
			myPort = Integer.parseInt(br);
		}
        LOG.debug("Using address {} and port {}",myUrl,myPort);
		// A URI matching neither pattern leaves myUrl null and produces no connection; mode and
		// timeouts are not used. The id group is read in decimal, the same form getConnectionUri
		// writes.
		if (myUrl != null) {
			return new MbusOverWebsocketConnection(myUrl, myPort, Integer.parseInt(connId), password);
		}
		return null;
	}

}
