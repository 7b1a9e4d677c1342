/*
 * Declarative Services component that builds an X509PublicKeyConfigurator for each
 * X509PublicKeyItem, using the injected connection, PKI service and translator factory.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.security.pki.api.PkiItem;
import com.prividex.osgi.security.pki.api.PkiService;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component
public class X509PublicKeyConfiguratorFactory implements PkiConfiguratorFactory {

	@Reference
	BufferedMBusDataConnection myConn;

	@Reference
	PkiService myPkiService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Override
	public PkiConfigurator<PkiItem> getConfigurator(PkiItem item) {
		// No validator is passed, so the configurator judges validity by the certificate dates; an
		// item of another type fails the cast.
		return new X509PublicKeyConfigurator((X509PublicKeyItem) item, null, myPkiService, myConn, translatorFactory);
	}

	@Override
	public Class<? extends PkiItem> getTypeClass() {
		return X509PublicKeyItem.class;
	}

}
