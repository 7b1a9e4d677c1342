/*
 * Registers an OSGi dataset service that specializes the shared custom-frame service for W2 record
 * ids and user frames. Activation forwards the injected data connection and translator factory to
 * the base class, which then uses the conversion methods here to turn integers or names into
 * W2MbusRecordId values. Two bindings report whether the short or long user frame currently holds
 * no entries.
 */
package com.prividex.devices.w2l.osgi.dataset;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.impl.AbstractDeviceCustomFrameService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.devices.api.MbusRecordId;
import com.prividex.tasks.supercomw1.W2MbusRecordId;
import com.prividex.tasks.supercomw1.W2UserFrame;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = DatasetService.class, immediate = true, enabled = true, name = "SupercomW2LCustomFrameService")
public class SupercomW2LCustomFrameService
		extends AbstractDeviceCustomFrameService<W2MbusRecordId, W2UserFrame> {
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SupercomWXLDataConnection dataConn;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	/**
	 * In this class the constant is used only for its runtime class, which selects the enum
	 * searched in recordIdfromValue.
	 */
	protected W2MbusRecordId getEnum() {
		return W2MbusRecordId.RECORD_LIST_TERMINATOR;
	}

	@Activate
	public void activate(ComponentContext context) {
		// Both references are injected before this call, so the base class receives bound
		// services.
		super.activate(context, dataConn, translatorFactory);
	}

	@Override
	protected CustomFrameEnum<W2UserFrame>[] getEnumValues() {
		return W2UserFrame.values();
	}

	protected MbusRecordId<W2MbusRecordId> recordIdfromIntegerValue(int intValue) {
		return W2MbusRecordId.fromIntegerValue(intValue);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected MbusRecordId<W2MbusRecordId> recordIdfromValue(String value) {
		// throws IllegalArgumentException for names unknown to the enum's runtime class
		Enum.valueOf((Class) getEnum().getClass(), value);
		return W2MbusRecordId.valueOf(value);
	}

	@Override
	public BooleanBinding hasEmptyShortFrame() {
		// Recomputed when myCustomFrames signals a change; true if any entry for SHORT_FRAME has a
		// frame list of size 0.
		return Bindings.createBooleanBinding(() -> {
			return myCustomFrames.stream().anyMatch(f -> {
				return ((f.getFrames().size() == 0) && f.getUserFrame().equals(W2UserFrame.SHORT_FRAME));
			});
		}, myCustomFrames);
	}

	@Override
	public BooleanBinding hasEmptyLongFrame() {
		// Same test for LONG_FRAME; an edit inside one entry's frame list only triggers
		// recomputation if myCustomFrames itself reports a change.
		return Bindings.createBooleanBinding(() -> {
			return myCustomFrames.stream().anyMatch(f -> {
				return ((f.getFrames().size() == 0) && f.getUserFrame().equals(W2UserFrame.LONG_FRAME));
			});
		}, myCustomFrames);
	}
}
