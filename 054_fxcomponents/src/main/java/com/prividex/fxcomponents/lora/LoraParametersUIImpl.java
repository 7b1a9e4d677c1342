package com.prividex.fxcomponents.lora;

import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.eui.LoraModuleEui;
import com.prividex.fxcomponents.lora.parameters.LoraModuleParameters;
import com.prividex.fxcomponents.lora.parameters.LoraParameters;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.parameters.keys.LoraModuleKeys;
import com.prividex.fxcomponents.lora.status.LoraModuleStatus;
import com.prividex.fxcomponents.lora.status.LoraStatus;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraModuleTransmissionIntervals;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraTransmissionIntervals;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;

/**
 * 
 * LoRaWAN parameters UI implementation.
 * 
 * The child components are given by :
 * 
 * {@link LoraEui} provides LORA device EUI and join EUI.
 * 
 * {@link LoraKeys} provides Network and application key of LoRaWAN
 * 
 * {@link LoraParameters} provides the LoRaWAN parameters.
 * 
 * {@link LoraTransmissionIntervals} provide the global and spreading factor
 * dependent transmission intervals.
 * 
 * {@link LoraStatus} displays the status of the LoRaWAN stack.
 * 
 * Each child component can be replaced by a custom implementation or left out
 * by passing null.
 *
 */
@TranslationKey(LoraParametersUIImpl.FxmlRelativeFileName)
public class LoraParametersUIImpl<V extends LoraParametersUIController> extends ScrollPane {
	/**
	 * The relative path is also the translation key, while the absolute path with a leading slash
	 * is used to load the FXML as a class resource.
	 */
	static final String FxmlRelativeFileName = "com/prividex/fxcomponents/lora/views/LoraParametersUIImpl.fxml";
	static final String FxmlFileName = "/" + FxmlRelativeFileName;

	@FXML
	GridPane loraContentGp;
	
	private Translator translator;

	private LoraKeys loraUIKeys;
	private LoraEui loraUIEui;
	private LoraParameters loraUIParameters;
	private LoraTransmissionIntervals loraUITransmissionIntervals;
	private LoraStatus loraUIStatus;

	/**
	 * Creates a LoRa parameter UI with default implementations.
	 */
	public LoraParametersUIImpl() {
		//translation factory service
		TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
		// The default children are created before the FXML is loaded, and each loads its own FXML
		// with the same translator factory.
		loraUIEui = new LoraModuleEui(translatorFactory);
		loraUIKeys = new LoraModuleKeys(translatorFactory);
		loraUIParameters = new LoraModuleParameters(translatorFactory);
		loraUITransmissionIntervals = new LoraModuleTransmissionIntervals(translatorFactory);
		loraUIStatus = new LoraModuleStatus(translatorFactory);
		LoadLoraParametersUIImpl(translatorFactory, loraUIEui, loraUIKeys, loraUIParameters, loraUITransmissionIntervals,
				loraUIStatus);
	}

	/**
	 * 
	 * Creates a LoRa parameter UI with default implementations.
	 * @param translatorFactory translation factory service
	 */
	public LoraParametersUIImpl(TranslatorFactoryService translatorFactory) {
		loraUIEui = new LoraModuleEui(translatorFactory);
		loraUIKeys = new LoraModuleKeys(translatorFactory);
		loraUIParameters = new LoraModuleParameters(translatorFactory);
		loraUITransmissionIntervals = new LoraModuleTransmissionIntervals(translatorFactory);
		loraUIStatus = new LoraModuleStatus(translatorFactory);
		LoadLoraParametersUIImpl(translatorFactory, loraUIEui, loraUIKeys, loraUIParameters, loraUITransmissionIntervals,
				loraUIStatus);
	}

