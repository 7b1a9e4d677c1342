/*
 * Runs task input through one injected XSLT Transformer and passes the HTML it produces to an
 * output listener. A static table maps each (agent, device) pair to the agent string that the
 * stylesheet receives as its "device" parameter. The static initializer fills that table before
 * any instance exists. For each call, process looks up the pair, sets the parameter, transforms
 * into an in-memory buffer and forwards non-empty output under the name "html". Parameters and URI
 * resolvers go straight to the shared Transformer, so they persist across process calls until
 * clearParameters or initialize runs, and setOutputListener must be called before any output is
 * produced.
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
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDisplayTaskTransformer implements TaskTransformer {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultDisplayTaskTransformer.class);
    /**
     * Shared by every process call: "device" is overwritten on each call, while any other
     * parameter stays until cleared.
     */
    private Transformer taskExportTransformer;
    /**
     * Null until setOutputListener is called; process dereferences it only when a transform
     * produced at least one byte.
     */
    private TaskTransformerOutputListener myOutputListener;

    public DefaultDisplayTaskTransformer(Transformer t) {
        taskExportTransformer = t;
    }

    /**
     * Keyed by (agent, device). Wireless M-Bus entries share one agent and differ only by device.
     * The value is the agent the stylesheet receives. The key set also serves as the
     * supported-device list.
     */
    private static Map<Tuple<String, KnownDevice>, String> agentMap = new HashMap<>();

    static {
        // Wired agents use the three-argument overload, so each maps to itself and the stylesheet
        // sees the incoming agent unchanged.
        registerDeviceType("http://www.prividex.com/Son281-read", KnownDevice.UNKNOWN.instance, "281-read");
        registerDeviceType("http://www.prividex.com/Son323-read", KnownDevice.UNKNOWN.instance, "323-read");
        registerDeviceType("http://www.prividex.com/SonSac-read", KnownDevice.UNKNOWN.instance, "sac-read");
        registerDeviceType("http://www.prividex.com/Son502-read", KnownDevice.UNKNOWN.instance, "502-read");
        registerDeviceType("http://www.prividex.com/Son531-read", KnownDevice.UNKNOWN.instance, "531-read");
        registerDeviceType("http://www.prividex.com/Son539-read", KnownDevice.UNKNOWN.instance, "539-read");
        registerDeviceType("http://www.prividex.com/Son540-read", KnownDevice.UNKNOWN.instance, "540-read");
        registerDeviceType("http://www.prividex.com/Son541-read", KnownDevice.UNKNOWN.instance, "541-read");
        registerDeviceType("http://www.prividex.com/Son556-read", KnownDevice.UNKNOWN.instance, "556-read");
        registerDeviceType("http://www.prividex.com/Son566-read", KnownDevice.UNKNOWN.instance, "566-read");
        registerDeviceType("http://www.prividex.com/Son580-read", KnownDevice.UNKNOWN.instance, "580-read");
        registerDeviceType("http://www.prividex.com/Son581-read", KnownDevice.UNKNOWN.instance, "581-read");
        registerDeviceType("http://www.prividex.com/Son582-read", KnownDevice.UNKNOWN.instance, "582-read");
        registerDeviceType("http://www.prividex.com/Son583-read", KnownDevice.UNKNOWN.instance, "583-read");
        registerDeviceType("http://www.prividex.com/Son590-read", KnownDevice.UNKNOWN.instance, "590-read");
        registerDeviceType("http://www.prividex.com/Son656-read", KnownDevice.UNKNOWN.instance, "656-read");
        registerDeviceType("http://www.prividex.com/Son7x9-read", KnownDevice.UNKNOWN.instance, "7x9-read");

        // These keys share one agent and differ by device, so a different agent string is sent on
        // for each device; for example, the PRIVIDEX_566 pair is sent on as the agent ending in
        // Son868-read.
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexDevice.PRIVIDEX_566.instance, "566-read", "http://www.prividex.com/Son868-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexWMBusDevice.SUPERCOM_327.instance, "323-read", "http://www.prividex.com/Son327-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexWMBusDevice.SUPERCOM_547.instance, "547-read", "http://www.prividex.com/Son547-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexWMBusDevice.SUPERCOM_587.instance, "587-read", "http://www.prividex.com/Son587-read");

        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownDanfossDevice.SONOREAD_HCA.instance, "SonoHCA-read", "http://www.prividex.com/Dfs868-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexDevice.SUPERCAL_7x9.instance, "7x9-read", "http://www.prividex.com/Son7x9-wMBus-read");
    }


    /**
     * Shortcut for entries whose stylesheet agent equals the lookup agent.
     */
    private static void registerDeviceType(String agent, KnownDevice instance, String fileName) {
        registerDeviceType(agent, instance, fileName, agent);
    }

    /**
     * Records only the agent mapping; a second registration of an equal key replaces the earlier
     * value.
     */
    private static void registerDeviceType(String agent, KnownDevice instance, String fileName, String transformAgent) {
        agentMap.put(new Tuple<>(agent, instance), transformAgent);
    }

    @Override
    public final void initialize() {
        // Clearing here keeps parameters set in an earlier run from reaching the next transform.
        clearParameters();
    }

    @Override
    public final void clearParameters() {
        taskExportTransformer.clearParameters();
    }

    @Override
    public void setParameter(String name, Object value) {
        taskExportTransformer.setParameter(name, value);
    }

    @Override
    public void setOutputListener(TaskTransformerOutputListener listener) {
        myOutputListener = listener;
    }

    @Override
    public void setURIResolver(URIResolver uriResolver) {
        // Installs a chaining resolver: the resolver already on the Transformer is asked first,
        // and the new one is asked only when the first returns null. Repeated calls nest the
        // chains, so earlier resolvers keep priority.
        taskExportTransformer.setURIResolver(new URIResolver() {
            private URIResolver resolver1;
            private URIResolver resolver2;

            @Override
            public Source resolve(String href, String base) throws TransformerException {
                Source ret = null;
                if (resolver1 != null) ret = resolver1.resolve(href, base);
                if (ret == null && resolver2 != null) ret = resolver2.resolve(href, base);
                return ret;
            }

            // Returns this so the anonymous class, which cannot take constructor arguments, can be
            // configured inline and passed in one expression.
            public URIResolver setResolvers(URIResolver resolver1, URIResolver resolver2) {
                this.resolver1 = resolver1;
                this.resolver2 = resolver2;
                return this;
            }
        }.setResolvers(taskExportTransformer.getURIResolver(), uriResolver));
    }

    @Override
    public void process(String agent, KnownDevice kd, DeviceId devId, Supplier<Source> inSupplier) {
        // The supplier is invoked once per call, and it is invoked before the lookup, so even a
        // failing transform consumes one input.
        Source in = inSupplier.get();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        Result out = new StreamResult(outputStream);
        // The mapped agent from agentMap is applied, falling back to the input agent when the
        // (agent, device) pair is not registered.
        String transformAgent = agentMap.getOrDefault(new Tuple<>(agent, kd), agent);
        LOG.info("Set device to " + transformAgent);
        taskExportTransformer.setParameter("device", transformAgent);

        try {
            // A failed transform is logged, and any partial output is not passed on.
            taskExportTransformer.transform(in, out);
        } catch (TransformerException e) {
            LOG.error("Transform failed for device " + transformAgent, e);
            return;
        }

        LOG.info("outputStream.size() = " + outputStream.size());
        // Empty output is dropped. Every non-empty result is sent under the same name "html", so
        // successive devices concatenate into one output.
        if (outputStream.size() > 0)
            myOutputListener.concatenate("html", new ByteArrayInputStream(outputStream.toByteArray()));
    }

    @Override
    public boolean isProcessed(String agent, KnownDevice kd, DeviceId devId) {
        // No state is kept, so every pair is reported as not yet processed.
        return false;
    }

    @Override
    public Collection<Tuple<String, KnownDevice>> getSupportedDevices() {
        // Returns the live key set of the static map, which is shared by all instances, rather
        // than a copy.
        return agentMap.keySet();
    }
}
