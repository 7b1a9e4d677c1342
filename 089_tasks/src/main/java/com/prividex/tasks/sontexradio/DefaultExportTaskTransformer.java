/*
 * Transforms device task input with an XSLT stylesheet compiled in the constructor and appends the
 * results to named output files through a listener. Two static tables keyed by (agent, device)
 * give each pair an output file name and the agent string that the stylesheet receives as
 * "device". Lookups fall back to the (agent, UNKNOWN) entry. Each resolved stylesheet agent is
 * transformed at most once per instance, recorded in processedTypes. Each output file gets the
 * header only on its first non-empty write, tracked in needHeaders. setOutputListener must be
 * called before process can write anything.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Supplier;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.TaskTransformerOutputListener;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.supercal5.SUPERCAL_5;
import com.prividex.tasks.supercomw1.SupercomW1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultExportTaskTransformer implements TaskTransformer {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultExportTaskTransformer.class);
    private Transformer taskExportTransformer;
    private TaskTransformerOutputListener myOutputListener;

    /**
     * output files which have not received a header yet
     */
    private Set<String> needHeaders;

    /**
     * LinkedHashMap keeps the static block's registration order, and that is the order
     * getSupportedDevices iterates in.
     */
    private static Map<Tuple<String, KnownDevice>, String> filenameMap = new LinkedHashMap<>();
    /**
     * Same keys as filenameMap, because registerDeviceType always writes both tables together.
     */
    private static Map<Tuple<String, KnownDevice>, String> agentMap = new LinkedHashMap<>();

    public DefaultExportTaskTransformer(Supplier<InputStream> stream, URIResolver uriResolver)
            throws TransformerConfigurationException,
            TransformerFactoryConfigurationError {

        // A resolver set on the factory is used while the stylesheet is compiled and becomes the
        // default resolver of the Transformer created from it.
        TransformerFactory factory = TransformerFactory
                .newInstance();
        if (uriResolver != null)
            factory.setURIResolver(uriResolver);

        // The supplier is called once and its stream is read here; a compilation error surfaces as
        // TransformerConfigurationException from the constructor.
        taskExportTransformer = factory.newTransformer(
                new StreamSource(stream.get())
        );
        taskExportTransformer.setOutputProperty("encoding", "UTF-8");

        // Every file name starts out needing a header. Copying into a new HashSet keeps removals
        // per instance and leaves the static map untouched.
        needHeaders = new HashSet<>(filenameMap.values());
    }

    static {
        // Wired agents with UNKNOWN device map to themselves. Several agents share one output
        // file, for example SonSac writes into "323-read".
        registerDeviceType("http://www.prividex.com/Son281-read", KnownDevice.UNKNOWN.instance, "281-read");
        registerDeviceType("http://www.prividex.com/Son323-read", KnownDevice.UNKNOWN.instance, "323-read");
        registerDeviceType("http://www.prividex.com/SonSac-read", KnownDevice.UNKNOWN.instance, "323-read");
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

        registerDeviceType("http://www.prividex.com/SonSupercal5-read", KnownDevice.UNKNOWN.instance, "SonSupercal5-read");
        registerDeviceType("http://www.prividex.com/SonSuperaqua1-read", KnownDevice.UNKNOWN.instance, "SonSuperaqua1-read");
        registerDeviceType("http://www.prividex.com/SonSupercomW1R-read", KnownDevice.UNKNOWN.instance, "SonSupercomW1-read");
        registerDeviceType("http://www.prividex.com/SonSupercomW2R-read", KnownDevice.UNKNOWN.instance, "SonSupercomW2-read");

        // Wireless entries share one agent and are told apart only by device. Each entry names
        // both its file and the agent string the stylesheet receives.
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexDevice.PRIVIDEX_566.instance, "566-read", "http://www.prividex.com/Son868-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexWMBusDevice.SUPERCOM_327.instance, "323-read", "http://www.prividex.com/Son327-read");
        // This entry and the next both resolve to the SonSac agent. Because processedTypes is
        // keyed by the resolved agent, whichever of them, or the wired SonSac agent, is processed
        // first marks the others as done.
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexDevice.SUPERCOM_SAC.instance, "323-read", "http://www.prividex.com/SonSac-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexDevice.EI_6500_OMS.instance, "323-read", "http://www.prividex.com/SonSac-read");

        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexWMBusDevice.SUPERCOM_547.instance, "547-read", "http://www.prividex.com/Son547-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexWMBusDevice.SUPERCOM_587.instance, "587-read", "http://www.prividex.com/Son587-read");

        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownDanfossDevice.SONOREAD_HCA.instance, "SonoHCA-read", "http://www.prividex.com/Dfs868-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownPrividexDevice.SUPERCAL_7x9.instance, "7x9-read", "http://www.prividex.com/Son7x9-wMBus-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", SUPERCAL_5.instance, "SonSupercal5-read", "http://www.prividex.com/SonSupercal5-wMBus-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", SQ1.instance, "SonSuperaqua1-read", "http://www.prividex.com/SonSuperaqua1-wMBus-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", SQ1.WEHRLE_EWZ2.instance, "WehWECOUNT-S-read", "http://www.prividex.com/WehEwz2-wMBus-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", SQ1.SENSUS_SQS.instance, "SenDomo_R-read", "http://www.prividex.com/SenDomoJetMUK-R-wMBus-read");

        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownZennerDevice.MINOMESS_MICRO.instance, "MinomessMicro-read", "http://www.prividex.com/MinomessMicro-wMBus-read");
        // Both Wehrle devices resolve to the same agent and file, so only the first one seen in an
        // instance is transformed.
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownWehrleDevice.WEHRLE_EWZ.instance, "WehWECOUNT-read", "http://www.prividex.com/WehEwzFam-wMBus-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", KnownWehrleDevice.WEHRLE_FAM.instance, "WehWECOUNT-read", "http://www.prividex.com/WehEwzFam-wMBus-read");
        registerDeviceType("http://www.prividex.com/WirelessMBus-read", SupercomW1.instance, "SonSupercomW1-read", "http://www.prividex.com/SonSupercomW1-wMBus-read");
    }

    private static void registerDeviceType(String agent, KnownDevice instance, String fileName) {
        registerDeviceType(agent, instance, fileName, agent);
    }

    /**
     * Both tables receive equal keys, so a later registration of the same pair replaces the file
     * name and agent together.
     */
    private static void registerDeviceType(String agent, KnownDevice instance, String fileName, String transformAgent) {
        filenameMap.put(new Tuple<>(agent, instance), fileName);
        agentMap.put(new Tuple<>(agent, instance), transformAgent);
    }

    @Override
    public final void initialize() {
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
        // Chains resolvers: the one already on the Transformer is asked first, the new one only
        // when that returns null, and repeated calls nest with earlier resolvers first.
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

            public URIResolver setResolvers(URIResolver resolver1, URIResolver resolver2) {
                this.resolver1 = resolver1;
                this.resolver2 = resolver2;
                return this;
            }
        }.setResolvers(taskExportTransformer.getURIResolver(), uriResolver));
    }

    /**
     * Exact pair first, then (agent, UNKNOWN). For example, (WirelessMBus agent, SUPERCOM_547)
     * gives "547-read", and a wired agent with any device falls back to its own entry. No
     * (WirelessMBus agent, UNKNOWN) entry exists, so an unregistered wireless device yields null.
     */
    public String outputFile(String agent, KnownDevice dev) {
        String ret = filenameMap.get(new Tuple<>(agent, dev) );
        if (ret == null) ret = filenameMap.get(new Tuple<>(agent, KnownDevice.UNKNOWN.instance) );
        return ret;
    }

    @Override
    public void process(String agent, KnownDevice dev, DeviceId devId, Supplier<Source> inSupplier) {
        // Yields null when neither the exact pair nor (agent, UNKNOWN) is registered.
        String transformerAgent = resolveWmBusAgent(agent, dev);

        // The lookup uses the resolved agent, not the incoming pair, so distinct devices that map
        // to one stylesheet agent share a single processed marker.
        if(processedTypes.contains(new Tuple<>(transformerAgent, KnownDevice.UNKNOWN.instance))) {
            LOG.info("Agent " + agent + ", device " + dev + " is already processed, skip");
        } else {
            LOG.info("Processing agent " + agent + ", device " + dev);
            // The type is marked processed before the file check and before the transform. An
            // unmapped type is never retried; a failing transform unmarks it.
            processedTypes.add(new Tuple<>(transformerAgent, KnownDevice.UNKNOWN.instance));
            if (outputFile(agent, dev) == null ) {
                LOG.info("No file specified for agent " + agent);
                return;
            }
            // The input is fetched only after the file check, so pairs with no file never call the
            // supplier.
            Source in = inSupplier.get();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            StreamResult out = new StreamResult(outputStream);
            LOG.debug("Set device to " + transformerAgent);
            taskExportTransformer.setParameter("device", transformerAgent);
            // The header decision is made per file name, so types that share a file send addheader
            // "yes" only until one of them writes output.
            if (needHeaders.contains(outputFile(agent, dev))) {
                LOG.debug("Set addheader to yes");
                taskExportTransformer.setParameter("addheader", "yes");
            } else {
                LOG.debug("Set addheader to no");
                taskExportTransformer.setParameter("addheader", "no");
            }

            // On error nothing is written, the header stays pending and the type is not kept as
            // processed.
            try {
                taskExportTransformer.transform(in, out);
            } catch (TransformerException e) {
                e.printStackTrace();
                LOG.error("Transform failed for agent " + agent + ", device " + dev, e);
                processedTypes.remove(new Tuple<>(transformerAgent, KnownDevice.UNKNOWN.instance));
                return;
            }

            LOG.debug("outputStream.size() = " + outputStream.size());
            LOG.debug("out content : " + out.getOutputStream());
            if (outputStream.size() > 0) {
                LOG.info("call concatenate for  = " + outputFile(agent, dev));
                // The header flag is cleared before the listener is called, so later writes to
                // this file get addheader "no" even if concatenate throws.
                needHeaders.remove(outputFile(agent, dev));
                myOutputListener.concatenate(outputFile(agent, dev), new ByteArrayInputStream(outputStream.toByteArray()));
            }
        }
    }

    /**
     * Uses the same exact-then-UNKNOWN fallback as outputFile; a wired agent resolves to itself.
     */
    private String resolveWmBusAgent(String agent, KnownDevice dev) {
        String ret = agentMap.get(new Tuple<>(agent, dev));
        if (ret == null) {
            ret = agentMap.get(new Tuple<>(agent, KnownDevice.UNKNOWN.instance));
        }
        return ret;
    }

    /**
     * Per instance and package-visible. Neither initialize nor clearParameters empties it, so a
     * type once marked stays skipped for the life of the object unless its transform fails.
     */
    Set<Tuple<String, KnownDevice>> processedTypes = new HashSet<>();

    @Override
    public boolean isProcessed(String agent, KnownDevice kd, DeviceId devId) {
        // process stores (resolved agent, UNKNOWN). A wired agent maps to itself, so a processed
        // wired agent reports true here. For a wireless pair the stored key holds the mapped
        // agent, so the query matches only when it is asked with that mapped agent.
        return processedTypes.contains(new Tuple<>(agent, kd)) || processedTypes.contains(new Tuple<>(agent, KnownDevice.UNKNOWN.instance));
    }

    @Override
    public Collection<Tuple<String, KnownDevice>> getSupportedDevices() {
        // Returns the live key view of the static LinkedHashMap, in registration order, shared by
        // all instances.
        return filenameMap.keySet();
    }
}
