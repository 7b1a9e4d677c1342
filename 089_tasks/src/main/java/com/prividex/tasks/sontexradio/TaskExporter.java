/*
 * Sends the task data for one device to a TaskTransformer chosen by agent and known device, and
 * runs it. The constructor registers a default transformer whose stylesheets come from the mapper,
 * then initializes the registered transformers. Each process call resolves the device id, then
 * uses a registered transformer or gets a CSV one from a view helper and registers it, and passes
 * in the shared parameters, output listener and URI resolver. Call the setters before process,
 * since each call copies their current values into the transformer. Both lookup maps grow as
 * transformers are registered.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.Supplier;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.TaskTransformerOutputListener;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.ViewHelper;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.util.TaskHelper;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskExporter {

    private static final String EXPORT_ROAD_XSL = "/xml/exportmaincsv.xsl";
    private static final Logger LOG = LoggerFactory.getLogger(TaskExporter.class);

    private TaskTransformerOutputListener outputListener;
    /**
     * General parameters, copied into the chosen transformer on each process call; clearParameters
     * empties only this map.
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();
    /**
     * Maps each device id to a known device, filled from registered transformers and checked
     * before KnownDevice.find; the last registration for an id wins.
     */
    private Map<DeviceId, KnownDevice> exportDevicesMap = new LinkedHashMap<DeviceId, KnownDevice>();
    private URIResolver uriResolver;

    private Mapper<String, InputStream> mapper;

    public TaskExporter(final Mapper<String, InputStream> mapper) throws TransformerConfigurationException,
            TransformerFactoryConfigurationError {
        this.mapper = mapper;
        // transformerMap is declared further down, but its initializer runs before this body, so
        // registration works here.
        registerTransformer(getDefaultTransformer());
        initialize();
    }

    protected DefaultExportTaskTransformer getDefaultTransformer() throws TransformerConfigurationException,
            TransformerFactoryConfigurationError {

        final String columnsContent = "<columns/>";
        // The stylesheet stream is fetched from the mapper each time the supplier is asked, not
        // once here.
        return new DefaultExportTaskTransformer(new Supplier<InputStream>(){
                            @Override
                            public InputStream get() {
                                return mapper.map(EXPORT_ROAD_XSL);
                            }}, new URIResolver()  {

                                @Override
                                public Source resolve(String href, String base) throws TransformerException {
                                    LOG.info("resolve "+ href + " base " + base);
                                    // That one internal href gets the in-memory empty columns
                                    // document; any other href is loaded through the mapper under
                                    // /xml/.
                                    if ("internal:colums.xml".equals(href)) {
                                        LOG.info("returning content: " + columnsContent);
                                        return new StreamSource(new StringReader(columnsContent));
                                    }
                                    return new StreamSource(mapper.map("/xml/" + href));
                                }
                            });
    }

    private void initialize() {
        // values() yields one entry per key, so a transformer registered under several tuples is
        // initialized once per tuple.
        for (TaskTransformer t : transformerMap.values()) {
            t.initialize();
        }
    }

    public void clearParameters() {
        parameters.clear();
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public void setOutputListener(TaskTransformerOutputListener listener) {
        outputListener = listener;
    }

    public void setURIResolver(URIResolver resolver) {
        uriResolver = resolver;
    }

    public String outputFile(String agent, KnownDevice d) {
        return null;
    }

    Map<Tuple<String, KnownDevice>, TaskTransformer> transformerMap = new HashMap<Tuple<String, KnownDevice>, TaskTransformer>();

    public void process(String agent, DeviceId devId, Supplier<Source> supplier) {
        DeviceId did = devId;
        // Only an unknown radio is replaced; the rebuilt id keeps the maker, type and version.
        if (ConnectionType.UNKNOWN.equals(did.getRadio())) {
            ConnectionType ct = resolveConnectionType(agent, devId);
            if (ct != null && !ConnectionType.UNKNOWN.equals(ct)) {
                did = new DeviceId(devId.getManufacturer(), devId.getDeviceType(), devId.getVersion(), ct);
            }
        }
        KnownDevice kd = exportDevicesMap.get(did);
        if (kd == null) {
            kd = KnownDevice.find(did);
        }
        LOG.info("process " + agent + ", device = " + did + ", type = " + kd);
        TaskTransformer t = null;
        // Lookup order: the exact (agent, device) pair, then the agent's UNKNOWN-device entry,
        // then a view helper.
        if (transformerMap.get(new Tuple<String, KnownDevice>(agent, kd)) != null) {
            t = transformerMap.get(new Tuple<String, KnownDevice>(agent, kd));
        } else if (transformerMap.get(new Tuple<String, KnownDevice>(agent, KnownDevice.UNKNOWN.instance)) != null) {
            t = transformerMap.get(new Tuple<String, KnownDevice>(agent, KnownDevice.UNKNOWN.instance));
        } else {
            ViewHelper vh = TaskHelper.findViewHelper(agent, kd.getClass());
            if (vh != null) {
                try {
                    // A new CSV transformer is registered under its own supported tuples, so later
                    // calls reuse it directly only if those include this pair.
                    TaskTransformer vht = vh.getTransformer(kd, "text/csv", mapper);
                    if (vht != null) {
                        vht.initialize();
                        registerTransformer(vht);
                        t = vht;
                    }
                } catch (IllegalStateException e) {
                    LOG.info("No transformer for agent" + agent + " and mime type " + "text/csv");
                }
            }
        }
        // The processed check gets the caller's id, while process gets the resolved one.
        if (t != null && !t.isProcessed(agent, kd, devId)) {
            // Clearing first keeps values from an earlier device out; the values taken from the id
            // are set after the general ones, so they override entries with the same name.
            t.clearParameters();
            for (Map.Entry<String, Object> p : parameters.entrySet()) {
                t.setParameter(p.getKey(), p.getValue());
            }
            // A three-character maker code such as SON is passed on; a null code or one of another
            // length is not.
            if (did.getManufacturer() != null && did.getManufacturer().length() == 3) {
                t.setParameter("manufacturerId", did.getManufacturer());
            }
            if (!Medium.UNCHANGED.equals(did.getDeviceType())) {
                t.setParameter("deviceType", did.getDeviceType().getValue());
            }
            t.setOutputListener(outputListener);
            t.setURIResolver(uriResolver);
            t.process(agent, kd, did, supplier);
        } else {
            LOG.info("No need to call process for agent" + agent + ", device" + kd);
        }
    }

    /**
     * Only the WirelessMBus read agent gives WMBUS; any other agent, including null, gives PRIVIDEX.
     */
    private ConnectionType resolveConnectionType(String agent, DeviceId devId) {
        if ("http://www.prividex.com/WirelessMBus-read".equals(agent)) {
            return ConnectionType.WMBUS;
        }
        return ConnectionType.PRIVIDEX;
    }

    protected void registerTransformer(TaskTransformer vht) {
        for (Tuple<String, KnownDevice> tuple : vht.getSupportedDevices()) {
            transformerMap.put(tuple, vht);
            for (DeviceId did : tuple.getRight().getValidDeviceIds()) {
                exportDevicesMap.put(did, tuple.getRight());
            }
        }
    }

}
