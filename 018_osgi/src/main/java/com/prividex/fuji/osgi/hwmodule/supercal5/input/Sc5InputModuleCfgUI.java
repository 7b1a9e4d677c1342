/*
 * JavaFX pane that shows which slot an input module sits in by making one of two FXML-injected
 * images visible. The constructor keeps the configurator only if it is an
 * Sc5InputModuleConfigurator and then loads the FXML. When initialize runs, it hands this pane
 * back to that configurator, which calls setSlot with the module's slot. With any other
 * configurator the images keep whatever visibility the FXML gives them.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.input;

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

@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/input/views/Sc5InputModuleCfgUI.fxml")

public class Sc5InputModuleCfgUI extends AnchorPane {
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5InputModuleCfgUI.class);
	private Sc5InputModuleConfigurator configurator;
	
	@FXML 
	ImageView ivSlot1;
	
	@FXML
	ImageView ivSlot2;
	
	/**
	 * Field initializers run before the constructor body, so this service is ready when the
	 * constructor asks it for a translator.
	 */
	TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
	
	public Sc5InputModuleCfgUI(Configurator<Sc5HwModule> configurator) {
		Translator t = translatorFactory.getTranslator(Sc5InputModuleCfgUI.class);
		
		
		if (configurator instanceof Sc5InputModuleConfigurator) {
			LOG.debug("Sc5InputModuleConfigurator configurator");
			this.configurator = (Sc5InputModuleConfigurator) configurator;
		} else {
			LOG.debug("Unknown configurator");
		}
    	
    	// The configurator is assigned above, before this load, because initialize reads that
    	// field.
    	FxUtils.loadFxml(this, t.getCurrentBundle());
	}
	
	@FXML 
	public void initialize() {
		LOG.debug("Initialize " + this);
		if (this.configurator != null) {
			this.configurator.setImpulseInputConfigUi(this);
		}
	}

	/**
	 * Shows only the image for the matching slot; because equals is called on the constants, a
	 * null or any other slot hides both images.
	 */
	public void setSlot(Supercal5Slot slot) {
		LOG.debug("Set slot to " + slot);
		this.ivSlot1.setVisible(Supercal5Slot.SLOT1.equals(slot));
		this.ivSlot2.setVisible(Supercal5Slot.SLOT2.equals(slot));
		
	}

}
