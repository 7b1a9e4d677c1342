/*
 * A declarative service that makes an EC private key configurator for each item handed to it. It
 * always passes no validator, so those configurators judge an item by whether its key is present.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.security.pki.api.PkiItem;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Chosen for ECPrivateKeyItem through getTypeClass below.
 */
@Component
public class ECPrivateKeyConfiguratorFactory implements PkiConfiguratorFactory {

	/**
	 * Static and mandatory: the component only activates with a translator factory, and it is
	 * recreated if that factory is replaced.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Override
	public PkiConfigurator<PkiItem> getConfigurator(PkiItem item) {
		// The cast fails for items of other types. The item chooser only passes items whose type
		// class is ECPrivateKeyItem.
		return new ECPrivateKeyConfigurator((ECPrivateKeyItem) item, null, translatorFactory);
	}

	@Override
	public Class<? extends PkiItem> getTypeClass() {
		return ECPrivateKeyItem.class;
	}
}
