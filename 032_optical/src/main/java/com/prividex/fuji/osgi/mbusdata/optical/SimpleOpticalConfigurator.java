/*
 * Adapts the inherited optical configurator to a probe with one fixed speed. After FXML setup it
 * hides the speed controls, offers only 2400 baud, and drops any speed before saving through
 * Configuration Admin. On a configuration change, modified copies the stored filter mode, port and
 * speed into the inherited fields.
 */
package com.prividex.fuji.osgi.mbusdata.optical;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.libserial.api.Baudrate;
import com.prividex.mbuscomm.datalink.FilteredPhysical;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;

import org.osgi.service.cm.Configuration;
import org.osgi.service.component.annotations.Modified;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleOpticalConfigurator extends OpticalConfigurator
		implements ConnectionConfigurator {

	private static final Logger LOG = LoggerFactory
			.getLogger(SimpleOpticalConfigurator.class);

	ObservableList<Baudrate> supportedBaudRates = FXCollections
			.observableArrayList(Baudrate.BR_2400);

	public abstract DeviceGroup getDeviceGroup();

	@Override
	@FXML
	public void initialize() {
		super.initialize();

		// Runs after the parent setup, so the inherited speed controls already exist when they are
		// hidden.
		hideNode(true, comSpeed, lbComSpeed);
	}

	/**
	 * Disables, hides and unmanages each node, so the layout also gives up the space it took;
	 * passing false restores all three.
	 */
	protected void hideNode(boolean hide, Node... nodes) {
		for (Node node : nodes) {
			node.setDisable(hide);
			node.setVisible(!hide);
			node.setManaged(!hide);
		}
	}

	@Override
	protected String getConfPid() {
		return super.getConfPid();
	}

	@Override
	protected void updateConfiguration(Dictionary<String, Object> props) {
		try {
			// Strips the speed before saving, so the stored configuration never carries one.
			props.remove("baudRate");
			Configuration config = configAdmin.getConfiguration(getConfPid(),
					"?");

			// Null properties mean the configuration was never updated, so its bundle location is
			// cleared before the first save.
			boolean isUnconfigured = config.getProperties() == null;
			if (isUnconfigured) {
				config.setBundleLocation(null);
			}
			Enumeration<String> iter = props.keys();
			LOG.debug("Save configuration {}", getConfPid());
			while (iter.hasMoreElements()) {
				String key = iter.nextElement();
				LOG.debug("{} = {}", key, props.get(key));
			}

			config.update(props);
		} catch (Throwable e) {
			LOG.debug("failed to save configuration", e);
		}
	}

	@Override
	protected TranslatorFactoryService getTranslatorFactory() {
		return osgiFactory;
	}

	@Override
	protected ObservableList<Baudrate> getSupportedBaudRates() {
		return supportedBaudRates;
	}

	@Override
	public List<IContentDocumentation> getDocumentation() {
		return null;
	}

	@Modified
	public void modified(SimpleOpticalProbeConfiguration properties) {
		Configuration config = null;
		try {
			config = configAdmin
					.getConfiguration(super.getConfPid(), "?");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (config != null && config.getProperties() != null) {
			// The stored filter must equal an enum constant name exactly, or valueOf throws.
			Object filter = config.getProperties().get("filter");
			
			if (filter!=null) {
				LOG.debug("Filter is {}",filter);
				cfgFilter = FilteredPhysical.FilterMode.valueOf(filter.toString());
			}	
		}

		LOG.info("Modified OpticalProbeConfiguration");
		if (properties != null) {
			if (properties.port() != null) {
				cfgPort = properties.port();
				if (comPort != null) {
					// Posts the selection change to the JavaFX application thread, where changes
					// to controls must run.
					Platform.runLater(() -> comPort.getSelectionModel().select(cfgPort));
				}
			}
			// The default baudRate is Integer.MIN_VALUE, so an unset speed fails this test and
			// cfgSpeed keeps its earlier value.
			if (properties.baudRate() > 0) {
				cfgSpeed = properties.baudRate();
			}
		}
	}
}
