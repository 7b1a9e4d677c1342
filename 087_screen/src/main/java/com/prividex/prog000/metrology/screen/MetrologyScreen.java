/*
 * Top-level metrology screen that, once enabled and activated, collects every MetrologyContent
 * service (the tariffs, liquids and verify containers among them) and hands each to the inherited
 * content handling as it appears, withdrawing it when it goes. The constructor fixes the title,
 * icon path, SUPERPROG_MET_VERIFY constant and translation key.
 */
package com.prividex.prog000.metrology.screen;

import com.prividex.fuji.osgi.ui.main.AppScreen;
import com.prividex.fuji.osgi.ui.main.GenericAppScreen;
import com.prividex.i18n.annotations.TranslationKey;

import java.util.Map;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * enabled = false stops Service Component Runtime from activating this component until something
 * enables it at run time.
 */
@Component(immediate = true, enabled = false, name = "MetrologyScreen")
public class MetrologyScreen extends GenericAppScreen<MetrologyContent> implements AppScreen {

	private static final Logger logs = LoggerFactory.getLogger(MetrologyScreen.class);

	@TranslationKey("Metrology")
	private final static String METROLOGY = "key.metrology";

	public MetrologyScreen() {
		super(logs, "Metrology", "images/speed-grey-24dp.png", MetrologyContent.SUPERPROG_MET_VERIFY, "key.metrology");
	}

	@Activate
	@Override
	public void activate(final ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		super.activate(ctx);
	}

	/**
	 * MULTIPLE with DYNAMIC lets zero or more contents bind and unbind while the screen stays
	 * active; the service properties map is received but unused.
	 */
	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void setMetrologyContent(MetrologyContent screen, Map<String, ?> props) {
		setContent(screen);
	}

	public void unsetMetrologyContent(MetrologyContent screen) {
		unsetContent(screen);
	}

}
