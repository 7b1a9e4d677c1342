/*
 * Runs a caller-supplied XSLT Transformer over each task input and appends every non-empty result
 * to the single file name given at construction. The header flag starts true and flips to false on
 * the first non-empty write, which decides the addheader parameter for every later call. No
 * per-pair state is kept, so each process call transforms its input. Parameters and resolvers are
 * forwarded to the same Transformer and persist between calls until clearParameters or initialize
 * runs.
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

/**
 *
 * Трансформер задачи экспорта в один файл.
 * Передаёт agent трансформеру как параметр device, заголовок добавляется только в первый вывод.
 *
 */
public class ExportTaskTransformer implements TaskTransformer{
    private static final Logger LOG = LoggerFactory.getLogger(ExportTaskTransformer.class);
    /**
     * Set by the constructor but replaced by the agent of each process call.
     */
    private String agent;
    private com.prividex.tasks.api.warnings.KnownDevice device;
    private Transformer taskExportTransformer;
    private TaskTransformerOutputListener myOutputListener;
    private String fileName;
    /**
     * Cleared only after a write with at least one byte; failed or empty transforms leave it true.
     */
    private boolean needHeaders;

    public ExportTaskTransformer(String agent, Transformer transformer, String filename) {
        this.agent = agent;
        taskExportTransformer = transformer;
        // Sets the output encoding on the Transformer object the caller passed in, so any other
        // user of that object sees the change too.
        taskExportTransformer.setOutputProperty("encoding", "UTF-8");
        fileName = filename;
        needHeaders = true;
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
        // Chains resolvers: the existing one is asked first, the new one only when that returns
        // null.
        taskExportTransformer.setURIResolver(new URIResolver() {
            private URIResolver resolver1;
            private URIResolver resolver2;
            @Override
            public Source resolve(String href, String base) throws TransformerException {
                Source ret = null;
                if (resolver1 != null) ret = resolver1.resolve(href,base);
                if (ret == null && resolver2 !=null) ret = resolver2.resolve(href,base);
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
     * Always the constructor's file name, whatever agent or device was last processed.
     */
    public String outputFile() {
            return fileName;
    }

    Set<String> processedTypes = new HashSet<>();
    @Override
    public void process(String agent, com.prividex.tasks.api.warnings.KnownDevice kd, DeviceId devId, Supplier<Source> inSupplier) {
        device = kd;
        this.agent = agent;
        Source in = inSupplier.get();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        Result out = new StreamResult(outputStream);
        LOG.debug("Set device to " + agent);
        // Uses the agent of this call, not the one given to the constructor.
        taskExportTransformer.setParameter("device", agent);
        if (needHeaders) {
            LOG.debug("Set addheader to yes");
            taskExportTransformer.setParameter("addheader", "yes");
        } else {
            LOG.debug("Set addheader to no");
            taskExportTransformer.setParameter("addheader", "no");
        }

        try {
            taskExportTransformer.transform(in, out);
        } catch (TransformerException e) {
            e.printStackTrace();
            // A failed transform writes nothing, leaves the header pending and is reported only
            // through printStackTrace, not through LOG.
            return;
        }

        LOG.debug("outputStream.size() = "+outputStream.size());
        // Empty output neither clears the header nor calls the listener, which must be set
        // beforehand.
        if (outputStream.size() > 0) {
            LOG.debug("call concatenate for  = "+fileName);
            needHeaders = false;
            myOutputListener.concatenate(fileName, new ByteArrayInputStream(outputStream.toByteArray()));
        }
    }

    @Override
    public boolean isProcessed(String agent, com.prividex.tasks.api.warnings.KnownDevice kd, DeviceId devId) {
        return false;
    }

    @Override
    public Collection<Tuple<String, com.prividex.tasks.api.warnings.KnownDevice>> getSupportedDevices() {
        // Returns null rather than an empty collection, so callers must check for null before
        // iterating.
        return null;
    }

    @Override
    public final void initialize() {
        // Clears device, addheader and any caller parameters, but needHeaders is not reset, so the
        // header is not repeated after re-initialisation.
        clearParameters();
    }
}
