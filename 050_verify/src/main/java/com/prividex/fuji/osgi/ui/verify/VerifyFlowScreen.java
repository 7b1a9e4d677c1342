/*
 * Makes the flowmeter grid available as an OSGi VerifyContent screen, and also offers one help
 * page as documentation. On activation it looks up the help HTML file in its own bundle and labels
 * it with the screen name and the bundle version. The grid is built on the first getContent call
 * and reused after that. Configuration updates are only logged.
 */
package com.prividex.fuji.osgi.ui.verify;

import com.prividex.fuji.osgi.verify.api.VerifyService;
import com.prividex.fxcomponents.ContentDocumentation;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.prog000.metrology.screen.verify.VerifyConfiguration;
import com.prividex.prog000.metrology.screen.verify.VerifyContent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class VerifyFlowScreen implements VerifyContent {
	private static final Logger logs = LoggerFactory.getLogger(VerifyFlowScreen.class);
	/**
	 * This list is filled once in activate, and the same list is returned by getDocumentation.
	 */
	private List<IContentDocumentation> docs = new ArrayList<IContentDocumentation>();
	private VerifyFlowGrid flowGrid;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private VerifyService verifier;

	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		// The help page comes from the bundle that provides this component and is listed with the
		// screen name and that bundle's version.
		URL help = ctx.getBundleContext().getBundle().getEntry("/help/SampleDocumentation.html");
		// getEntry returns null when the bundle has no such file, and that null is passed on to
		// the documentation entry as it is.
		docs.add(new ContentDocumentation(getName() + " v" + ctx.getBundleContext().getBundle().getVersion(), help));
	}

	@Modified
	public void modified(VerifyConfiguration properties) {
		logs.info("Modified VerifyFlowScreen");
	}

	@Override
	public String getName() {

		return "Flowmeter";
	}

	@Override
	public Node getContent() {
		if (flowGrid == null) {
			flowGrid = new VerifyFlowGrid(verifier);
		}
		return flowGrid;
	}

	@Override
	public int getWeight() {

		// This is higher than the calculator screen's 1000.
		return 2000;
	}

	@Override
	public List<IContentDocumentation> getDocumentation() {
		return docs;
	}
}
