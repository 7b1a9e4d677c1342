/*
 * Defines an immediate OSGi component that serves as the history screen. Unlike the datalog and
 * readout screens, it extends GenericAppScreen. It is registered as a DataContent service,
 * activates only once at least one HistoryContent service is bound, and adds or removes such
 * contents while running.
 */
package com.prividex.prog000.data.history;

import com.prividex.fuji.osgi.ui.main.GenericAppScreen;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.data.screen.DataContent;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true, configurationPid = "com.prividex.prog000.data.history.HistoryConfiguration", configurationPolicy = ConfigurationPolicy.OPTIONAL)
@Designate(ocd = HistoryConfiguration.class)
public class HistoryScreen extends GenericAppScreen<HistoryContent> implements DataContent {

	static final Logger logs = LoggerFactory.getLogger(HistoryScreen.class);
	@TranslationKey("History")
	private static final String HISTORY = "key.history";

	public HistoryScreen() {
		// Passes 1000 in the slot where DatalogScreen passes 3000 and ReadoutScreen passes 2000.
		super(logs, "History", "", 1000, HISTORY);
	}

	@Activate
	@Override
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		super.activate(ctx);
	}

	@Modified
	public void modified(HistoryConfiguration properties) {
		logs.info("Modified " + this.getClass().getName());
		logs.debug("new message   " + properties.message());
		logs.debug("new iteration " + properties.iteration());
	}

	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setHistoryContent(final HistoryContent screen) {
		setContent(screen);
	}

	public void unsetHistoryContent(final HistoryContent screen) {
		unsetContent(screen);
	}

}
