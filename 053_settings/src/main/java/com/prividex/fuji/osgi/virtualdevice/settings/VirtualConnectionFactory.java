/*
 * Turns "virtualSettings" URIs into VirtualMbusConnection objects for the OSGi IO connector
 * framework. On activation the component registers itself as a ConnectionFactory for that scheme.
 * Later, createConnection parses the device name and directory out of each URI. A directory of
 * "internal" is checked first and yields no directory. Any other allowed directory is passed
 * through as written.
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.io.Connection;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.io.ConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class VirtualConnectionFactory implements ConnectionFactory {

    private static final Logger LOG = LoggerFactory.getLogger(VirtualConnectionFactory.class);

    /**
     * Device names allow letters, digits, space, dash, dot and underscore; directories
     * additionally allow colon, backslash and slash. Both groups may be empty.
     */
    private final static Pattern patternAll = Pattern
	    .compile("^virtualSettings://device=([- ._a-zA-Z0-9]*);directory=([- ._:/\\\\a-zA-Z0-9]*)$");

    /**
     * Any URI this pattern matches also matches patternAll, because "internal" is made of allowed
     * characters, so the two must be tried in the right order.
     */
    private final static Pattern patternPort = Pattern
	    .compile("^virtualSettings://device=([- ._a-zA-Z0-9]*);directory=internal$");
    
    @Activate
    public void activate(ComponentContext ctx) {
	LOG.info("register ConnectionFactory for virtual");
	// The "io.scheme" property is how the connector service picks a factory for a URI scheme, so
	// without it this factory would never be chosen.
	Hashtable properties = new Hashtable();
	properties.put("io.scheme", new String[] { "virtualSettings" });

	Bundle bundle = FrameworkUtil.getBundle(getClass());
	BundleContext bundleContext = bundle.getBundleContext();
	bundleContext.registerService(ConnectionFactory.class.getName(), this, properties);
    }

    @Override
    public Connection createConnection(String uri, int mode, boolean timeouts) {
	LOG.info("createConnection : " + uri);
	Matcher matcherAll = patternAll.matcher(uri);
	Matcher matcherPort = patternPort.matcher(uri);

	String myFile = null;
	String myDir = null;

	if (matcherPort.matches()) {
	    myFile = matcherPort.group(1);

	} else if (matcherAll.matches()) {
	    myFile = matcherAll.group(1);
	    myDir = matcherAll.group(2);
	}
	LOG.debug("Using file {}, dir {}", myFile, myDir);
	// Only a URI matching neither pattern leaves myFile null. A matched empty device name is "",
	// which still creates a connection.
	if (myFile == null)
	    return null;

	return new VirtualMbusConnection(myFile, myDir);
    }

}
