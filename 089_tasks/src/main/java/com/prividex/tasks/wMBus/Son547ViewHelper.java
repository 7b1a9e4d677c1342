/*
 * Supplies the view for SUPERCOM_547 devices read by the "WirelessMBus-read" agent. initialize
 * hands a fixed XSL stylesheet path to AbstractViewHelper. fromTransformer then wraps the
 * resulting transformer in an ExportTaskTransformer tagged "read547". The same bundled PNG is
 * returned as the image for every device.
 */
package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.AbstractViewHelper;
import com.prividex.tasks.sontexradio.ExportTaskTransformer;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import javax.xml.transform.Transformer;

@ForDevices({KnownPrividexWMBusDevice.SUPERCOM_547.class})
@ForAgent("http://www.prividex.com/WirelessMBus-read")
public class Son547ViewHelper extends AbstractViewHelper {

    // Classpath location of the stylesheet passed to the superclass in initialize.
    static final String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl";

    // Resolved once when the class loads, through WMBusRead547TaskFactory's class loader;
    // Class.getResource yields null if the file is missing.
    private static final URL IMAGE = WMBusRead547TaskFactory.class.getResource("/images/547.png");

    public final URL getImage(KnownDevice dev) {
        return IMAGE;
    }

    @Override
    public void initialize() {
        // Must run before transformers are built, since it hands the XSL path to the superclass.
        super.initialize(TASK_DISPLAY_XSL);
    }

    @Override
    protected TaskTransformer fromTransformer(String mimeType, Transformer tran,
            Mapper<String, InputStream> entryLoader) {
        // mimeType and entryLoader are ignored; the agent URI matches the @ForAgent value.
        return new ExportTaskTransformer("http://www.prividex.com/WirelessMBus-read", tran, "read547");
    }

    @Override
    public Collection<String> getTransformerTypes(KnownDevice dev) {
        // Returns null instead of a collection, whatever device is passed.
        return null;
    }

}
