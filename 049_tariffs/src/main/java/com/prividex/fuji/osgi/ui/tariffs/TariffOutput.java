/*
 * A JavaFX panel, loaded from FXML with the current translation bundle, holding two choice boxes:
 * one for available outputs named by strings and one for the output activation logic.
 */
package com.prividex.fuji.osgi.ui.tariffs;

import com.prividex.fuji.osgi.tariffs.api.dto.Output;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ui/tariffs/views/TariffOutput.fxml")
public class TariffOutput extends AnchorPane {

	private static final Logger LOG = LoggerFactory.getLogger(TariffOutput.class);

	private TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);

	@FXML
	ChoiceBox<String> availableOutputs;

	@FXML
	ChoiceBox<Output.Logic> activationLogic;

	public TariffOutput() {
		Translator t = translatorFactory.getTranslator(getClass());
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		// Offers every Output.Logic constant in declaration order; the selection is left empty.
		activationLogic.setItems(FXCollections.observableArrayList(Output.Logic.values()));
	}
}
