/*
 * A JavaFX pane that shows which slot a relay module sits in by toggling two slot images defined
 * in FXML. The constructor keeps the configurator only when it is a relay configurator, then loads
 * the FXML with the translator's current bundle. initialize hands the pane back to that
 * configurator, which calls setSlot with its module's slot.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.relay;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.supercal5.Supercal5Slot;

import javafx.fxml.FXML;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/relay/views/Sc5RelayModuleCfgUI.fxml")
public class Sc5RelayModuleCfgUI extends AnchorPane {
		
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5RelayModuleCfgUI.class);

	private Sc5RelayModuleConfigurator configurator;

	TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
	
	@FXML ImageView ivSlot1;
	@FXML ImageView ivSlot2;
	
	public Sc5RelayModuleCfgUI(Configurator<Sc5HwModule> cfg){
		Translator t = translatorFactory.getTranslator(Sc5RelayModuleCfgUI.class);
		// Any other configurator type leaves configurator null, so initialize skips the slot setup
		// and both images keep their FXML visibility.
		if (cfg instanceof Sc5RelayModuleConfigurator){
			LOG.debug("Sc5InputModuleConfigurator configurator");
			this.configurator = (Sc5RelayModuleConfigurator)cfg;
		}
		else LOG.debug("Unknown configurator");
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}
	
	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		if (configurator != null) configurator.setRelayModuleConfigUi(this);
	}
	
	/**
	 * SLOT1 shows only ivSlot1 and SLOT2 shows only ivSlot2, while any other slot or null hides
	 * both; this needs the FXML fields to be injected first.
	 */
	public void setSlot(Supercal5Slot slot) {
		LOG.debug("Set slot to " + slot);
		ivSlot1.setVisible(Supercal5Slot.SLOT1.equals(slot));
		ivSlot2.setVisible(Supercal5Slot.SLOT2.equals(slot));
	}	
}
