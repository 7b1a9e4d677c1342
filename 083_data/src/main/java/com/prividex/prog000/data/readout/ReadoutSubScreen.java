/*
 * Defines a nested container component that binds ReadoutSubContent services as its contents. It
 * is itself published as a ReadoutContent service, so ReadoutScreen can bind it. Under the REQUIRE
 * policy it activates only after a configuration exists for its configuration PID, and it also
 * needs at least one ReadoutSubContent.
 */
package com.prividex.prog000.data.readout;

import com.prividex.fxcomponents.GenericScreenContainer;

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

@Component(immediate = true, configurationPid = "com.prividex.prog000.data.readout.ReadoutSubConfiguration", configurationPolicy = ConfigurationPolicy.REQUIRE)
@Designate(ocd = ReadoutConfiguration.class)
public class ReadoutSubScreen extends GenericScreenContainer<ReadoutSubContent> implements ReadoutContent {

	static final Logger logs = LoggerFactory.getLogger(ReadoutSubScreen.class);

	public ReadoutSubScreen() {
		// Uses the four-argument constructor, which takes no translation key.
		super(logs, "ReadoutSubScreen", "", 10);
	}

	@Activate
	@Override
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		super.activate(ctx);
	}

	@Modified
	public void modified(ReadoutConfiguration properties) {
		// Only logs updated values; no state changes.
		logs.info("Modified " + this.getClass().getName());
		logs.debug("new message   " + properties.message());
		logs.debug("new iteration " + properties.iteration());
	}

	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setReadoutContent(final ReadoutSubContent screen) {
		setContent(screen);
	}

	public void unsetReadoutContent(final ReadoutSubContent screen) {
		unsetContent(screen);
	}

}
