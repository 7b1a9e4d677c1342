/*
 * Watches M-Bus data events and, for targets whose type id matches one of two patterns, enables or
 * disables the data connection component together with a networks component. On CONNECTED the
 * license decides between enabling both, or warning and disabling both. DISCONNECTED always
 * disables both, and other topics are only logged. Activation also builds three help documents
 * from this bundle and registers this object with the documentation registry for the device
 * screen.
 */
package com.prividex.devices.slc.osgi.mbusdata;

import com.prividex.fuji.osgi.help.api.IDocumentationRegistryService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.ContentDocumentation;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.license.impl.LicenseUtil;
import com.prividex.prog000.device.screen.DeviceScreen;
import com.prividex.superprog.license.SuperProgBasicLicense;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
        property = {
                "event.topics=com/prividex/fuji/osgi/mbusdata/api/*"
        },
        immediate = true)
public class SuperlinkCGuard implements EventHandler, NamedContent {

    // A target must fully match one pattern: MBUS:SON:, digits (possibly none), then :20:14 in the
    // first, or :50:14 or :51:14 in the second.
    private static final String[] SUPERCAL_SLC_TYPE_ID = {
            "^MBUS:SON:[0-9]*:20:14$",
            "^MBUS:SON:[0-9]*:5[01]:14$"
    };

    protected static final Logger LOG = LoggerFactory.getLogger(SuperlinkCGuard.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService dataSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    SuperProgBasicLicense license;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IDocumentationRegistryService helpRegistry;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    DeviceScreen deviceScreen;

    // Kept from activate so handleEvent can enable and disable components by name.
    ComponentContext context;

    // Filled once in activate and returned as this same list by getDocumentation.
    private List<IContentDocumentation> docs = new ArrayList<>();



    @Activate
    void activate(final ComponentContext context) {
        this.context = context;
        // Entries resolve inside this bundle; a missing file yields a null URL, which is stored
        // unchanged.
        URL help = context.getBundleContext().getBundle().getEntry("/help/SuperlinkC-help.html");
        // Both help titles end with the bundle version.
        docs.add(new ContentDocumentation("Superlink C v"
                + context.getBundleContext().getBundle().getVersion(), help));

        URL cchelp = context.getBundleContext().getBundle().getEntry("/help/SuperlinkCConfigurationFilter.html");
        docs.add(new ContentDocumentation("Superlink C Configuration copy v"
                + context.getBundleContext().getBundle().getVersion(), cchelp));

        URL warnings = context.getBundleContext().getBundle().getEntry("/warnings/SuperlinkC-alerts-help.html");
        docs.add(new ContentDocumentation("Errors and warnings", warnings));
        // Registers this object as named content for the device screen after all three documents
        // are added.
        helpRegistry.add(deviceScreen, this);
    }

    public void handleEvent(Event event) {

        // The target property holds the device type id; events without it, or with another id, are
        // ignored.
        String tgt = (String) event.getProperty("target");
        LOG.info("Got event: " + event.getTopic() + " for device " + tgt);
        if (!isValidTypeId(tgt)) {
            LOG.info("Supercal7x9Guard: Not my event");
            return;
        }

        switch (event.getTopic()) {
            // Requires the license to cover "slc"; otherwise a warning is shown and both
            // components are disabled, even if they already are.
            case "com/prividex/fuji/osgi/mbusdata/api/CONNECTED":
                if (LicenseUtil.isSufficientLicensePresent(license, "slc")) {
                    LOG.info("Enable service " + SuperlinkCDataConnection.SLC_DATA_CONN_NAME);
                    context.enableComponent(SuperlinkCDataConnection.SLC_DATA_CONN_NAME);
                    context.enableComponent("SuperlinkCNetworks");
                } else {
                    statusService.setWarning("License doesn't\nsupport\nthis type of device");
                    LOG.info("Disable " + SuperlinkCDataConnection.SLC_DATA_CONN_NAME);
                    context.disableComponent(SuperlinkCDataConnection.SLC_DATA_CONN_NAME);
                    context.disableComponent("SuperlinkCNetworks");
                }
                break;
            case "com/prividex/fuji/osgi/mbusdata/api/DISCONNECTED":
                LOG.info("Disable " + SuperlinkCDataConnection.SLC_DATA_CONN_NAME);
                context.disableComponent(SuperlinkCDataConnection.SLC_DATA_CONN_NAME);
                context.disableComponent("SuperlinkCNetworks");
                break;

            default:
                LOG.info("Unknown event");
        }

    }

    // Uses String.matches, so a pattern must cover the whole id; null gives false.
    private boolean isValidTypeId(String tgt) {
        if (tgt == null) {
            return false;
        }
        for (String id : SUPERCAL_SLC_TYPE_ID) {
            if (tgt.matches(id)) {
                return true;
            }
        }
        return false;
    }

    // Returns the list itself, not a copy.
    public List<IContentDocumentation> getDocumentation() {
        return this.docs;
    }

    public boolean hasDocumentation() {
        return true;
    }

    public String getName() {
        return "Superlink C";
    }

    // Returns no content node; this entry offers only documentation.
    public Node getContent() {
        return null;
    }

    // Constant weight handed to the registry for every instance.
    public int getWeight() {
        return 3000;
    }
}
