/*
 * Builds the details view for PKI configurators with the translator factory given at construction.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.security.pki.api.PkiItem;

import javafx.scene.Node;

/**
 * Builds the certificate details view; the view itself checks whether the configurator is an
 * X509CertificateConfigurator.
 */
public class X509CertificateCfgNodeFactory implements FxNodeFactory<PkiItem> {

	private final TranslatorFactoryService translatorFactory;

	public X509CertificateCfgNodeFactory(TranslatorFactoryService translatorFactory) {
		this.translatorFactory = translatorFactory;
	}

	@Override
	public Node createUi(Configurator<PkiItem> configurator) {
		// A new view is built on every call; nothing is cached.
		return new X509CertificateCfgUI(configurator, translatorFactory);
	}
}
