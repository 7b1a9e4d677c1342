/*
 * JavaFX pane that shows an NB-IoT module's firmware, hardware and parameter versions, error code
 * and module data. The constructor keeps the configurator if it is the NB-IoT type, then loads the
 * FXML. In initialize the pane hands itself to the configurator, which copies its values into the
 * exposed properties and binds them both ways. initialize also tracks whether the pane's window is
 * showing and follows later scene and window changes.
 */
package com.prividex.devices.slc.osgi.hwmodule.nbiot;

import com.prividex.devices.slc.osgi.hwmodule.SlcHwModule;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/slc/osgi/hwmodule/nbiot/views/SlcNBIoTModuleCfgUI.fxml")
public class SlcNBIoTModuleCfgUI extends AnchorPane {
	protected static final Logger LOG = LoggerFactory.getLogger(SlcNBIoTModuleCfgUI.class);
	private SlcNBIoTModuleConfigurator configurator;
	TranslatorFactoryService translatorFactory;

	@FXML
	QuantifiedText qtFwVersion;

	@FXML
	QuantifiedText qtHwVersion;

	@FXML
	QuantifiedText qtParameterVersion;

	@FXML
	QuantifiedInteger qiModuleError;

	@FXML
	QuantifiedText qtModuleData;
	
	private Translator translator;

	public SlcNBIoTModuleCfgUI(Configurator<SlcHwModule> cfg, TranslatorFactoryService translatorFactory) {
		this.translatorFactory = translatorFactory;
		translator = translatorFactory.getTranslator(SlcNBIoTModuleCfgUI.class);
		// The configurator is stored before loadFxml at the end of the constructor, so it is
		// already set if loading leads to initialize.
		if (cfg instanceof SlcNBIoTModuleConfigurator) {
			LOG.debug("Sc5MbusModuleConfigurator configurator");
			configurator = (SlcNBIoTModuleConfigurator) cfg;
		} else {
			LOG.debug("Unknown configurator");
		}
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		if (configurator != null) {
			// Lets the configurator push its current values into the @FXML fields and bind them,
			// so those fields must be injected by this point.
			configurator.setConfigUi(this);
		}
		requestLayout();
		// Follows the showing state of the window that holds the pane and is false with no scene
		// or window; it is local and is referenced only by the two listeners.
		final BooleanProperty showing = new SimpleBooleanProperty();
		ChangeListener<Window> windowListener = (obs, oldWindow, newWindow) -> {
			// Drops the binding to the previous window before rebinding, because a bound property
			// cannot be set directly.
			showing.unbind();
			if (newWindow != null)
				showing.bind(newWindow.showingProperty());
			else
				showing.set(false);
		};
		ChangeListener<Scene> sceneListener = (obs, oldScene, newScene) -> {
			// remove listener from old window
			showing.unbind();
			// Detaches the window listener from the old scene so that it no longer reacts to that
			// scene's window changes.
			if (oldScene != null)
				oldScene.windowProperty().removeListener(windowListener);

			if (newScene == null)
				showing.set(false);
			else {
				// add listener to new window
				newScene.windowProperty().addListener(windowListener);

				if (newScene.getWindow() == null)
					showing.set(false);
				else
					showing.bind(newScene.getWindow().showingProperty());
			}
		};
		// add listener to own scene property
		sceneProperty().addListener(sceneListener);

		// listen to current window (if available)
		if (getScene() == null)
			showing.set(false);
		else {
			// Handles a pane that is already in a scene when initialize runs, since the scene
			// listener fires only on later changes.
			getScene().windowProperty().addListener(windowListener);

			if (getScene().getWindow() == null)
				showing.set(false);
			else
				showing.bind(getScene().getWindow().showingProperty());
		}
	}

	/**
	 * Returns the view field itself as a property, so the configurator can bind to it
	 * bidirectionally.
	 */
	public Property<Number> getModuleError() {
		return qiModuleError;
	}

	public Property<String> getParameterVersion() {
		return qtParameterVersion;
	}

	public Property<String> getFwVersion() {
		return qtFwVersion;
	}

	public Property<String> getHwVersion() {
		return qtHwVersion;
	}

	public Property<String> getModuleData() {
		return qtModuleData;
	}

}
