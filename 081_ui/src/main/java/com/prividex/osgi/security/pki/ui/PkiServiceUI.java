/*
 * Shows the PKI tab of the device security screen. It hands the shared details view the injected
 * PKI service and translator factory through the two getters.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailedItemsService;
import com.prividex.osgi.details.ui.AbstractDetailsUI;
import com.prividex.osgi.security.pki.api.PkiService;
import com.prividex.prog000.device.security.SecurityContent;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * PKI tab of the device's security screen: the connected device's PKI items, each with the
 * configurator its factory makes.
 */
@Component
public class PkiServiceUI<T> extends AbstractDetailsUI<T> implements SecurityContent {

	@TranslationKey("PKI")
	private static final String PKI = "key.pki";

	/**
	 * Uses the default static reference, so the component is recreated when the service changes.
	 */
	@Reference
	PkiService<T> srv;

	@Reference
	TranslatorFactoryService translatorService;

	public PkiServiceUI() {
		// Passes the tab name, the screen constant and the translation key of the tab.
		super("PKI", SUPERPROG_DEV_SECURITY_PKI, PKI);
	}

	protected DetailedItemsService<T> getDetailsService() {
		return srv;
	}

	protected TranslatorFactoryService getTranslatorFactory() {
		return translatorService;
	}
}
