/*
 * JavaFX editor for a list-type PLA input: a check combo of enum items and a choice between equal
 * and not-equal. Loading the FXML in the constructor runs initialize, which fills both controls.
 * It then hands the view to the configurator through setListConfigUi, so the configurator can copy
 * the input's value into the checks and bind to them. The configurator reads the checks back
 * through getCfgValue and the inverted flag through isInvertedProperty. Each time the combo popup
 * opens or closes, the item list is rebuilt from the configurator and the earlier checks are
 * restored.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.AnchorPane;
import javafx.util.StringConverter;

import org.controlsfx.control.CheckComboBox;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/pla/supercal5/views/Sc5PlaListCfgUI.fxml")
public class Sc5PlaListCfgUI extends AnchorPane {
	@FXML
	private CheckComboBox<Enum> ccbItems;
	@FXML
	private ChoiceBox<Boolean> cbOrNor;

	protected final static Logger LOG = LoggerFactory.getLogger(Sc5PlaListCfgUI.class);
	private Sc5PlaListConfigurator<Enum> configurator;
	private TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
	private Translator translator = translatorFactory.getTranslator(Sc5PlaListCfgUI.class);

	/**
	 * The configurator is stored before loadFxml because loading runs initialize, which reads it.
	 */
	public Sc5PlaListCfgUI(final Configurator<Sc5PlaInput> cfg) {
		if (cfg instanceof Sc5PlaListConfigurator) {
			this.configurator = (Sc5PlaListConfigurator<Enum>) cfg;
			FxUtils.loadFxml(this, translator.getCurrentBundle());

		} else
			throw new RuntimeException("Argument is not Sc5StateInputConfigurator but " + cfg.getClass());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		cbOrNor.getItems().clear();
		cbOrNor.getItems().add(Boolean.valueOf(true));
		cbOrNor.getItems().add(Boolean.valueOf(false));
		// true is shown as NOT_EQUAL and false as EQUAL; any text other than NOT_EQUAL parses back
		// to false.
		cbOrNor.converterProperty().set(new StringConverter<Boolean>() {
			public String toString(Boolean object) {
				return object.booleanValue()?Sc5PlaInputConfigurator.NOT_EQUAL:Sc5PlaInputConfigurator.EQUAL;
			}

			public Boolean fromString(String string) {
				return Sc5PlaInputConfigurator.NOT_EQUAL.equals(string);
			}
		});
		// The not-equal choice is the default until the configurator copies the input's own
		// inverted flag over it.
		cbOrNor.getSelectionModel().select(Boolean.valueOf(true));

		// Items must be in place before setListConfigUi, because the configurator's first pass
		// walks these items by position to set their checks.
		for (Enum o : configurator.getItems()) {
			ccbItems.getItems().add(o);
		}
		ccbItems.setConverter(EnumUtils.getConverter(translatorFactory, configurator.getItems().toArray(new Enum[0])));

		if (configurator != null) {
			configurator.setListConfigUi(this);
		}

		// Rebuilds the items from whatever configurator.getItems() returns at that moment and
		// re-checks only earlier checked items that are still present; e.g. checks {A, C} with a
		// new list {A, B} leave only A checked.
		final ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				LOG.debug("ccbItems.focusedProperty() changed");
				List<Enum> oldSel = new ArrayList<Enum>();
				for (Enum selected : ccbItems.getCheckModel().getCheckedItems()) {
					oldSel.add(selected);
				}
				ccbItems.getCheckModel().clearChecks();
				ccbItems.getItems().clear();
				ccbItems.setConverter(EnumUtils.getConverter(translatorFactory, configurator.getItems().toArray(new Enum[0])));

				for (Enum out : configurator.getItems()) {
					ccbItems.getItems().add(out);
				}
				for (Enum out : configurator.getItems()) {
					if (oldSel.contains(out))
						ccbItems.getCheckModel().check(out);
				}
			}
		};

		// The skin, and with it the inner ComboBox whose showing state triggers the rebuild, may
		// not exist yet during initialize, so in that case the listener is attached once a skin is
		// set; the skin's first child is taken to be that ComboBox.
		SkinBase skin = (SkinBase) ccbItems.getSkin();
		if (skin == null) {
			ccbItems.skinProperty().addListener(new ChangeListener<Skin>() {
				@SuppressWarnings("unchecked")
				@Override
				public void changed(ObservableValue<? extends Skin> observable, Skin oldValue, Skin newValue) {
					if (newValue != null) {
						ComboBox combo = (ComboBox) ((SkinBase) newValue).getChildren().get(0);
						combo.showingProperty().addListener(listener);
					}
				}
			});
		} else {
			ComboBox combo = (ComboBox) skin.getChildren().get(0);
			combo.showingProperty().addListener(listener);
		}

	}

	/**
	 * Exposes the check combo so the configurator can read and set item checks by position.
	 */
	protected CheckComboBox getCfgValue() {
		return ccbItems;
	}

	/**
	 * Bound both ways to the input's inverted flag by the configurator; true means NOT_EQUAL.
	 */
	protected ObjectProperty<Boolean> isInvertedProperty() {
		return cbOrNor.valueProperty();
	}

}
