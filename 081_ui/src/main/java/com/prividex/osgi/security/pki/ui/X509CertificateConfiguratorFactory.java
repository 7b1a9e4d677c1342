/*
 * Declarative Services component that creates an X509CertificateConfigurator for a certificate
 * item, passing in the injected connection, PKI service and translator factory; getTypeClass
 * reports X509CertificateItem.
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
public class X509CertificateConfiguratorFactory implements PkiConfiguratorFactory {

	@Reference
	BufferedMBusDataConnection myConn;

	@Reference
	PkiService<?> myPkiService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Override
	public PkiConfigurator<PkiItem> getConfigurator(PkiItem item) {
		// The item must be an X509CertificateItem, or the cast throws ClassCastException; the
		// chosen constructor leaves the validator null.
		return new X509CertificateConfigurator((X509CertificateItem) item, myPkiService, myConn, translatorFactory);
	}

	@Override
	public Class<? extends PkiItem> getTypeClass() {
		return X509CertificateItem.class;
	}

}
