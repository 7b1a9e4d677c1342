package com.prividex.osgi.security.pki.ui;

import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.security.pki.api.PkiItem;

import javafx.beans.property.Property;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of JAVA-Fx based X509 certificate details view
 */
@TranslationKey("com/prividex/osgi/security/pki/ui/views/X509CertificateCfgUI.fxml")
public class X509CertificateCfgUI extends AnchorPane {

	/** Slf4j Logger */
	protected static final Logger LOG = LoggerFactory.getLogger(X509CertificateCfgUI.class);

	/**
	 * Set only when the constructor receives an X509CertificateConfigurator; otherwise it stays
	 * null and initialize skips binding, so the fields remain empty.
	 */
	private X509CertificateConfigurator configurator;

	/** Regexp for APN name restriction */
	public static final String APN_FORMAT_REGEX = "^[A-Za-z0-9]+[A-Za-z0-9-.]*[A-Za-z0-9]+$";
	/** Placeholder for APN */
	final String APN_PLACEHOLDER = "aaa";
	/**
	 * Kept for use by the view; the translator below is derived from it once in the constructor.
	 */
	TranslatorFactoryService translatorFactory;
	@FXML
	QuantifiedText qtIssuerName;

	@FXML
	QuantifiedText qtSubjectName;

	@FXML
	QuantifiedText qtValidFrom;

	@FXML
	QuantifiedText qtValidTo;

	@FXML
	QuantifiedText qtSerialNo;

	@FXML
	QuantifiedText qtVersion;

	@FXML
	QuantifiedText qtAlgName;

	@FXML
	CheckBox cbDigitalSignature;

	@FXML
	CheckBox cbNonRepudiation;

	@FXML
	CheckBox cbKeyEnchipment;

	@FXML
	CheckBox cbDataEnchipment;

	@FXML
	CheckBox cbKeyAgreement;

	@FXML
	CheckBox cbKeyCertSign;

	@FXML
	CheckBox cbCRLSign;

	@FXML
	CheckBox cbEncipheronly;

	@FXML
	CheckBox cbDecipheronly;

    private Translator translator;

	/** Constructor */
    public X509CertificateCfgUI(Configurator<PkiItem> cfg, TranslatorFactoryService translatorFactory) {
		this.translatorFactory = translatorFactory;
		// The translator must exist before loadFxml, because its current bundle supplies the FXML
		// resource texts.
		this.translator = translatorFactory.getTranslator(X509CertificateCfgUI.class);
		// Any other configurator type is accepted but ignored, leaving the view unbound instead of
		// failing.
		if (cfg instanceof X509CertificateConfigurator) {
			LOG.debug("Sc5MbusModuleConfigurator configurator");
			configurator = (X509CertificateConfigurator) cfg;
		} else {
			LOG.debug("Unknown configurator");
		}
		// Loading FXML injects the @FXML fields and calls initialize, so the configurator must
		// already be assigned at this point.
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	/**
	 * Initialization of Fx controller.
	 */
	@FXML
	public void initialize(){

		// Runs during loadFxml, when all @FXML fields are injected and the getters below can be
		// used.
		LOG.debug("Initialize " + this);
		if(configurator!=null) {
			// The configurator fills the fields immediately through the getters, so this must not
			// run before injection.
			configurator.setConfigUi(this);
		}
		requestLayout();

	}

	/**
	 * Getter for the issuer name field.
	 *
	 * @return {@link Property} with issuer name.
	 */
	public Property<String> getIssuerName() {
		// The QuantifiedText is returned as the Property itself, so setting a value updates the
		// display directly.
		return qtIssuerName;
	}

	/**
	 * Getter for the subject name field.
	 *
	 * @return {@link Property} with subject name.
	 */
	public Property<String> getSubjectName() {
		return qtSubjectName;
	}

	/**
	 * Getter for the validity start field.
	 *
	 * @return {@link Property} with valid-from date text.
	 */
	public Property<String> getValidFrom() {
		return qtValidFrom;
	}

	/**
	 * Getter for the validity end field.
	 *
	 * @return {@link Property} with valid-to date text.
	 */
	public Property<String> getValidTo() {
		return qtValidTo;
	}

	/**
	 * Getter for the serial number field.
	 *
	 * @return {@link Property} with serial number.
	 */
	public Property<String> getSerialNumber() {
		return qtSerialNo;
	}

	/**
	 * Getter for the version field.
	 *
	 * @return {@link Property} with certificate version.
	 */
	public Property<String> getVersion() {
		return qtVersion;
	}

	/**
	 * Getter for the signature algorithm field.
	 *
	 * @return {@link Property} with signature algorithm name.
	 */
	public Property<String> getAlgName() {
		return qtAlgName;
	}

	/**
	 * Getter for the digital signature key usage flag.
	 *
	 * @return {@link Property} with check box state.
	 */
	public Property<Boolean> getDigitalSignature() {
		// The key usage getters return the checkbox selected properties, so the configurator
		// drives the checkbox state by setting them.
		return cbDigitalSignature.selectedProperty();
	}

	/**
	 * Getter for the non repudiation key usage flag.
	 *
	 * @return {@link Property} with check box state.
	 */
	public Property<Boolean> getNonRepudiation() {
		return cbNonRepudiation.selectedProperty();
	}

	/**
	 * Getter for the key encipherment key usage flag.
	 *
	 * @return {@link Property} with check box state.
	 */
	public Property<Boolean> getKeyEnchipment() {
		return cbKeyEnchipment.selectedProperty();
	}

	/**
	 * Getter for the data encipherment key usage flag.
	 *
	 * @return {@link Property} with check box state.
	 */
	public Property<Boolean> getDataEnchipment() {
		return cbDataEnchipment.selectedProperty();
	}

	/**
	 * Getter for the key agreement key usage flag.
	 *
	 * @return {@link Property} with check box state.
	 */
	public Property<Boolean> getKeyAgreement() {
		return cbKeyAgreement.selectedProperty();
	}

	/**
	 * Getter for the key cert sign key usage flag.
	 *
	 * @return {@link Property} with check box state.
	 */
	public Property<Boolean> getKeyCertSign() {
		return cbKeyCertSign.selectedProperty();
	}

	/**
	 * Getter for the CRL sign key usage flag.
	 *
	 * @return {@link Property} with check box state.
	 */
	public Property<Boolean> getCRLSign() {
		return cbCRLSign.selectedProperty();
	}

	/**
	 * Getter for the encipher only key usage flag.
	 *
	 * @return {@link Property} with check box state.
	 */
	public Property<Boolean> getEncipherOnly() {
		return cbEncipheronly.selectedProperty();
	}

	/**
	 * Getter for the decipher only key usage flag.
	 *
	 * @return {@link Property} with check box state.
	 */
	public Property<Boolean> getDecipherOnly() {
		return cbDecipheronly.selectedProperty();
	}


}
