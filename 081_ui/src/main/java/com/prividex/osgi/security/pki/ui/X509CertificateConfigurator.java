/*
 * Supplies the display name, type, status text, validity check and detail view for one X509
 * certificate item, and fills an X509CertificateCfgUI with the certificate's fields. The
 * constructors store the item, the optional validator, the PKI service, the connection and a
 * translator obtained from the factory service. getConfigurationString checks the certificate's
 * signature against the PKI service's root certificates and combines that result with isValid. The
 * view registers itself through setConfigUi, which at once copies the certificate data into the
 * view's properties.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.security.pki.api.KeyValidator;
import com.prividex.osgi.security.pki.api.PkiItem;
import com.prividex.osgi.security.pki.api.PkiService;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class implements a configurator for an X509 certificate.
 */
public class X509CertificateConfigurator implements PkiConfigurator<PkiItem> {

    private static final Logger LOG = LoggerFactory.getLogger(X509CertificateConfigurator.class);

    /**
     * Fallback text for the key below, returned when no translator was obtained.
     */
    public static final String DEF_COULD_NOT_READ_CERT_INFO_TXT = "Could not read certificate information";

    /**
     * The annotation pairs the translation key with its default text.
     */
    @TranslationKey( DEF_COULD_NOT_READ_CERT_INFO_TXT )
    public static final String COULD_NOT_READ_CERT_INFO_KEY = "key.couldnotreadcert";

    protected X509CertificateItem item;

    private X509CertificateCfgUI ui;

    protected TranslatorFactoryService tfSrv;

    private BufferedMBusDataConnection conn;
    
    private KeyValidator<X509CertificateItem> validator;

    protected Translator translator;

    private PkiService<?> pkiService;

    /**
     * Constructor with parameter
     * @param item
     * @param pkiService
     * @param myConn
     * @param tfs
     */
    public X509CertificateConfigurator(X509CertificateItem item, PkiService<?> pkiService, BufferedMBusDataConnection myConn, TranslatorFactoryService tfs) {
    	// Passes a null validator, so isValid falls back to checking the certificate's dates.
    	this(item, null, pkiService, myConn, tfs);
    }

    /**
     * Constructor with parameter
     * @param item
     * @param validator
     * @param pkiService
     * @param myConn
     * @param tfs
     */
    public X509CertificateConfigurator(X509CertificateItem item, KeyValidator<X509CertificateItem> validator, 
    		PkiService<?> pkiService, BufferedMBusDataConnection myConn, TranslatorFactoryService tfs) {
    	this.item = item;
    	this.tfSrv = tfs;
    	this.conn = myConn;
    	this.validator = validator;
        // Looked up by the runtime class, so a subclass gets its own translator.
        this.translator = tfs.getTranslator( getClass() );
        this.pkiService = pkiService;
    }

    @Override
    public String getName() {
        return "X509-Certificate";
    }

    @Override
    public FxNodeFactory<PkiItem> getNodeFactory() {

        return new X509CertificateCfgNodeFactory( tfSrv );

    }
    
    @Override
    public String getConfigurationString() {
    	// Without an item or certificate, returns the localized not-readable message, or the
    	// default text if there is no translator.
    	if(item==null || item.getCertificate() == null) {
    		return translator==null?DEF_COULD_NOT_READ_CERT_INFO_TXT:translator.getString(COULD_NOT_READ_CERT_INFO_KEY);
    	}
    	// Tries each root certificate's public key in turn: the first key that verifies the
    	// signature ends the loop, and a key that throws is logged and skipped. If no key
    	// verifies, the text starts with "Unverified".
    	boolean verified = false;
    	for(X509Certificate ca : pkiService.getRootCertificates()) {
    		LOG.debug("Testing CA {}", ca);
			try {
				PublicKey pk = ca.getPublicKey();
				item.getCertificate().verify(pk);
				verified = true;
				LOG.debug("Testing CA succeed");
				break;//Verified
			} catch (
					InvalidKeyException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException
							| SignatureException e) {
				LOG.debug("Testing CA failed");
			}
		}
    	// Equal issuer and subject names mark a self signed certificate; for example, a verified,
    	// current, self signed one yields "Verified valid self signed X509-Certificate".
    	if(item.getCertificate().getIssuerDN().equals(item.getCertificate().getSubjectDN())) {
    		return (verified?"Verified ":"Unverified ") + (isValid()?"valid":"invalid") + " self signed X509-Certificate";
    	}
    	return (verified?"Verified ":"Unverified ") + (isValid()?"valid":"invalid") + " X509-Certificate";
    }

