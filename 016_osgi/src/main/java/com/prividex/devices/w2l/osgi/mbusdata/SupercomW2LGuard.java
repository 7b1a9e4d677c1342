/*
 * Listens to data-connection events and switches the W1-L and W2-L connection components on or
 * off, depending on which known model connected or disconnected. On activation it collects up to
 * three help pages from its bundle and registers itself with the documentation registry for the
 * device screen. The component context saved in activate is the handle used to enable and disable
 * components by name. The connect and disconnect handlers therefore rely on activation having run
 * first.
 */
package com.prividex.devices.w2l.osgi.mbusdata;

import com.prividex.fuji.osgi.help.api.IDocumentationRegistryService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnectionGuard;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.ContentDocumentation;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.prog000.device.screen.DeviceScreen;
import com.prividex.superprog.license.SuperProgBasicLicense;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.w2l.SUPERCOM_W1L;
import com.prividex.tasks.w2l.SUPERCOM_W2L;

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
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The event.topics wildcard subscribes this EventHandler to every topic under the mbusdata api
 * prefix.
 */
@Component(
		immediate = true,
		property = { "event.topics=com/prividex/fuji/osgi/mbusdata/api/*" })
public class SupercomW2LGuard extends AbstractDataConnectionGuard
		implements EventHandler, NamedContent {

	protected static final Logger LOG = LoggerFactory.getLogger(SupercomW2LGuard.class);

	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	private MBusDataService dataSrv;

	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	private IStatusService statusService;

	// This is a mandatory static reference, so the guard activates only while a license service is
	// bound.
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	SuperProgBasicLicense license;
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	private IDocumentationRegistryService helpRegistry;
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	DeviceScreen deviceScreen;
	
	// Without explicit attributes, this is a mandatory static reference to the component runtime,
	// and only changeComponentEnableState uses it.
	@Reference
	private ServiceComponentRuntime scr;
	
	// Set in activate and read by the connect and disconnect handlers; it is null before
	// activation.
	ComponentContext context;

	// Filled in activate and returned unchanged by getDocumentation, so the registry sees this
	// same list.
	private List<IContentDocumentation> docs = new ArrayList<>();

	
	@Activate
	void activate(ComponentContext context) {
		this.context = context;
		
		// Each page is added only if the bundle contains it, in a fixed order: device help, then
		// configuration copy help, then the warnings page. The first two titles end with the
		// bundle version.
		URL w2lHelp =  context.getBundleContext().getBundle().getEntry("/help/SupercomW2L-help.html");
		if (w2lHelp != null) {
			docs.add(new ContentDocumentation(
					"SupercomW2l v" + context.getBundleContext().getBundle().getVersion(),
					w2lHelp));
		}
			
		URL cchelp = context.getBundleContext().getBundle().getEntry("/help/SupercomW2LConfigurationFilter.html");
		if (cchelp != null) {
			docs.add(new ContentDocumentation(
					"Supercom W1-L/W2-L Configuration copy v" + context.getBundleContext().getBundle().getVersion(),
					cchelp));
		}
		
		URL warnings =  context.getBundleContext().getBundle().getEntry("/warnings/W2L-alerts-help.html");
		if (warnings != null) {
			docs.add(new ContentDocumentation(
					"Errors and warnings",
					warnings));
		}
		
		// Registration comes last, once the list holds every page that was found.
		helpRegistry.add(deviceScreen, this);
	}

	

	@Override
	protected KnownDevice[] getModels() {
		// The two models this guard handles, matching the instanceof checks in the handlers below.
		return new KnownDevice[] { SUPERCOM_W1L.instance, SUPERCOM_W2L.instance, };
	}	

	@Override
	protected void eventConnected(KnownDevice model) {
		// The two checks are independent. Each one names a component exactly as declared in its
		// @Component name and enables it through this bundle's component context.
		if (model instanceof SUPERCOM_W1L) {
			LOG.info("Enable service SupercomW1LDataConnection");
			context.enableComponent("SupercomW1LDataConnection");
		}
		if (model instanceof SUPERCOM_W2L) {
			LOG.info("Enable service SupercomW2LDataConnection");
			context.enableComponent("SupercomW2LDataConnection");
		}
	}

	@Override
	protected void eventDisconnected(KnownDevice model) {
		// Disabling deactivates the connection component, and its deactivate unregisters
		// everything and drops its data connection.
		if (model instanceof SUPERCOM_W1L) {
			LOG.info("Disable service SupercomW1LDataConnection");
			context.disableComponent("SupercomW1LDataConnection");
		}
		if (model instanceof SUPERCOM_W2L) {
			LOG.info("Disable service SupercomW2LDataConnection");
			context.disableComponent("SupercomW2LDataConnection");
		}
	}

	
	private void enableComponent(String componentName) {
		changeComponentEnableState(componentName, true);
	}
	private void disableComponent(String componentName) {
		changeComponentEnableState(componentName, false);
	}
	
	private void changeComponentEnableState(String componentName, boolean enable) {
		// The runtime looks up descriptions per bundle, so this searches every installed bundle
		// for a component of that name. A bundle without it yields null and is skipped.
		for (Bundle bundle : context.getBundleContext().getBundles()) {
			
			ComponentDescriptionDTO dto = scr.getComponentDescriptionDTO(bundle, componentName);
			
			// The state changes only when it differs from the request, so enabling an already
			// enabled component, or disabling a disabled one, does nothing.
			if (dto != null && enable && !scr.isComponentEnabled(dto)) {
				LOG.info("Component {} disabled by configuration.", dto.implementationClass);
				scr.enableComponent(dto);
			} else if (dto != null && !enable && scr.isComponentEnabled(dto)) {
				LOG.info("Component {} enabled by configuration.", dto.implementationClass);
				scr.disableComponent(dto);
			}
		}
	}

	@Override
	public List<IContentDocumentation> getDocumentation() {
		return docs;
	}

	@Override
	public boolean hasDocumentation() {
		// Reports documentation even when no help page was found and the list is empty.
		return true;
	}

	@Override
	public String getName() {
		return "Supercom W2-L";
	}

	@Override
	public Node getContent() {
		// Returns no JavaFX node; this guard contributes its documentation list.
		return null;
	}



	@Override
	public int getWeight() {
		return 0;
	}
}
