/*
 * Special-liquids container that is itself published as a MetrologyContent service, so the
 * metrology screen hosts it, while it in turn hosts every SpecialLiquidsContent service. Its
 * inherited tab container gets the hide-when-single-tab and hide-when-empty flags, and activation
 * only logs the component id before handing over to the base class.
 */
package com.prividex.prog000.metrology.screen.liquids;

import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.metrology.screen.MetrologyContent;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class SpecialLiquidsScreen extends GenericScreenContainer<SpecialLiquidsContent>
		implements MetrologyContent {

	private static final Logger LOG = LoggerFactory.getLogger(SpecialLiquidsScreen.class);
	
	@TranslationKey("Special Liquids")
	static final String SPECIAL_LIQUIDS_KEY = "key.specialLiquids";
	
	public SpecialLiquidsScreen() {
		super(LOG, "Special Liquids", "", MetrologyContent.SUPERPROG_MET_LIQUID,SPECIAL_LIQUIDS_KEY);
		tabContainer.setHideWhenSingleTab(Boolean.TRUE);
		tabContainer.setHideWhenEmpty(Boolean.TRUE);
	}

	@Activate
	@Override
	public void activate(final ComponentContext ctx) {
		LOG.info("Activated component " + ctx.getProperties().get("component.id"));
		super.activate(ctx);
	}
	
	/**
	 * AT_LEAST_ONE keeps this component unsatisfied, and so inactive and unpublished, until one
	 * SpecialLiquidsContent exists; removing the last one deactivates it again.
	 */
	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setSpecialLiquidsContent(SpecialLiquidsContent screen) {
		setContent(screen);
	}

	public void unsetSpecialLiquidsContent(SpecialLiquidsContent screen) {
		unsetContent(screen);
	}

}