    @Override
    public boolean isValid() {
        if(item==null || item.getCertificate()==null) {
        	return false;
        }
        // Without a validator, the certificate is valid only if the current time lies between its
        // not-before and not-after dates. An expired or not-yet-valid certificate prints its stack
        // trace and gives false.
        if(validator == null) {
	        try {
				item.getCertificate().checkValidity();
				return true;
			} catch (CertificateExpiredException e) {
				e.printStackTrace();
			} catch (CertificateNotYetValidException e) {
				e.printStackTrace();
			}
	        return false;
        } else {
        	return validator.isValid(item);
        }
    }

    @Override
    public String getError() {
        return null;
    }

    @Override
    public String getType() {
        return "X509-Cert";
    }

	/**
	 * Called from the view's FXML initialize once its fields are injected; stores the view and
	 * fills it immediately.
	 */
	public void setConfigUi(X509CertificateCfgUI x509CertificateCfgUI) {
		ui = x509CertificateCfgUI;
		updateUi();
	}

	protected void updateUi() {
		// Does nothing until both a view and an item exist, so the controls keep their current
		// values.
		if(ui != null && item != null) {
			X509Certificate cert = item.getCertificate();
			if(cert != null) {
				ui.getIssuerName().setValue(cert.getIssuerX500Principal().getName());
				ui.getSubjectName().setValue(cert.getSubjectX500Principal().getName());
				// DateFormat.getInstance formats in the default locale's short date and time
				// style.
				ui.getValidFrom().setValue(DateFormat.getInstance().format(cert.getNotBefore()));
				ui.getValidTo().setValue(DateFormat.getInstance().format(cert.getNotAfter()));
				ui.getSerialNumber().setValue(cert.getSerialNumber().toString());
				ui.getVersion().setValue("v" + cert.getVersion());
				ui.getAlgName().setValue(cert.getSigAlgName());
				// Key usage flags map by index to the nine check boxes, from digitalSignature at 0
				// to decipherOnly at 8. An index is written only if the array is long enough, so
				// an array of length 3 sets only the first three boxes. A null array, which the
				// certificate returns when it has no key usage extension, leaves every box
				// untouched.
				boolean[] usage = cert.getKeyUsage();
				if(usage != null) {
					if(usage.length>0)
						ui.getDigitalSignature().setValue(Boolean.valueOf(usage[0]));
					if(usage.length>1)
						ui.getNonRepudiation().setValue(Boolean.valueOf(usage[1]));
					if(usage.length>2)
						ui.getKeyEnchipment().setValue(Boolean.valueOf(usage[2]));
					if(usage.length>3)
						ui.getDataEnchipment().setValue(Boolean.valueOf(usage[3]));
					if(usage.length>4)
						ui.getKeyAgreement().setValue(Boolean.valueOf(usage[4]));
					if(usage.length>5)
						ui.getKeyCertSign().setValue(Boolean.valueOf(usage[5]));
					if(usage.length>6)
						ui.getCRLSign().setValue(Boolean.valueOf(usage[6]));
					if(usage.length>7)
						ui.getEncipherOnly().setValue(Boolean.valueOf(usage[7]));
					if(usage.length>8)
						ui.getDecipherOnly().setValue(Boolean.valueOf(usage[8]));
				}
			}
		}
	}
}
