/*
 * Supplies the view for SUPERCOM 323 write tasks, made of a device image lookup and an HTML
 * display transformer. initialize hands the display stylesheet path to the base class.
 * fromTransformer wraps the resulting Transformer in a SimpleDisplayTaskTransformer for
 * "text/html" only and returns null for any other mime type. The connection type is fixed to
 * PRIVIDEX.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices({KnownPrividexDevice.SUPERCOM_323.class})
@ForAgent(Write323TaskFactory.AGENT)
public class Write323ViewHelper extends AbstractViewHelper {
    // The generic image that getImage falls back to when no device-specific image is mapped.
    private static final URL IMAGE = Write323ViewHelper.class.getResource("/images/WirelessMBusDevice.png");
    private static final Logger LOG = LoggerFactory.getLogger(Write323ViewHelper.class);
    private static final String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl";
    private static final int SEC_IN_MS = 1000;
    private static final int MAX_WAIT_TRANSFORMER_IN_SEC = 10;
    // Keyed by exact runtime class; lookups use getClass(), so a subclass of a mapped device finds
    // no entry.
    private static Map<Class<? extends KnownDevice>,URL> deviceImages;
    static {
        deviceImages = new HashMap<>();
        deviceImages.put(KnownPrividexDevice.SUPERCOM_323.instance.getClass(), Write323ViewHelper.class.getResource("/images/323.png"));
    }

    // Returns null when the device's class has no image in the map, unlike getImage.
    public static URL findImage(KnownDevice dev)
    {
        return deviceImages.get(dev.getClass());
    }


    public final URL getImage(KnownDevice dev) {
        if (deviceImages.get(dev.getClass())!=null)
            return deviceImages.get(dev.getClass());
        return IMAGE;
    }



    @Override
    public void initialize() {
        super.initialize(TASK_DISPLAY_XSL);
    }

    @Override
    protected TaskTransformer fromTransformer(String mime, Transformer t, Mapper<String, InputStream> mapper) {
        // The mime check is exact and case-sensitive.
        if ("text/html".equals(mime)) {
            return new SimpleDisplayTaskTransformer(t,Write323TaskFactory.AGENT);
        }
        return null;
    }


    private static final List<String> supportedTypes;
    static {
        supportedTypes = new ArrayList<String>();
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.PRIVIDEX;
    }




}
