/*
 * Listens to M-Bus data events and enables or disables the SupercomPDataConnection component by
 * name when a device whose target id matches a Supercom P pattern connects or disconnects. On
 * connect, the license check decides between enabling it and showing a warning while disabling it.
 * Activation also collects the bundled help pages that exist and registers this object with the
 * help registry for the device screen, which then serves those pages as its documentation.
 */
package com.prividex.devices.supercomp.osgi.mbusdata;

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

/**
 * The wildcard topic delivers every event under the api path; handleEvent filters them by target
 * and topic.
 */
@Component( 
        immediate=true,
        property = {"event.topics=com/prividex/fuji/osgi/mbusdata/api/*"}
)

public class SupercomPGuard implements EventHandler, NamedContent {
    
    // A target such as MBUS:SON:4711:12:0 matches; any digits may follow SON, but the next field
    // must be 12 or 13 and the last must be 0.
    private final static String[] SUPERCOM_P_TYPE_ID = { "^MBUS:SON:[0-9]*:12:0$", "^MBUS:SON:[0-9]*:13:0$", };
    
    protected static final Logger LOG = LoggerFactory.getLogger(SupercomPGuard.class);
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService dataSrv;
    
    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;
    
    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    SuperProgBasicLicense license;

    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IDocumentationRegistryService helpRegistry;
    
    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    DeviceScreen deviceScreen;
    
    // Kept from activation so handleEvent can enable and disable components by name.
    ComponentContext context;
    
    private List<IContentDocumentation> docs = new ArrayList<IContentDocumentation>();
    
    @Activate
    void activate(ComponentContext context) {
        this.context = context;
        // Each help page is added only if the bundle contains it, so the list holds zero to three
        // entries, titled with the bundle version.
        URL help = context.getBundleContext().getBundle().getEntry("/help/SupercomP-help.html");
        if(help != null) {
            docs.add(new ContentDocumentation("Supercom P v" + context.getBundleContext().getBundle().getVersion(), help));
        }
        URL cchelp = context.getBundleContext().getBundle().getEntry("/help/SupercomPConfigurationFilter.html");
        if(cchelp != null) {
            docs.add(new ContentDocumentation("Supercom P Configuration copy v" + context.getBundleContext().getBundle().getVersion(), cchelp));
        }
        URL warnings = context.getBundleContext().getBundle().getEntry("/warnings/SMP-alerts-help.html");
        if(warnings != null) {
            docs.add(new ContentDocumentation("Errors and warnings", warnings));            
        }
        // Registers this object as the documentation provider for the device screen once the pages
        // are collected.
        helpRegistry.add(deviceScreen, this);
        
    }
    
    
    @Override
    public void handleEvent(Event event) {
        // Events without a target property give null and are ignored.
        String tgt = (String)event.getProperty("target");
        LOG.info("Got event: " +  event.getTopic() + " for device " + tgt);
        
        if(!isValidTypeId(tgt)) {
            LOG.info("SupercomPGuard: Not my event");
            return;
        }
        
        switch(event.getTopic()) {
            case "com/prividex/fuji/osgi/mbusdata/api/CONNECTED":
                    // The data connection runs only with a license sufficient for smp; otherwise
                    // the user is warned and the component is kept disabled.
                    if(LicenseUtil.isSufficientLicensePresent(license, "smp")) {
                        LOG.info("Enable service SupercomPDataConnection");
                        context.enableComponent("SupercomPDataConnection");
                    } else {
                        LOG.info("Disable service SupercomPDataConnection");
                        statusService.setWarning("License doesn't\nsupport\nthis type of device");                        
                        context.disableComponent("SupercomPDataConnection");
                    }
                break;
            // Disconnect always disables the component, whatever the license.
            case "com/prividex/fuji/osgi/mbusdata/api/DISCONNECTED":
                LOG.info("Disable SupercomPDataConnection");
                context.disableComponent("SupercomPDataConnection");
                break;
            default:
                LOG.info("Unknown event");
                break;
        }
    }


    // String.matches needs the whole target to match a pattern; a null target matches none.
    private boolean isValidTypeId(String tgt) {
        if(tgt == null) {
            return false;
        }
        for(String id : SUPERCOM_P_TYPE_ID) {
            if(tgt.matches(id)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public List<IContentDocumentation> getDocumentation() {
        // Returns the list filled at activation, not a copy.
        return docs;
    }


    @Override
    public boolean hasDocumentation() {
        // Returns true even when no help entries were found in the bundle.
        return true;
    }


    @Override
    public String getName() {
        return "Supercom P";
    }


    @Override
    public Node getContent() {
        // Provides no screen content, only documentation.
        return null;
    }


    @Override
    public int getWeight() {
        return 0;
    }    
}
