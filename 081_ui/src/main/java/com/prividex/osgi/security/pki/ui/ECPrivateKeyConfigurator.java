/*
 * Reports an EC private key item without ever showing the key. An item with a key is valid when no
 * validator is given, or when the given validator accepts it. The summary text is derived from the
 * key's presence and from isValid.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.security.pki.api.KeyValidator;
import com.prividex.osgi.security.pki.api.PkiItem;

/**
 * Configurator of an EC private key item; the key itself is never shown, so the details view
 * stays empty.
 */
public class ECPrivateKeyConfigurator implements PkiConfigurator<PkiItem> {

	private final ECPrivateKeyItem item;

	private final KeyValidator<ECPrivateKeyItem> validator;

	private final TranslatorFactoryService tfSrv;

	public ECPrivateKeyConfigurator(ECPrivateKeyItem item, KeyValidator<ECPrivateKeyItem> validator,
			TranslatorFactoryService tfs) {
		this.item = item;
		this.validator = validator;
		this.tfSrv = tfs;
	}

	@Override
	public String getName() {
		return "EC-Private Key";
	}

	@Override
	public FxNodeFactory<PkiItem> getNodeFactory() {
		// A new certificate node factory is made on every call; the view it builds receives this
		// configurator.
		return new X509CertificateCfgNodeFactory(tfSrv);
	}

	@Override
	public String getConfigurationString() {
		// A missing item and a missing key give the same text, and isValid returns false for both.
		if (item == null || item.getKey() == null) {
			return "No EC private key";
		}
		return (isValid() ? "Valid" : "Invalid") + " EC private key";
	}

	@Override
	public boolean isValid() {
		if (item == null || item.getKey() == null) {
			return false;
		}
		// With a null validator, any non-null key counts as valid.
		return validator == null || validator.isValid(item);
	}

	@Override
	public String getError() {
		return null;
	}

	@Override
	public String getType() {
		return "EC-PK";
	}
}
