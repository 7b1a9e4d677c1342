/*
 * JavaFX and OSGi configurator for an NFC M-Bus connection. It limits the offered baud rates to
 * 4800 and hides the speed, address and direct-connection controls once the view is loaded. It
 * saves properties through Configuration Admin. When the configuration changes, it applies the
 * stored filter mode and port. Subclasses supply the device group.
 */
package com.prividex.osgi.mbusdata.nfc;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.libserial.api.Baudrate;
import com.prividex.mbuscomm.datalink.FilteredPhysical;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;

import org.osgi.service.cm.Configuration;
import org.osgi.service.component.annotations.Modified;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleNfcMbusConfigurator extends NfcMbusConfigurator implements ConnectionConfigurator {

	private static final Logger LOG = LoggerFactory.getLogger(SimpleNfcMbusConfigurator.class);


	/**
	 * Only 4800 baud is offered (the list that the base class's view reads).
	 */
	{
		supportedBaudRates = FXCollections.observableArrayList(Baudrate.BR_4800);
	}
	
	public abstract DeviceGroup getDeviceGroup();
	
	@FXML
	public void initialize() {
		// Called by FXML after the view fields are injected, so every control passed here is
		// already present.
		hideNode(true, comSpeed,lbComSpeed);
		hideNode(true, spPrimaryAddress,lbPrimaryAddr,rbPrimary);
		hideNode(true, rbDirect,lbDirectConnection);
		hideNode(true, raSecondaryAddress,rbSecondary,lbSecondaryAddr);
	}
	
	/**
	 * Setting managed to false as well as invisible means hidden nodes take no layout space.
	 * Passing false restores all three properties.
	 */
	protected void hideNode(boolean hide, Node ... nodes) {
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
	protected void updateConfiguration(Dictionary<String, Object> properties) {
		try {
			Configuration config = configAdmin.getConfiguration(getConfPid(), "?");
			// A configuration with no properties yet has its bundle location cleared, so it binds
			// to the first bundle that uses it.
			boolean isUnconfigured = config.getProperties() == null;
			if (isUnconfigured) {
				config.setBundleLocation(null);
			}

			Enumeration<String> iter = properties.keys();
			LOG.debug("Save configuration {}", getConfPid());
			// This loop only logs each key and value before the update.
			while (iter.hasMoreElements()) {
				String key = iter.nextElement();
				LOG.debug("{} = {}", key, properties.get(key));
			}
			config.update(properties);
		} catch (Throwable e) {
			LOG.debug("failed to save configuration", e);
		}
	}
	
	@Modified
	public void modified(SimpleNfcMbusConfiguration properties) {
		LOG.info("Modified NfcMbusConfiguration");
		Configuration config = null;

		try {
			// If the lookup throws, config stays null and the stored filter mode is left
			// unchanged.
			config = configAdmin.getConfiguration(super.getConfPid(), "?");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (config != null && config.getProperties() != null) {
			Object filter = config.getProperties().get("filter");
			if (filter != null) {
				LOG.debug("Filter is {}", filter);
				cfgFilter = FilteredPhysical.FilterMode.valueOf(filter.toString());
			}
		}

		if (properties != null) {
			// A null port leaves the current one in place. The selection is posted to the JavaFX
			// thread with runLater, and it is only attempted once the port control exists.
			if (properties.port() != null) {
				cfgPort = properties.port();
				if (comPort != null) {
					Platform.runLater(() -> comPort.getSelectionModel().select(cfgPort));
				}
			}
		}

	}
	
}
