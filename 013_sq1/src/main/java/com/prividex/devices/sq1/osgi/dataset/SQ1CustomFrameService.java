/*
 * Declarative Services component that hands the injected SQ1 data connection and translator to the
 * shared custom-frame logic of its superclass. It supplies the SQ1UserFrame constants as the
 * selectable frames. It also builds JavaFX bindings reporting whether a short or long user frame
 * currently holds no frames. The same connection is offered to LoRa platform consumers through
 * getDataConnection().
 */
package com.prividex.devices.sq1.osgi.dataset;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.impl.AbstractDeviceCustomFrameService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.lora.api.LoRaPlatformConnectionProvider;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.sq1.SQ1MbusRecordId;
import com.prividex.tasks.sq1.SQ1UserFrame;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * The component is declared disabled, so it does not activate until it is enabled at runtime; it
 * then publishes under both service interfaces.
 */
@Component(service = { DatasetService.class, LoRaPlatformConnectionProvider.class }, //
		immediate = true, enabled = false, //
		name = SQ1CustomFrameService.COMPONENT_NAME)
public class SQ1CustomFrameService extends AbstractDeviceCustomFrameService<SQ1MbusRecordId, SQ1UserFrame> implements LoRaPlatformConnectionProvider {
	public static final String COMPONENT_NAME = "SQ1CustomFrameService";
	@Reference
	private SQ1DataConnection dataConn;
	@Reference
	TranslatorFactoryService translatorFactory;

	@Activate
	public void activate(ComponentContext context) {
		// Static references are bound before activation, so dataConn and translatorFactory are set
		// when the superclass receives them.
		super.activate(context, dataConn, translatorFactory);
	}

	protected CustomFrameEnum<SQ1UserFrame>[] getEnumValues() {
		return SQ1UserFrame.values();
	}

	public BooleanBinding hasEmptyShortFrame() {
		// The binding is recomputed only when myCustomFrames itself signals invalidation.
		return Bindings.createBooleanBinding(() -> myCustomFrames.stream().anyMatch(f -> (f.getFrames().size() == 0) && (f.getUserFrame().equals(SQ1UserFrame.SHORT_FRAME))), myCustomFrames);
	}

	public BooleanBinding hasEmptyLongFrame() {
		return Bindings.createBooleanBinding(() -> myCustomFrames.stream().anyMatch(f -> (f.getFrames().size() == 0) && (f.getUserFrame().equals(SQ1UserFrame.LONG_FRAME))), myCustomFrames);
	}

	// Always true: record order is fixed for this device.
	public boolean hasPredefinedRecordsOrder() {
		return true;
	}

	public BufferedMBusDataConnection getDataConnection() {
		return dataConn;
	}
}
