/*
 * Watches the connected device model and switches the W1DataConnection and W2DataConnection
 * components on or off by their component names. Only the connection for the attached Supercom
 * model runs, and only when the license covers it. The component is registered as an event handler
 * for every topic under com/prividex/fuji/osgi/mbusdata/api/, offers the two models through
 * getModels, and reacts in eventConnected and eventDisconnected. Activation stores the component
 * context that those switches need and registers three help pages for the device screen.
 */
package com.prividex.devices.supercomw1.osgi.mbusdata;

import com.prividex.fuji.osgi.help.api.IDocumentationRegistryService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnectionGuard;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.ContentDocumentation;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.license.impl.LicenseUtil;
import com.prividex.prog000.device.screen.DeviceScreen;
import com.prividex.superprog.license.SuperProgBasicLicense;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.supercomw2.SupercomW2;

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
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * W1Guard enables or disables W1DataConnection and W2DataConnection services,
 * based on the currently connected device. This service also provide
 * documentation for the plugin.
 */
@Component(immediate = true, property = "event.topics=com/prividex/fuji/osgi/mbusdata/api/*")
public class W1Guard extends AbstractDataConnectionGuard implements EventHandler, NamedContent {

    protected final static Logger LOG = LoggerFactory.getLogger(W1Guard.class);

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

    /**
     * Set in activate; enableComponent and disableComponent on it act on components of this bundle
     * by name, so the strings used below must match the name attributes of the connection
     * components.
     */
    ComponentContext context;

    /**
     * Filled once during activation in this order: W1-R help, configuration copy help, warnings.
     * getDocumentation returns this same list.
     */
    private List<IContentDocumentation> docs = new ArrayList<>();

    @Activate
    void activate(ComponentContext context) {
        this.context = context;
        final URL help = context.getBundleContext().getBundle().getEntry("/help/SupercomW1R-help.html");
        // Each title carries the bundle version, so the help entry names the plugin build it
        // describes.
        docs.add(new ContentDocumentation("Supercom W1-R v" + context.getBundleContext().getBundle().getVersion(), help));
        final URL cchelp = context.getBundleContext().getBundle().getEntry("/help/SupercomW1ConfigurationFilter.html");
        docs.add(new ContentDocumentation("Supercom W1/W2 Configuration copy v" + context.getBundleContext().getBundle().getVersion(), cchelp));
        final URL warnings = context.getBundleContext().getBundle().getEntry("/warnings/W1-alerts-help.html");
        docs.add(new ContentDocumentation("Errors and warnings", warnings));
        // Registration comes after the three documents are added, so the list is complete when the
        // registry receives this guard.
        helpRegistry.add(deviceScreen, this);
    }

    protected KnownDevice[] getModels() {
        return new KnownDevice[]{SupercomW1.instance, SupercomW2.instance};
    }

    /**
     * Disables only the component matching the disconnected model; any other model leaves both
     * components untouched.
     */
    protected void eventDisconnected(KnownDevice model) {
        if (model instanceof SupercomW1) {
            LOG.info("Disable W1DataConnection");
            context.disableComponent("W1DataConnection");
        } else if (model instanceof SupercomW2) {
            LOG.info("Disable W2DataConnection");
            context.disableComponent("W2DataConnection");
        }

    }

    protected void eventConnected(KnownDevice model) {
        // A Supercom model without a sufficient license falls through to the last branch. A W1
        // without a w1 license sets the warning and disables both components, W2 included, while
        // an unrelated model disables both without a warning.
        if (model instanceof SupercomW1 && LicenseUtil.isSufficientLicensePresent(license, "w1")) {
            LOG.info("Enable service W1DataConnection");
            context.enableComponent("W1DataConnection");
        } else if (model instanceof SupercomW2 && LicenseUtil.isSufficientLicensePresent(license, "w2")) {
            LOG.info("Enable service W2DataConnection");
            context.enableComponent("W2DataConnection");
        } else {
            if (model instanceof SupercomW1 || model instanceof SupercomW2) {
                // The line breaks split the warning message into three lines.
                statusService.setWarning("License doesn't\nsupport\nthis type of device");
                LOG.info("Disable service W1DataConnection");
                LOG.info("Disable service W2DataConnection");
            }
            context.disableComponent("W1DataConnection");
            context.disableComponent("W2DataConnection");
        }
    }

    public List<IContentDocumentation> getDocumentation() {
        return docs;
    }

    /**
     * Always reports documentation, matching the three entries added at activation.
     */
    public boolean hasDocumentation() {
        return true;
    }

    public String getName() {
        return "Supercom W1/2";
    }

    /**
     * Supplies no JavaFX node; this content offers its name and documentation list instead.
     */
    public Node getContent() {
        return null;
    }

    public int getWeight() {
        return 0;
    }
}
