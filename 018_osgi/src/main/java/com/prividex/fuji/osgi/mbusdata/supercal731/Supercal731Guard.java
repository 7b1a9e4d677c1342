/*
 * Starts Supercal 5 support. On activation it gathers up to three help pages from its own bundle
 * and registers itself as the documentation provider for the device screen. When a supported model
 * connects or disconnects, it enables or disables the Supercal731DataConnection component and
 * swaps MetrologyScreen and MeteringScreen. Those switches use the ComponentContext saved in
 * activate, so they need an activated instance.
 */
package com.prividex.fuji.osgi.mbusdata.supercal731;

import com.prividex.fuji.osgi.help.api.IDocumentationRegistryService;
import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnectionGuard;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.ContentDocumentation;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.prog000.device.screen.DeviceScreen;
import com.prividex.superprog.license.SuperProgBasicLicense;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercal5.SUPERCAL_5;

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
 * Module guard / Starter for Supercal 5 support.
 */
@Component(immediate = true, property = "event.topics=com/prividex/fuji/osgi/mbusdata/api/*")
public class Supercal731Guard extends AbstractDataConnectionGuard implements Supercal5Doc, EventHandler, NamedContent {

	private static final String[] SUPERCOM_731_TYPE_ID = { "^MBUS:SON:[0-9]*:7[0-2]:4$",
			"^MBUS:SON:[0-9]*:7[0-2]:1[0-3]$" };

	protected static final Logger LOG = LoggerFactory.getLogger(Supercal731Guard.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	SuperProgBasicLicense license;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IDocumentationRegistryService helpRegistry;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	DeviceScreen deviceScreen;

	/**
	 * Set in activate and read by disableConn, enableConn and changeComponentEnableState.
	 */
	ComponentContext context;

	/**
	 * Runtime used to look up and toggle components by name in any installed bundle, not only this
	 * one.
	 */
	@Reference
	private ServiceComponentRuntime scr;

	/**
	 * Filled once in activate; each help file missing from the bundle simply leaves its page out.
	 */
	private List<IContentDocumentation> docs = new ArrayList<IContentDocumentation>();

	@Activate
	void activate(ComponentContext context) {
		this.context = context;

		// add documentation content
		URL help = context.getBundleContext().getBundle().getEntry("/help/Supercal5-help.html");
		// getEntry returns null when the bundle lacks the path, so each page is added only if it
		// is packaged; its title carries the bundle version.
		if (help != null) {
			docs.add(new ContentDocumentation(
					"Supercal 5 v" + context.getBundleContext().getBundle().getVersion(), help));
		}
		URL cchelp = context.getBundleContext().getBundle().getEntry("/help/Sc5ConfigurationFilter.html");
		if (cchelp != null) {
			docs.add(new ContentDocumentation(
					"Supercal 5 Configuration Copy v" + context.getBundleContext().getBundle().getVersion(), cchelp));
		}

		URL warnings = context.getBundleContext().getBundle().getEntry("/warnings/SC5-alerts-help.html");
		if (warnings != null) {
			docs.add(new ContentDocumentation("Errors and warnings", warnings));
		}

		// register the documentation for the device screen
		helpRegistry.add(deviceScreen, this);

	}

	@Override
	protected KnownDevice[] getModels() {
		// SUPERCAL_5 is the only model reported as handled.
		return new KnownDevice[] { SUPERCAL_5.instance };
	}

	/**
	 * Stops the data connection first, then hides the metrology screen and shows the metering
	 * screen; enableConn applies the same steps in reverse order.
	 */
	private void disableConn() {
		LOG.info("Disable service Supercal731DataConnection");
		// ComponentContext enables or disables by name only within this component's own bundle,
		// whereas the screens are switched through the runtime across all bundles.
		context.disableComponent("Supercal731DataConnection");
		disableComponent("MetrologyScreen");
		enableComponent("MeteringScreen");
	}

	private void enableConn() {
		LOG.info("Enable service Supercal731DataConnection");
		disableComponent("MeteringScreen");
		enableComponent("MetrologyScreen");
		// The connection is enabled last, after the screens have been swapped.
		context.enableComponent("Supercal731DataConnection");
	}

	/**
	 * Check if the type ID is valid
	 * 
	 * @param tgt
	 *            the ID
	 * @return true if valid.
	 */
	private boolean isValid731typeId(String tgt) {
		if (tgt == null) {
			return false;
		}
		for (String id : SUPERCOM_731_TYPE_ID) {
			if (tgt.matches(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getName() {
		return "Supercal 5";
	}

	@Override
	public List<IContentDocumentation> getDocumentation() {
		return docs;
	}

	@Override
	public boolean hasDocumentation() {
		// Returns true however many pages activate found, so the list it reports can be empty.
		return true;
	}

	@Override
	public Node getContent() {
		// Provides no UI node of its own.
		return null;
	}

	@Override
	public int getWeight() {
		return 2000;
	}

	private void enableComponent(String componentName) {
		changeComponentEnableState(componentName, true);
	}

	private void disableComponent(String componentName) {
		changeComponentEnableState(componentName, false);
	}

	/**
	 * Scans every installed bundle for a component with this name and changes only those whose
	 * state differs, so a repeated call changes nothing and a name found in no bundle is ignored.
	 */
	private void changeComponentEnableState(String componentName, boolean enable) {

		for (Bundle bundle : context.getBundleContext().getBundles()) {
			ComponentDescriptionDTO cdto = scr.getComponentDescriptionDTO(bundle, componentName);
			if (cdto != null && enable && !scr.isComponentEnabled(cdto)) {
				LOG.info("Component {} disabled by configuration.", cdto.implementationClass);
				scr.enableComponent(cdto);
			} else if (cdto != null && !enable && scr.isComponentEnabled(cdto)) {
				LOG.info("Component {} enabled by configuration.", cdto.implementationClass);
				scr.disableComponent(cdto);
			}
		}
	}

	@Override
	protected void eventDisconnected(KnownDevice model) {
		disableConn();
	}

	@Override
	protected void eventConnected(KnownDevice model) {
		enableConn();
	}

}
