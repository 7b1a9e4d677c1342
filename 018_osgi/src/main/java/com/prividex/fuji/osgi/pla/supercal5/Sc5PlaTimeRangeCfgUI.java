/*
 * JavaFX pane that holds the time picker for a time-range PLA input. It loads its FXML with the
 * translated bundle, and it accepts only a `Sc5PlaTimeRangeConfigurator`. On initialization it
 * hands itself to that configurator, which then loads and binds the range.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fxcomponents.SonTimePicker;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/pla/supercal5/views/Sc5PlaTimeRangeCfgUI.fxml")
public class Sc5PlaTimeRangeCfgUI extends AnchorPane {

	protected static final Logger LOG = LoggerFactory.
			getLogger(Sc5PlaTimeRangeCfgUI.class);
	private Sc5PlaTimeRangeConfigurator configurator;
	private TranslatorFactoryService translatorFactory;
	
	public Sc5PlaTimeRangeCfgUI(Configurator<Sc5PlaInput> cfg){
		if(cfg instanceof Sc5PlaTimeRangeConfigurator){
			// The configurator is assigned before the FXML is loaded so that `initialize` can find
			// it.
			this.configurator = (Sc5PlaTimeRangeConfigurator) cfg;
			translatorFactory = FxUtils.getTranslatorService(this);
			Translator t = translatorFactory.getTranslator(Sc5PlaTimeRangeCfgUI.class);
			
			FxUtils.loadFxml(this, t.getCurrentBundle());
		}else{
			// Any other configurator type is rejected.
			throw new RuntimeException("Argument is not Sc5PlaTimeRangeConfigurator but "+cfg.getClass());
		}
	}
	
	 @FXML private SonTimePicker cfgValue;

	 @FXML
    public void initialize() {
	        LOG.debug("Initialize "+this);
	        if(configurator!=null){
	        	// Registering this UI makes the configurator copy the input's range into the
	        	// picker and start listening to it.
	        	configurator.setImpulseInputConfigUi(this);
	        }
	 }

	protected SonTimePicker getCfgValue(){
		return cfgValue;
	}
}
