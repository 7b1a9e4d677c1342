/*
 * Supplies the dataset service with the HCA device's custom user-frame types and with JavaFX flags
 * that report empty short or long frames. Once its static mandatory references are injected,
 * activation hands the HCA data connection and translator factory to the inherited base. That base
 * holds the shared myCustomFrames list the two bindings observe. The frame enum set is chosen
 * after reading the device software version record from the connection.
 */
package com.prividex.devices.hca.osgi.dataset;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.impl.AbstractDeviceCustomFrameService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.hca.HCAMbusRecordId;
import com.prividex.tasks.hca.HCAUserFrame;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Declared disabled, so the runtime activates it only after it has been enabled, for example
 * through ComponentContext.enableComponent.
 */
@Component(service = DatasetService.class, immediate = true, enabled = false, name = "HCACustomFrameService")
public class HCACustomFrameService extends AbstractDeviceCustomFrameService<HCAMbusRecordId, HCAUserFrame> {

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private HCADataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Activate
	public void activate(ComponentContext context) {
		super.activate(context, dataConn, translatorFactory);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected CustomFrameEnum<HCAUserFrame>[] getEnumValues() {
		final String key = "OtherSoftwareVersion-0-0-0-0";
		// Null when the connection holds no record under this key, which sends the lookup to the
		// final else branch.
		final IMbusRecord version = this.dataConn.getRecord(key);

		// matches() must cover the whole string, so "0.11.4" passes while "0.12.1-beta" falls to
		// the else branch.
		if (version != null && version.getValueAsString().matches("[0-9]*\\.[0-9]*\\.[0-9]*")) {
			if (compareVersion(version.getValueAsString(), "0.12.1") < 0)
				return (CustomFrameEnum<HCAUserFrame>[]) (Object) HCAUserFrame.values();
			
			// newer application versions currently use the same values
			return (CustomFrameEnum<HCAUserFrame>[]) (Object) HCAUserFrame.values();
		} else
			return (CustomFrameEnum<HCAUserFrame>[]) (Object) HCAUserFrame.values();
	}


	@Override
	public BooleanBinding hasEmptyShortFrame() {
		// Only myCustomFrames is registered as a dependency, so the flag is recomputed when that
		// observable invalidates.
		return Bindings.createBooleanBinding(() -> {
			return this.myCustomFrames.stream().anyMatch(
					f -> f.getFrames().size() == 0 && f.getUserFrame() == HCAUserFrame.SHORT_FRAME);
		} , myCustomFrames);
	}
	
	@Override
	public BooleanBinding hasEmptyLongFrame() {
		return Bindings.createBooleanBinding(() -> {
			return this.myCustomFrames.stream().anyMatch(
					f -> f.getFrames().size() == 0 && f.getUserFrame() == HCAUserFrame.LONG_FRAME);
		} , myCustomFrames);
	}

	@Override
	public boolean hasPredefinedRecordsOrder() {
		return true;
	}

}
