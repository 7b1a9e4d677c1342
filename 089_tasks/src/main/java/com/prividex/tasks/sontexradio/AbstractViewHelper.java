/*
 * Maps MIME types to XSLT-based task transformers used to display tasks. A subclass registers an
 * XSL path per MIME type through initialize, which only records it in pathMap. The transformer is
 * built later, either for every recorded type by init or on first request by getTransformer; both
 * pass a mapper that opens resources by name. Building loads the stylesheet through that mapper,
 * installs a resolver that serves includes and imports through the same mapper, and hands the
 * compiled Transformer to the subclass's fromTransformer for wrapping. Built results are cached by
 * XSL path in a map shared by all instances, while each instance keeps its own MIME-to-transformer
 * map.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.ViewHelper;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractViewHelper implements ViewHelper {
    final static Logger LOG = LoggerFactory.getLogger(AbstractViewHelper.class);

    private static final int MAX_WAIT_TRANSFORMER_IN_SEC = 10;
    private static final int SEC_IN_MS = 1000;

    protected final Set<String> supportedTypes = new HashSet<String>();

    /**
     * Static, so it is shared across every subclass and instance. It is keyed by XSL path alone,
     * so two helpers that register the same path get the same TaskTransformer, whatever MIME type
     * or mapper the second one passes.
     */
    private static Map<String, TaskTransformer> urlToTransformerMap = new ConcurrentHashMap<>();
    /**
     * Per-instance. pathMap holds registered paths that may not be built yet, and this map holds
     * the built transformers. A MIME type enters supportedTypes only when its transformer is
     * stored here.
     */
    private Map<String, TaskTransformer> mimeToTransformerMap = new ConcurrentHashMap<>();
    private Map<String, String> pathMap = new ConcurrentHashMap<>();

    /**
     * Registers text/html only. Nothing is loaded until init or getTransformer supplies a mapper.
     */
    public final void initialize(String xslPath) {
            // only html by convention
            addTransformer("text/html", xslPath);
    }

    /**
     * Dont call directly for transformer registration!
     * use initialize !!!
     */
    protected final void addTransformer(String mime, String xslPath) {
        pathMap.put(mime, xslPath);
    }

    protected abstract TaskTransformer fromTransformer(String mime, Transformer transformer, Mapper<String, InputStream> iss);
    
    public KnownDevice findDevice(DeviceId dev) {
    	return KnownDevice.find(dev);
    }

    protected final void addTransformer(String mime, String xslPath, final Mapper<String, InputStream> iss) {

        final Mapper<String, InputStream> mapper = iss;
        TaskTransformer htmlTransformer;
        try {
            LOG.info("Initialising xslt transfomer for displaying tasks (" + xslPath + ")");

            // On a cache hit the stylesheet stream is never opened and iss is not consulted, so
            // passing a different mapper has no effect for a path that is already built.
            if (!urlToTransformerMap.containsKey(xslPath)) {
                String columnsContent = "<columns/>" ;

                StreamSource xslStream = new StreamSource(iss.map(xslPath));
                xslStream.setPublicId(xslPath);
                xslStream.setSystemId(xslPath);


                TransformerFactory factory = TransformerFactory.newInstance();

                factory.setURIResolver(new URIResolver() {

                    public Source resolve(String href, String base) throws TransformerException {
                        LOG.info("resolve " + href + " base " + base);

                        // This exact href is answered in memory with an empty <columns/> element,
                        // without calling the mapper.
                        if ("internal:colums.xml".equals(href)) {
                            LOG.debug("returning content: "+columnsContent);
                            return new StreamSource(new StringReader(columnsContent));
                        }

                        // Keeps only what follows the base's last colon, then joins a relative
                        // href onto the base's directory. Example: base "file:/xsl/main.xsl" with
                        // href "inc/a.xsl" gives cleanBase "/xsl/main.xsl" and resName
                        // "/xsl/inc/a.xsl". An href starting with "/" or a null base leaves the
                        // href unchanged.
                        String cleanBase = base == null ? null
                                : (base.lastIndexOf(':') >= 0 ? base.substring(base.lastIndexOf(':') + 1) : base);

                        String resName = base != null && !href.startsWith("/") ? (cleanBase.lastIndexOf('/') >= 0 ?
                                cleanBase.subSequence(0, cleanBase.lastIndexOf('/') + 1)+href : href
                        ) : href;
                        resName = normalizePath(resName);
                        LOG.debug("resolved with clean base "+cleanBase+" into "+resName);
                        LOG.debug("using mapper "+mapper);
                        InputStream stream = mapper.map(resName);
                        LOG.debug("mapper returned "+stream);
                        StreamSource is = new StreamSource(stream);
                        // The resolved name becomes the system id, so nested includes inside this
                        // resource resolve against its directory.
                        is.setSystemId(resName);

                        return is;
                    }
                });

                htmlTransformer = fromTransformer(mime,factory.newTransformer(xslStream), iss);

                urlToTransformerMap.put(xslPath, htmlTransformer);
            } else {
                htmlTransformer = urlToTransformerMap.get(xslPath);
            }
            LOG.info("Finished initialising xslt transfomer to display task (" + xslPath + ").");

        } catch (TransformerConfigurationException | TransformerFactoryConfigurationError e) {
            // Stylesheet configuration errors are logged here rather than thrown to the caller.
            htmlTransformer = null;
            LOG.error("Could not initialise mandatory xslt tranformer!", e);
        }
        addTransformer(mime, htmlTransformer);
    }
    /**
     * Collapses ".." segments and drops empty ones, returning either a path with a leading slash
     * or an empty string. Example: "/xsl/../inc//a.xsl" splits into "", "xsl", "..", "inc", "",
     * "a.xsl". The ".." pops "xsl", and the non-empty remainder joins to "/inc/a.xsl". A "."
     * segment is kept as it is.
     */
    private String normalizePath(String path) {
        Stack<String> comp = new Stack<String>();
        for (String c : path.split("/")) {
            if ("..".equals(c)) {
                comp.pop();
            } else {
                comp.push(c);
            }
        }
        String ret = "";

        for (String c : comp) {
            if (c.length() > 0) {
                ret += "/" + c;
            }
        }
        return ret;
    }


    /**
     * Final registration step: from here on, the MIME type is reported by getTransformerTypes.
     */
    protected final void addTransformer(String mime, TaskTransformer htmlTransformer) {
        supportedTypes.add(mime);
        mimeToTransformerMap.put(mime, htmlTransformer);


    }
    /**
     * Builds a transformer for every MIME type registered through initialize, or takes it from the
     * shared cache.
     */
    public void init(Mapper<String, InputStream> iss) {
        for (String mimeType : pathMap.keySet()) {
            addTransformer(mimeType, pathMap.get(mimeType), iss);
        }
   	
    }

    public TaskTransformer getTransformer(KnownDevice dev, String mimeType, Mapper<String, InputStream> iss) {

        int maxWait = MAX_WAIT_TRANSFORMER_IN_SEC;
        // Builds lazily on the first request when init was not run for this type. A MIME type with
        // no registered path falls through to the exception below.
        if (!mimeToTransformerMap.containsKey(mimeType) && pathMap.containsKey(mimeType)) {
            addTransformer(mimeType, pathMap.get(mimeType), iss);
        }


        if (mimeToTransformerMap.get(mimeType) == null) {
            throw new IllegalStateException("Transformer not available for " + mimeType);
        }
        return mimeToTransformerMap.get(mimeType);
    }

    public TaskTransformer getHtmlTransformer(KnownDevice dev, Mapper<String, InputStream> iss) {
        return getTransformer(dev, "text/html", iss);
    }

    /**
     * Returns the live set, so types built later also appear in a collection returned earlier.
     */
    public Collection<String> getTransformerTypes(KnownDevice dev) {
        return supportedTypes;
    }

    public ConnectionType getConnectionType() {
        return null;
    }
}
