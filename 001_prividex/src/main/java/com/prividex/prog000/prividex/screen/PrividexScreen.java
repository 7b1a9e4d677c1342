/*
 * Registers an app screen that shows the PrividexContent services as its contents and exists only
 * while a SuperProgPrividexLicense service does. Declarative Services activates the component only
 * once that mandatory static licence reference can be bound, and deactivates it when the licence
 * service goes away. Contents come and go while the screen runs: the bind and unbind methods pass
 * each one to the GenericAppScreen base, which holds them.
 */
package com.prividex.prog000.prividex.screen;

import com.prividex.fuji.osgi.ui.main.AppScreen;
import com.prividex.fuji.osgi.ui.main.GenericAppScreen;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.superprog.license.SuperProgPrividexLicense;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen for the Prividex only contents; it is there only while the Prividex licence is.
 */
@Component(immediate = true, service = AppScreen.class)
public class PrividexScreen extends GenericAppScreen<PrividexContent> implements AppScreen {

	private static final Logger logs = LoggerFactory.getLogger(PrividexScreen.class);

	@TranslationKey("Prividex")
	private final static String PRIVIDEX = "key.prividexscreen";

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgPrividexLicense license;

	public PrividexScreen() {
		super(logs, "Prividex", "images/prividex.png", AppScreen.SUPERPROG_PRIVIDEX, PRIVIDEX);
	}

	@Activate
	@Override
	public void activate(final ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		super.activate(ctx);
	}

	/**
	 * A dynamic multiple reference, so each content is added as it registers without restarting
	 * the screen; by the naming rule of the DS annotations, unsetPrividexContent is its unbind
	 * method and removes the content again.
	 */
	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void setPrividexContent(PrividexContent screen) {
		setContent(screen);
	}

	public void unsetPrividexContent(PrividexContent screen) {
		unsetContent(screen);
	}
}
