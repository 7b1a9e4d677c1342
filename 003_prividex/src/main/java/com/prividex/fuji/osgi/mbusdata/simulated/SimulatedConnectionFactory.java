package com.prividex.fuji.osgi.mbusdata.simulated;

import com.prividex.superprog.license.SuperProgPrividexLicense;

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
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.io.ConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class SimulatedConnectionFactory implements ConnectionFactory {

	private static final Logger logs = LoggerFactory.getLogger(SimulatedConnectionFactory.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgPrividexLicense prividexLicense;

	private static final String SCHEME_NAME = "simulated";

	private static final List<String> validDevices = Arrays.asList("7x9", "731", "739", "W2-L", "Supercom-P");
	private static final Pattern pdev = Pattern.compile("^simulated://([-A-Za-z0-9]*)");

	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("register ConnectionFactory for simulated connections");
		// setup properties with the scheme to register
		Hashtable properties = new Hashtable();
		// The IO connector service picks factories by this io.scheme property, so this array is
		// what routes "simulated:" URIs here.
		properties.put("io.scheme", new String[] { SCHEME_NAME });
		BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
		bc.registerService(ConnectionFactory.class.getName(), this, properties);
	}

	@Override
	public Connection createConnection(String uri, int mode, boolean timeouts) {
		logs.info("createConnection : " + uri);
		String myDev = null;
		// extract the params from the URI
		Matcher mdev = pdev.matcher(uri);
		if (mdev.matches()) {
			myDev = mdev.group(1);
		}
		// return the correct type of connection according to the decoded parameters
		if (myDev != null && validDevices.contains(myDev)) {
			return new SimulatedDataConnection(myDev);
		} else {
			// mode and timeouts are ignored; an unknown or unmatched id gives null instead of an
			// exception, so callers must check the result.
			return null;
		}

	}

}
