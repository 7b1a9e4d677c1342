/*
 * Builds this device's read-only LoRa status panel from an FXML view, showing the platform state
 * and join status inside a captioned group box. Construction matches the parameters panel: a
 * translator is obtained first, then the FXML is loaded with its bundle when present, and the
 * loader's initialize hook calls setLabels. Only the join status and platform state getters are
 * backed by fields. The uplink, transmit power and data rate getters return null, so callers must
 * handle those being absent.
 */
package com.prividex.devices.supercomp.osgi.lora;

import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.lora.status.LoraStatus;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

@TranslationKey(value = SupercomPModuleStatus.FxmlRelativeFileName)
public class SupercomPModuleStatus extends VBox implements LoraStatus {
	static final String FxmlRelativeFileName = "com/prividex/devices/supercomp/osgi/lora/views/SupercomPModuleStatus.fxml";
	static final String FxmlFileName = "/".concat(FxmlRelativeFileName);

	@TranslationKey("Status")
	private static final String KEY_STATUS = "key.status_supercomp";
	@TranslationKey("Platform State")
	private static final String KEY_LORA_PLATFORM_STATE = "key.lora_platfrom_state_supercomp";
	@TranslationKey("Join Status")
	private static final String KEY_LORA_JOIN_STATUS = "key.lora_join_status_supercomp";

	/**
	 * Value displays injected from the view's fx:id entries; callers reach them through the
	 * getters to update the shown state.
	 */
	@FXML
	private QuantifiedText qtPlatformState;
	@FXML
	private QuantifiedText qtJoinStatus;

	@FXML
	private Label lbPlatformState;
	@FXML
	private Label lbJoinStatus;
	@FXML
	private GroupBox gbStatus;

	/**
	 * Stays null when no factory or translator is found, in which case captions show keys such as
	 * "key.status_supercomp".
	 */
	private Translator translator;

	public SupercomPModuleStatus() {
		TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
		if (translatorFactory != null) {
			this.translator = translatorFactory.getTranslator(SupercomPModuleStatus.class);
		}
		if (this.translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, SupercomPModuleStatus.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, FxmlFileName, SupercomPModuleStatus.class);
		}
	}

	/**
	 * Uses the caller's factory instead of the FxUtils lookup; the translator must still be set
	 * before loadFxml, because loading runs initialize.
	 */
	public SupercomPModuleStatus(final TranslatorFactoryService translatorFactory) {
		if (translatorFactory != null) {
			this.translator = translatorFactory.getTranslator(SupercomPModuleStatus.class);
		}
		if (this.translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, SupercomPModuleStatus.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, FxmlFileName, SupercomPModuleStatus.class);
		}
	}

	@FXML
	public void initialize() {
		setLabels();
	}

	/**
	 * No uplink display exists in this view, so null is returned.
	 */
	@Override
	public QuantifiedText getUplinkStatus() {
		return null;
	}

	@Override
	public QuantifiedText getJoinStatus() {
		return qtJoinStatus;
	}

	@Override
	public QuantifiedText getLoraWanPlatofrmState() {
		return qtPlatformState;
	}
	
	@Override
	public QuantifiedText getLastTxPowerStatus() {
		return null;
	}
	
	@Override
	public QuantifiedText getLastDataRateStatus() {
		return null;
	}

	public void setJoinStatusLabel(String joinStatusText) {
		lbJoinStatus.setText(joinStatusText);
	}

	public void setLoraWanPlatofrmStateLabel(String loraWanPlatofrmStateText) {
		lbPlatformState.setText(loraWanPlatofrmStateText);
	}

	/**
	 * Rewrites the three captions from the translator's current strings and may be called again
	 * after construction.
	 */
	@Override
	public void setLabels() {
		setLoraWanPlatofrmStateLabel(translator != null ? translator.getString(KEY_LORA_PLATFORM_STATE) : KEY_LORA_PLATFORM_STATE);
		setJoinStatusLabel(translator != null ? translator.getString(KEY_LORA_JOIN_STATUS) : KEY_LORA_JOIN_STATUS);
		gbStatus.setLabel(translator != null ? translator.getString(KEY_STATUS) : KEY_STATUS);
	}

}
