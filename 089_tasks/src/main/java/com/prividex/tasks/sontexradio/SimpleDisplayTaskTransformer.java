/*
 * Runs an XSLT Transformer over a task's source and forwards the resulting bytes as HTML to an
 * output listener. Each instance adds its agent, paired with the unknown device, to a static set
 * shared by all instances, and getSupportedDevices returns that set. Callers set the listener
 * before process and may add parameters or a URI resolver first. isProcessed always answers false,
 * so no task is reported as already done.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Supplier;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.TaskTransformerOutputListener;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleDisplayTaskTransformer implements TaskTransformer {
	private static final Logger LOG = LoggerFactory
			.getLogger(SimpleDisplayTaskTransformer.class);
	private Transformer taskExportTransformer;
	private TaskTransformerOutputListener myOutputListener;

	public SimpleDisplayTaskTransformer(Transformer t, String agent) {
		this.taskExportTransformer = t;
		registerDeviceType(agent, KnownDevice.UNKNOWN.instance);
	}

	/**
	 * Static and never cleared, so it keeps growing with every instance constructed, for every
	 * agent.
	 */
	private static Set<Tuple<String, KnownDevice>> agentMap = new HashSet<Tuple<String, KnownDevice>>();

	private static void registerDeviceType(String agent, KnownDevice instance) {
		agentMap.add(new Tuple<String, KnownDevice>(agent, instance));
	}

	public void clearParameters() {
		taskExportTransformer.clearParameters();
	}

	public void setParameter(String name, Object value) {
		taskExportTransformer.setParameter(name, value);
	}

	@Override
	public void setOutputListener(TaskTransformerOutputListener listener) {
		myOutputListener = listener;
	}

	/**
	 * The transformer's current resolver is tried first, and the given one is consulted only when
	 * that resolver is null or returns null. Each call wraps the previous chain again, so repeated
	 * calls nest.
	 */
	@Override
	public void setURIResolver(URIResolver uriResolver) {
		// chain the transformer's existing resolver before the given one
		taskExportTransformer.setURIResolver(new URIResolver() {
			private URIResolver r1;
			private URIResolver r2;

			public Source resolve(String href, String base)
					throws TransformerException {
				Source ret = null;
				if (r1 != null) {
					ret = r1.resolve(href, base);
				}
				if (ret == null && r2 != null) {
					ret = r2.resolve(href, base);
				}

				return ret;
			}

			// Returns the same instance so it can be configured inline as the argument to
			// setURIResolver.
			public URIResolver setResolvers(URIResolver r1, URIResolver r2) {
				this.r1 = r1;
				this.r2 = r2;
				return this;
			}

		}.setResolvers(taskExportTransformer.getURIResolver(), uriResolver));
	}

	@Override
	public final void initialize() {

	}

	@Override
	public void process(String agent, KnownDevice kd, DeviceId devId,
			Supplier<Source> inSupplier) {
		Source in = inSupplier.get();

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Result out = new StreamResult(outputStream);
		LOG.info("Set device to " + agent);
		// The "device" parameter stays on the transformer for later calls until clearParameters is
		// called.
		taskExportTransformer.setParameter("device", agent);
		try {
			// A failed transform is logged, and any partial output is not passed on.
			taskExportTransformer.transform(in, out);
		} catch (TransformerException e) {
			LOG.error("Transform failed for device " + agent, e);
			return;
		}

		LOG.info("outputStream.size() = " + outputStream.size());
		// Empty output is dropped. Non-empty output is copied out and given to the listener under
		// "html", so the listener must be set by then.
		if (outputStream.size() > 0) {
			byte[] bytes = outputStream.toByteArray();
			myOutputListener.concatenate("html", new ByteArrayInputStream(bytes));
		}

	}

	@Override
	public boolean isProcessed(String agent, KnownDevice kd, DeviceId devId) {
		return false;
	}

	@Override
	public Collection<Tuple<String, KnownDevice>> getSupportedDevices() {
		return agentMap;
	}

}
