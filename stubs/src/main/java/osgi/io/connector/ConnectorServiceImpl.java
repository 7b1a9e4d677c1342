/*
 * STAND-IN for the host's IO Connector Service (org.osgi.service.io.ConnectorService), of which no
 * implementation is served here. As the OSGi IO Connector specification describes it, it opens a
 * URI through the ConnectionFactory service registered for the URI's scheme (service property
 * io.scheme), taking the highest service.ranking first, then the lowest service.id, and returns
 * what that factory creates (null when it takes no such URI); with no factory for the scheme it
 * throws ConnectionNotFoundException.
 */
package osgi.io.connector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.io.ConnectionFactory;
import org.osgi.service.io.ConnectorService;

@Component(service = ConnectorService.class)
public class ConnectorServiceImpl implements ConnectorService {

	private BundleContext context;

	@Activate
	void activate(BundleContext context) {
		this.context = context;
	}

	@Override
	public Connection open(String name) throws IOException {
		return open(name, READ_WRITE, false);
	}

	@Override
	public Connection open(String name, int mode) throws IOException {
		return open(name, mode, false);
	}

	@Override
	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		if (name == null || name.indexOf(':') <= 0) {
			throw new IllegalArgumentException("Not a URI: " + name);
		}
		if (mode != READ && mode != WRITE && mode != READ_WRITE) {
			throw new IllegalArgumentException("Invalid mode: " + mode);
		}
		String scheme = name.substring(0, name.indexOf(':'));
		List<ServiceReference<ConnectionFactory>> refs;
		try {
			refs = new ArrayList<>(context.getServiceReferences(ConnectionFactory.class,
					"(" + ConnectionFactory.IO_SCHEME + "=" + scheme + ")"));
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException("Invalid scheme: " + scheme, e);
		}
		// ServiceReference orders by ranking, then by id, the highest last
		Collections.sort(refs, Collections.reverseOrder());
		for (ServiceReference<ConnectionFactory> ref : refs) {
			ConnectionFactory factory = context.getService(ref);
			if (factory == null) {
				continue;
			}
			try {
				// the selected factory's answer, null when it takes no such URI
				return factory.createConnection(name, mode, timeouts);
			} finally {
				context.ungetService(ref);
			}
		}
		throw new ConnectionNotFoundException("No connection factory for " + name);
	}

	@Override
	public InputStream openInputStream(String name) throws IOException {
		return ((InputConnection) open(name, READ)).openInputStream();
	}

	@Override
	public DataInputStream openDataInputStream(String name) throws IOException {
		return ((InputConnection) open(name, READ)).openDataInputStream();
	}

	@Override
	public OutputStream openOutputStream(String name) throws IOException {
		return ((OutputConnection) open(name, WRITE)).openOutputStream();
	}

	@Override
	public DataOutputStream openDataOutputStream(String name) throws IOException {
		return ((OutputConnection) open(name, WRITE)).openDataOutputStream();
	}
}
