/*
 * JavaFX editor for a PLA input compared against a number: a QuantifiedDouble field and a choice
 * between LOWER_THAN and GREATER_OR_LOWER_THAN. The constructor picks a translator service, stores
 * the configurator and loads the FXML, which runs initialize. initialize fills the choice and
 * passes the view to the configurator through setConfigUi. The configurator then works with the
 * controls through getCfgValue and isInvertedProperty.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/pla/supercal5/views/Sc5PlaQuantifiedDoubleCfgUI.fxml")
public class Sc5PlaQuantifiedDoubleCfgUI extends AnchorPane {

	protected final static Logger LOG = LoggerFactory.getLogger(Sc5PlaQuantifiedDoubleCfgUI.class);
	private Sc5PlaQuantifiedDoubleConfigurator configurator;
	private boolean initialized = false;
	private TranslatorFactoryService translatorFactory;

	public Sc5PlaQuantifiedDoubleCfgUI(final Configurator<Sc5PlaInput> cfg, TranslatorFactoryService tfs) {

		// Without a given translator service, the one found through FxUtils for this node is used.
		if (tfs == null)
			translatorFactory = FxUtils.getTranslatorService(this);
		else
			translatorFactory = tfs;
		Translator t = translatorFactory.getTranslator(Sc5PlaQuantifiedDoubleCfgUI.class);
		if (cfg instanceof Sc5PlaQuantifiedDoubleConfigurator) {
			// Stored before loadFxml because initialize, run by the load, reads it.
			this.configurator = (Sc5PlaQuantifiedDoubleConfigurator) cfg;
			FxUtils.loadFxml(this, t.getCurrentBundle());
		} else
			throw new RuntimeException("Argument is not Sc5PlaPowerConfigurator but " + cfg.getClass());
	}

	@FXML
	private QuantifiedDouble cfgValue;
	@FXML
	private ChoiceBox<Boolean>cfgChoice;

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		cfgChoice.getItems().clear();
		cfgChoice.getItems().addAll(new Boolean[]{Boolean.valueOf(false), Boolean.valueOf(true) });
		// true is shown as LOWER_THAN and false as GREATER_OR_LOWER_THAN; any text other than
		// LOWER_THAN parses back to false.
		cfgChoice.converterProperty().set(new StringConverter<Boolean>() {
			public String toString(Boolean object) {
				return object.booleanValue()?Sc5PlaInputConfigurator.LOWER_THAN:Sc5PlaInputConfigurator.GREATER_OR_LOWER_THAN;
			}

			public Boolean fromString(String string) {
				return Sc5PlaInputConfigurator.LOWER_THAN.equals(string);
			}
		});
		cfgChoice.getSelectionModel().select(Boolean.valueOf(false));

		// The view is passed on only when a configurator was stored, and only then is initialized
		// set.
		if (configurator != null) {
			configurator.setConfigUi(this);
			initialized = true;
		}
	}


	protected QuantifiedDouble getCfgValue() {
		return cfgValue;
	}

	/**
	 * Exposes the choice value; true means the LOWER_THAN comparison.
	 */
	protected ObjectProperty<Boolean> isInvertedProperty() {
		return cfgChoice.valueProperty();
	}


}
