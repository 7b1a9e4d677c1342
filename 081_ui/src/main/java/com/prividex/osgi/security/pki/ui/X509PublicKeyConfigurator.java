/*
 * Specializes the certificate configurator for public key items. It reuses the certificate detail
 * view and the parent's UI filling, but has its own name, type, validator and status text. It
 * keeps its own validator and PKI service in separate fields, and the parent's copies are left
 * null, so the overridden methods here read only the subclass fields. getConfigurationString
 * verifies the key against client and root certificates together.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X509PublicKeyConfigurator extends X509CertificateConfigurator implements PkiConfigurator<PkiItem> {

	private static final Logger LOG = LoggerFactory.getLogger(X509PublicKeyConfigurator.class);

	private KeyValidator<X509PublicKeyItem> validator;

	private PkiService<?> pkiService;

	/**
	 * Constructor with parameter
	 * @param item
	 * @param validator
	 * @param pkiService
	 * @param myConn
	 * @param tfs
	 */
	public X509PublicKeyConfigurator(X509PublicKeyItem item, KeyValidator<X509PublicKeyItem> validator,
			PkiService<?> pkiService, BufferedMBusDataConnection myConn, TranslatorFactoryService tfs) {
		// Calls the four-argument parent constructor, so the parent's PKI service and validator
		// stay null; the values given here are kept in this class's fields instead.
		super(item, null, myConn, tfs);
		this.validator = validator;
		this.pkiService = pkiService;
	}

	@Override
	public String getName() {
		return "X.509-Public Key";
	}

	@Override
	public FxNodeFactory<PkiItem> getNodeFactory() {

		return new X509CertificateCfgNodeFactory( tfSrv );

	}
	
	@Override
	public String getConfigurationString() {
		if(item==null || item.getCertificate() == null) {
			return translator==null?DEF_COULD_NOT_READ_CERT_INFO_TXT:translator.getString(COULD_NOT_READ_CERT_INFO_KEY);
		}
    	// && binds tighter than ||, so verification runs when either the client list or the root
    	// list is non-null and non-empty; otherwise the no-CA message is returned.
    	if(pkiService.getClientCertificates() != null && !pkiService.getClientCertificates().isEmpty() || 
    			pkiService.getRootCertificates() != null && !pkiService.getRootCertificates().isEmpty()) {
    		// Client certificates are added before root certificates, so their keys are tried
    		// first; the first key that verifies stops the loop.
    		List<X509Certificate> caList = new ArrayList<>();
    		if(pkiService.getClientCertificates() != null) {
    			caList.addAll(pkiService.getClientCertificates());
    		}
    		if(pkiService.getRootCertificates() != null) {
    			caList.addAll(pkiService.getRootCertificates());
    		}
	    	boolean verified = false;
	    	for(X509Certificate ca : caList) {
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
	    	// The result depends only on the signature check; isValid is not consulted here.
	    	if(verified) {
	    		return "X.509 Public key signed with known CA";
	    	}
	    	return "X.509 Public key NOT SIGNED WITH KNOWN CA";
    	}
    	return "X.509-Public key configuration, no CA available to verify";
    }

    @Override
    public boolean isValid() {
        if(item==null || item.getCertificate()==null) {
        	return false;
        }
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
        	// The cast matches the validator's type, because the inherited item field is typed as
        	// the parent's certificate item.
        	return validator.isValid((X509PublicKeyItem) item);
        }
    }

    @Override
    public String getError() {
        return null;
    }

    @Override
    public String getType() {
        return "X.509-PK";
    }
    
    /**
     * Both date accessors read straight from the item's certificate and require the item and
     * certificate to be present.
     */
    public Date getNotBefore() {
    	return item.getCertificate().getNotBefore();
    }

    public Date getNotAfter() {
    	return item.getCertificate().getNotAfter();
    }
}
