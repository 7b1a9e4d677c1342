/*
 * Supplies the image and the XSLT-based transformers used to show and export tasks of the wildcard
 * factory's agent for devices of no specific known type. initialize registers an HTML display
 * stylesheet through the base class and adds a CSV export stylesheet, and fromTransformer wraps
 * only the HTML one in a display transformer.
 */
package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.AbstractViewHelper;
import com.prividex.tasks.sontexradio.SimpleDisplayTaskTransformer;

import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides XSLT transformers and image URLs for wildcard tasks.
 */
@ForDevices(KnownDevice.UNKNOWN.class)
@ForAgent(WMBusWildCardTaskFactory.AGENT)
public final class WMBusWildCardViewHelper extends AbstractViewHelper {

    private static final int MAX_WAIT_TRANSFORMER_IN_SEC = 10;
    private static final int SEC_IN_MS = 1000;
    private static final String TASK_DISPLAY_XSL = "/xml/com/prividex/tasks/wmbus/wmbuswildcard_html.xsl";
    private static final String TASK_EXPORT_XSL = "/xml/exportmaincsv.xsl";
    private static final URL IMAGE = WMBusWildCardViewHelper.class.getResource("/images/WirelessMBusDevice.png");

    private Transformer htmlTransformer = null;
    private static final Logger LOG = LoggerFactory.getLogger(WMBusWildCardViewHelper.class);

    public WMBusWildCardViewHelper() {
        super();
    }

    @Override
    public final URL getImage(KnownDevice dev) {
        // Uses the image WMBusReadViewHelper finds for the device and falls back to the generic
        // wireless M-Bus picture when it finds none.
        URL url = WMBusReadViewHelper.findImage(dev);
        if (url == null) {
            url = IMAGE;
        }
        return url;
    }

    @Override
    public final void initialize() {
        super.initialize(TASK_DISPLAY_XSL);
        super.addTransformer("text/csv", TASK_EXPORT_XSL);
    }

    @Override
    protected TaskTransformer fromTransformer(String mime, Transformer t, Mapper<String, InputStream> mapper) {
        // Only text/html gets a display transformer tied to the wildcard agent; other MIME types,
        // the CSV export among them, get null here.
        if ("text/html".equals(mime)) {
            return new SimpleDisplayTaskTransformer(t, WMBusWildCardTaskFactory.AGENT);
        }
        return null;
    }

}