	/**
	 * Creates a LoRa parameter UI with custom implementations.
	 * 
	 * @param translatorFactory
	 *            translation factory service
	 * @param loraUIEui
	 *            The EUI interface
	 * @param loraUIKeys
	 *            The Key interface
	 * @param loraUIParameters
	 *            The Parameter interface
	 * @param loraUITransmissionIntervals
	 *            The Transmission interface
	 * @param loraUIStatus
	 *            The StatusUI interface
	 */
	public LoraParametersUIImpl(TranslatorFactoryService translatorFactory, LoraEui loraUIEui, LoraKeys loraUIKeys, LoraParameters loraUIParameters,
			LoraTransmissionIntervals loraUITransmissionIntervals, LoraStatus loraUIStatus) {
		// Any argument may be null; a null child is simply not placed in the grid.
		LoadLoraParametersUIImpl(translatorFactory, loraUIEui, loraUIKeys, loraUIParameters, loraUITransmissionIntervals,
				loraUIStatus);
	}


	/**
	 * Loads the FXML first because loraContentGp is injected by that load, and the grid access
	 * below would fail without it.
	 */
	public void LoadLoraParametersUIImpl(TranslatorFactoryService translatorFactory, LoraEui loraUIEui, LoraKeys loraUIKeys, LoraParameters loraUIParameters,
			LoraTransmissionIntervals loraUITransmissionIntervals, LoraStatus loraUIStatus) {
		// With no factory or no translator, the FXML is loaded without a resource bundle.
		if( translatorFactory!= null) {
			translator = translatorFactory.getTranslator(LoraParametersUIImpl.class);
		}
		if( translator!= null ) {
			FxUtils.loadFxml(this, FxmlFileName, LoraParametersUIImpl.class, this, translator.getCurrentBundle());
		}else {
			FxUtils.loadFxml(this, FxmlFileName, LoraParametersUIImpl.class);
		}
		// The fields are assigned after loading so setController later hands these instances, not
		// the defaults built in the constructors, to the controller.
		this.loraUIEui = loraUIEui;
		this.loraUIKeys = loraUIKeys;
		this.loraUIParameters = loraUIParameters;
		this.loraUITransmissionIntervals = loraUITransmissionIntervals;
		this.loraUIStatus = loraUIStatus;

		// set the nodes
		loraContentGp.getChildren().clear();
		if (loraUIEui != null) {
			// Layout: EUI on row 0 spanning both columns, keys on row 1 spanning both, parameters
			// and intervals side by side on row 2, status on row 3 spanning both.
			loraContentGp.add((Node) loraUIEui, 0, 0, 2, 1);
		}
		if (loraUIKeys != null) {
			// Binding the key label width to the EUI label column keeps the labels of both blocks
			// aligned; this is skipped when there is no EUI component.
			if (loraUIEui != null && loraUIEui.getFirstColumnWidth() != null) {
				loraUIKeys.setLabelWidthProperty((loraUIEui.getFirstColumnWidth()));
			}
			loraContentGp.add((Node) loraUIKeys, 0, 1, 2, 1);
		}
		if (loraUIParameters != null) {
			loraContentGp.add((Node) loraUIParameters, 0, 2);
		}
		if (loraUITransmissionIntervals != null) {
			loraContentGp.add((Node) loraUITransmissionIntervals, 1, 2);
		}
		if (loraUIStatus != null) {
			loraContentGp.add((Node) loraUIStatus, 0, 3, 2, 1);
		}
	}

	/**
	 * Initializes the {@link LoraParametersUIImpl} with a controller. Note that
	 * the controller must be set to get this instance ready.
	 * 
	 * @param controller
	 *            The controller for initializing the UI.
	 */
	public LoraParametersUIImpl(V controller) {
		// Uses the default children, so a controller cannot be combined with custom children
		// through this constructor.
		this();
		setController(controller);
	}

	/**
	 * The controller must not be null. Each child is passed even when null, so the controller must
	 * accept null for any child left out.
	 */
	public void setController(V controller) {
		controller.setLoraEuiUI(loraUIEui);
		controller.setLoraKeysUI(loraUIKeys);
		controller.setLoraParametersUI(loraUIParameters);
		controller.setLoraStatusUI(loraUIStatus);
		controller.setLoraTransmissionIntervalsUI(loraUITransmissionIntervals);
	}
}
