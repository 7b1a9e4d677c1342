/*
 * Provides display support for the heat meter under its read agent and under a second read agent
 * listed in @ForAgent. The same resource image is returned whatever the device. initialize
 * registers the main HTML stylesheet through the base class and adds a CSV export stylesheet.
 * fromTransformer builds the export or display transformer for each MIME type, labelled with the
 * factory's agent and UI key.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercal5.SUPERCAL_5;

import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices(SUPERCAL_5.class)
@ForAgent({ReadSc5TaskFactory.AGENT, "http://www.prividex.com/WirelessMBus-read"})
public class ReadSc5ViewHelper extends AbstractViewHelper {

    private static final String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl";
    private static final URL IMAGE;

    static {
        // Resolved once at class load; getResource gives null if the image is not on the
        // classpath.
        IMAGE = ReadSc5ViewHelper.class.getResource("/images/supercal5.png");
    };
    private static final Logger LOG = LoggerFactory.getLogger(ReadSc5ViewHelper.class);

    // Ignores dev entirely, so it returns IMAGE even for null.
    public final URL getImage(KnownDevice dev) {
        return IMAGE;
    }

    @Override
    public void initialize() {
        super.initialize(TASK_DISPLAY_XSL);
        // Runs after the base initialisation so the CSV stylesheet joins the HTML one.
        super.addTransformer("text/csv", "/xml/exportmaincsv.xsl");
    }

    // Any MIME type other than CSV or HTML yields null.
    @Override
    protected TaskTransformer fromTransformer(String mime, Transformer t, Mapper<String, InputStream> mapper) {
        if ("text/csv".equals(mime)) {
            return new ExportTaskTransformer(ReadSc5TaskFactory.AGENT, t, ReadSc5TaskFactory.UI_KEY);
        }
        if ("text/html".equals(mime)) {
            return new SimpleDisplayTaskTransformer(t, ReadSc5TaskFactory.AGENT);
        }
        return null;
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.PRIVIDEX;
    }

}
