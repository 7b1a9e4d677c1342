/*
 * Supplies the display side for devices of the SUPERCOM_SAC known-device class under the SAC read
 * agent. A static initialiser resolves the product image from the classpath once and registers it
 * against the device's runtime class. The image lookups consult that registry. initialize hands
 * the shared main HTML stylesheet to the base class. fromTransformer then turns each compiled
 * stylesheet into a CSV export or HTML display transformer according to its MIME type.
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
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices(KnownPrividexDevice.SUPERCOM_SAC.class)
@ForAgent("http://www.prividex.com/SonSac-read")
public class ReadSacViewHelper extends AbstractViewHelper {

    public static final String IMAGE_DIR = "/images/";

    public static final String IMAGE_EXTENSION = ".png";

    public static final String PRODUCT_NAME_SW = "sac";

    public static final String PRODUCT_IMAGE_NAME = IMAGE_DIR + PRODUCT_NAME_SW + IMAGE_EXTENSION;

    final static String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl";
    private static final URL IMAGE;

    

    final static Logger LOG = LoggerFactory.getLogger(ReadSacViewHelper.class);
    /**
     * Keyed by exact runtime class, so a subclass of a registered device class finds no entry;
     * filled once in the static block and never changed afterwards.
     */
    private static Map<Class<? extends KnownDevice>, URL> deviceImages;

    static {
        deviceImages = new HashMap<>();
        deviceImages.put(KnownPrividexDevice.SUPERCOM_SAC.instance.getClass(), ReadSacViewHelper.class.getResource(IMAGE_DIR + PRODUCT_NAME_SW + IMAGE_EXTENSION));
        IMAGE = ReadSacViewHelper.class.getResource(PRODUCT_IMAGE_NAME);

    }
        
    /**
     * Initialise le ViewHelper avec la feuille XSL d'affichage.
     */
    @Override
    public void initialize() {
        super.initialize(TASK_DISPLAY_XSL);
    }

    /**
     * Returns null for any device class not in the map; a null dev throws NullPointerException
     * from getClass().
     */
    public static URL findImage(KnownDevice dev) {
        return deviceImages.get(dev.getClass());

    }

    /**
     * Prefers the registered image and falls back to IMAGE. The single map entry resolves the same
     * resource path as IMAGE, so both branches currently yield the same URL.
     */
    public final URL getImage(KnownDevice dev) {
        if (deviceImages.get(dev.getClass()) != null) {
            return deviceImages.get(dev.getClass());
        } else {
            return IMAGE;
        }
    }

    /**
     * CSV gets an export transformer tagged with the key "323-read", and HTML gets a simple
     * display transformer; any other MIME type gives null, which callers must handle.
     */
    @Override
    protected TaskTransformer fromTransformer(String mime, Transformer t, Mapper<String, InputStream> mapper) {
        if ("text/csv".equals(mime)) {
            return new ExportTaskTransformer("http://www.prividex.com/SonSac-read", t, "323-read");
        }
        if ("text/html".equals(mime)) {
            return new SimpleDisplayTaskTransformer(t, "http://www.prividex.com/SonSac-read");
        }
        return null;
    }
    
    @Override
    public ConnectionType getConnectionType() {
     return ConnectionType.PRIVIDEX;   
    }
    
}
