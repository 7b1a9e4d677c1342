/*
 * Watches MBus data events and, for devices whose target ID matches the SQ1 pattern, switches the
 * SQ1 components on or off. A CONNECTED event with a sufficient sq1 license enables
 * SQ1DataConnection and puts the MetrologyScreen component in place of MeteringScreen; without the
 * license, or on DISCONNECTED, it does the reverse. Every toggle uses the ComponentContext saved
 * in activate. It also registers itself as help content for the device screen and offers whichever
 * SQ1 help pages its bundle contains.
 */
package com.prividex.devices.sq1.osgi.mbusdata;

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

import org.osgi.framework.Bundle;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.runtime.ServiceComponentRuntime;
import org.osgi.service.component.runtime.dto.ComponentDescriptionDTO;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subscribed to every topic under the mbusdata api path; topics other than CONNECTED and
 * DISCONNECTED are logged and ignored.
 */
@Component(immediate=true, property = {EventConstants.EVENT_TOPIC + "=com/prividex/fuji/osgi/mbusdata/api/*"})
public class SQ1Guard implements EventHandler, NamedContent {
    // The pattern must match the whole target string: MBUS:SON:42:70:6 matches, while
    // MBUS:SON:42:72:6 or a lower-case prefix does not.
    private static final String[] SUPERCAL_SQ1_TYPE_ID = { "^MBUS:(SON|WEH|SEN):[0-9]*:7[0-1]:[67]$" };
    protected static final Logger LOG = LoggerFactory.getLogger(SQ1Guard.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService dataSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    SuperProgBasicLicense license;

    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
    private IDocumentationRegistryService helpRegistry;

    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
    DeviceScreen deviceScreen;
    
    @Reference
    private ServiceComponentRuntime scr;

    ComponentContext context;


    private List<IContentDocumentation> docs = new ArrayList<>();

    @Activate
    void activate(ComponentContext context) {
        this.context = context;
        //Register documentation
        URL help = context.getBundleContext().getBundle().getEntry("/help/Superaqua1-help.html");
        // Each help page is listed only if the bundle contains it, and each title carries the
        // bundle version.
        if (help != null) {
            docs.add(new ContentDocumentation("Superlink C v"+context.getBundleContext().getBundle().getVersion(), help));
        }

        URL cchelp = context.getBundleContext().getBundle().getEntry("/help/SQ1ConfigurationFilter.html");
        if(cchelp != null) {
            docs.add(new ContentDocumentation("Superaqua 1 Configuration copy v"+context.getBundleContext().getBundle().getVersion(), cchelp));
        }
        URL warnings = context.getBundleContext().getBundle().getEntry("/warnings/SQ1-alerts-help.html");
        if (warnings != null) {
            docs.add(new ContentDocumentation("Errors and warnings", warnings));
        }
        // Registers this guard as documentation content under the device screen.
        helpRegistry.add(deviceScreen, this);
    }

    @Override
    public void handleEvent(Event event) {
        // A missing target fails isValidTypeId, so such events are ignored.
        String tgt = (String) event.getProperty("target");
        LOG.info("Got event: " + event.getTopic() + " for device " + tgt);
        if (!isValidTypeId(tgt)) {
            LOG.info("SQ1Guard: Not my event");
            return;
        }
        switch (event.getTopic()) {
            case "com/prividex/fuji/osgi/mbusdata/api/CONNECTED" :
                if(LicenseUtil.isSufficientLicensePresent(license, "sq1")) {
                    enableConn();
                } else {
                    statusService.setWarning("License doesn't\nsupport\nthis type of device");
                    disableConn();
                }
                break;
            case "com/prividex/fuji/osgi/mbusdata/api/DISCONNECTED" :
                disableConn();
                break;
            default:
                LOG.warn("topic unhandled: " + event.getTopic());
                break;
        }
    }

    private void disableConn() {
        LOG.info("Disable service SQ1DataConnection");
        // Disabling switches the SQ1 connection off through this bundle's context first, then the
        // metering screen replaces the metrology screen.
        context.disableComponent("SQ1DataConnection");
        disableComponent("MetrologyScreen");
        enableComponent("MeteringScreen");
    }

    private void enableConn() {
        LOG.info("Enable service SQ1DataConnection");
        // Enabling runs in the reverse order: the screens swap first and the connection is enabled
        // last.
        disableComponent("MeteringScreen");
        enableComponent("MetrologyScreen");
        context.enableComponent("SQ1DataConnection");
    }

    private void enableComponent(String componentName) {
        changeComponentEnableState(componentName, true);
    }

    private void disableComponent(String componentName) {
        changeComponentEnableState(componentName, false);
    }

    // Searches every installed bundle for a component with this name and changes only those whose
    // state differs, so repeated calls change nothing; bundles without the component give a null
    // description and are skipped.
    private void changeComponentEnableState(String componentName, boolean enable) {
        for (Bundle bundle : context.getBundleContext().getBundles()) {
            ComponentDescriptionDTO dto = scr.getComponentDescriptionDTO(bundle, componentName);
            if(dto != null && enable && !scr.isComponentEnabled(dto)) {
                LOG.info("Component {} disabled by configuration.", dto.implementationClass);
                scr.enableComponent(dto);
            }else if(dto != null && !enable && scr.isComponentEnabled(dto)) {
                LOG.info("Component {} enabled by configuration.", dto.implementationClass);
                scr.disableComponent(dto);
            }
        }
    }

    // Null targets are rejected, and one matching pattern is enough.
    private boolean isValidTypeId(String tgt) {
        if (tgt == null) {
            return false;
        }
        for (String id : SUPERCAL_SQ1_TYPE_ID) {
            if (tgt.matches(id)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public List<IContentDocumentation> getDocumentation() {
        // Returns the live list filled in activate, which holds zero to three entries.
        return docs;
    }


    @Override
    public boolean hasDocumentation() {
        // Reports documentation even when no help page was found.
        return true;
    }

    @Override
    public String getName() {
        return "Superaqua 1";
    }

    @Override
    public Node getContent() {
        // Supplies no content node; the guard contributes only documentation.
        return null;
    }

    @Override
    public int getWeight() {
        return 0;
    }
}
