/*
 * Decides whether the HCA data connection component should exist for the device on the M-Bus
 * connection. For every event under the M-Bus data API topic whose target matches the HCA type
 * pattern, CONNECTED enables HCADataConnection when the license covers "hca" and disables it
 * otherwise. DISCONNECTED disables it. Because HCADataConnection is declared disabled, this guard
 * is what brings it up, and with it the components that reference it statically. Activation also
 * registers this guard with the help registry as named content for the device screen, carrying one
 * bundled help page.
 */
package com.prividex.devices.hca.osgi.mbusdata;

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
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The wildcard delivers every event under the M-Bus data API topic; handleEvent filters them by
 * target and topic.
 */
@Component(immediate = true, property = { EventConstants.EVENT_TOPIC + "=com/prividex/fuji/osgi/mbusdata/api/*" })
public class HCAGuard implements EventHandler, NamedContent {

    // String.matches requires the whole target to match. For example, "MBUS:SON:1234:22:8" and
    // "MBUS:SON:1234:23:8" pass, while "MBUS:SON:1234:24:8" does not.
    private static final String[] HCA_TYPE_ID = { "^MBUS:SON:[0-9]*:2[23]:[8]$" };

    // This value must equal the name declared on HCADataConnection's @Component, or
    // enableComponent and disableComponent act on nothing.
    private static final String HCADataConnection = "HCADataConnection";

    protected static final Logger LOG = LoggerFactory.getLogger(HCAGuard.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService dataSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    SuperProgBasicLicense license;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IDocumentationRegistryService helpRegistry;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    DeviceScreen deviceScreen;

    ComponentContext context;

    private List<IContentDocumentation> docs = new ArrayList<>();

    @Activate
    void activate(ComponentContext context) {
        this.context = context;

        // The help page is read from the bundle itself, and its title is "HCA" followed by the
        // bundle's version.
        URL help = context.getBundleContext().getBundle().getEntry("/help/hca-help.html");
        docs.add(new ContentDocumentation("HCA" + context.getBundleContext().getBundle().getVersion(), help));

        // Registration comes after the documentation entry is added, so the registry sees a filled
        // list.
        helpRegistry.add(deviceScreen, this);
    }

    @Override
    public void handleEvent(Event event) {
        // The target may be absent; isValidTypeId turns a null target into a rejection.
        String tgt = (String) event.getProperty("target");
        LOG.info("Got event: " + event.getTopic() + " for device " + tgt);

        if (!isValidTypeId(tgt)) {
            LOG.info("HCA: Not my event");
            return;
        }

        switch (event.getTopic()) {
        case "com/prividex/fuji/osgi/mbusdata/api/CONNECTED":
            // When the license is insufficient, the component is disabled explicitly, so a
            // connection enabled for an earlier device does not survive.
            if (LicenseUtil.isSufficientLicensePresent(license, "hca")) {
                LOG.info("Enable service HCADataConnection");
                context.enableComponent(HCADataConnection);
            } else {
                LOG.info("Disable service HCADataConnection");
                statusService.setWarning("License doesn't\nsupport\nthis type of device");
                context.disableComponent(HCADataConnection);
            }

            break;

        // The component is disabled on disconnect, which also takes down the components that
        // depend on it statically.
        case "com/prividex/fuji/osgi/mbusdata/api/DISCONNECTED":
            LOG.info("Disable HCADataConnection");
            context.disableComponent(HCADataConnection);
            break;
        default:
            LOG.info("Unknown event");
            break;
        }

    }

    // Returns false for null, and true as soon as any pattern matches the target.
    private boolean isValidTypeId(String tgt) {
        if (tgt == null) {
            return false;
        }
        for (String id : HCA_TYPE_ID) {
            if (tgt.matches(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return "HCA";
    }

    // This content supplies no view node; it contributes only documentation.
    @Override
    public Node getContent() {
        return null;
    }

    @Override
    public int getWeight() {
        return 0;
    }

    @Override
    public List<IContentDocumentation> getDocumentation() {
        return docs;
    }

    // After activate, the documentation list holds exactly one entry.
    @Override
    public boolean hasDocumentation() {
        return true;
    }
}
