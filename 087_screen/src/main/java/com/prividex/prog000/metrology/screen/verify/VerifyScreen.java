/*
 * Verify container, published as a MetrologyContent, that binds every VerifyContent service and
 * reads VerifyConfiguration. Configuration is optional, so the component activates with the
 * annotation defaults when none exists. Activation ignores the values, and later changes arrive at
 * modified, which only logs them. Bind and unbind both log the content's name before passing it to
 * the base class.
 */
package com.prividex.prog000.metrology.screen.verify;

import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.metrology.screen.MetrologyContent;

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

@Component(configurationPid = "com.prividex.prog000.metrology.screen.verify.VerifyConfiguration",//
		configurationPolicy = ConfigurationPolicy.OPTIONAL, //
		immediate = true) //
@Designate(ocd = VerifyConfiguration.class)
public class VerifyScreen extends GenericScreenContainer<VerifyContent> implements MetrologyContent {

	private static final Logger logs = LoggerFactory.getLogger(VerifyScreen.class);

	@TranslationKey("Verify")
	static final String VERIFY_KEY = "key.verify";

	public VerifyScreen() {
		super(logs, "Verify", "", MetrologyContent.SUPERPROG_MET_VERIFY, VERIFY_KEY);
	}

	@Activate
	public void activate(final ComponentContext ctx, final VerifyConfiguration properties) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		super.activate(ctx);
	}

	@Modified
	public void modified(VerifyConfiguration properties) {
		logs.info("Modified " + this.getClass().getName());
		logs.debug("new message   " + properties.message());
		logs.debug("new iteration " + properties.iteration());
	}

	/**
	 * AT_LEAST_ONE holds activation back until one VerifyContent is registered; DYNAMIC lets more
	 * bind and unbind while the screen stays active.
	 */
	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setVerifyContent(final VerifyContent screen) {
		logs.info("setVerifyContent :" + screen.getName());
		setContent(screen);
	}

	public void unsetVerifyContent(final VerifyContent screen) {
		logs.info("unsetVerifyContent :" + screen.getName());
		unsetContent(screen);
	}
}
