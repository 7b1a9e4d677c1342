/*
 * Gates the verification features on the license and the device seal state. register attaches a
 * JavaFX change listener to the seal-state property, seeds the property from the
 * DeviceWriteProtect record, then registers with the data connection. Every later change
 * re-evaluates the license and calls OnLicenseSufficient or OnLicenseInsufficient on the subclass.
 * deregister detaches the listener and ends in the insufficient state.
 */
package com.prividex.fuji.osgi.verify.api;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.license.SonEdition;
import com.prividex.license.SonFeature;
import com.prividex.license.SonLicense;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractVerifyServiceGuard {

	private final static Logger LOG = LoggerFactory.getLogger(AbstractVerifyServiceGuard.class);

	/**
	 * Starts at -1, which matches neither seal state, so a first reading of 0 or 1 is a change and
	 * triggers the listener; the annotation names the same record id that register reads.
	 */
	@BoundMBusRecord("DeviceWriteProtect-0-0-0-0")
	private IntegerProperty sealState = new SimpleIntegerProperty(-1);

	private ChangeListener<Number> listener;

	private static final int UnSealed = 0;

	private static final int Sealed = 1;

	protected void register(BufferedMBusDataConnection dataConnection, SuperProgProfessionalLicense license,
			ComponentContext context) {

		// The listener captures the license and context, so each evaluation uses the objects
		// passed to this register call.
		listener = new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldSealState,
					Number newSealState) {

				// Prividex edition, both verification features, or an unsealed device unlock the features
				boolean isPrividexLicense = isPrividex(license);
				// A Prividex edition alone is enough; otherwise both verification features are
				// needed, or the device must be unsealed (state 0).
				boolean isLicensed = isPrividexLicense || ((hasVerificationTools(license) && hasVirtualUnsealing(license))
						|| isUnsealed(newSealState));

				if (isLicensed) {
					OnLicenseSufficient(context);
				} else {
					OnLicenseInsufficient(context);
				}
			}
		};

		// The listener is attached before the initial value is set so the seeded reading is
		// evaluated; if the record is missing or reads -1, nothing is decided until a later
		// change.
		sealState.addListener(listener);

		IMbusRecord record = dataConnection.getRecord("DeviceWriteProtect-0-0-0-0");
		if (record != null) {
			int value = record.getValueAsInteger();
			sealState.setValue(value);
		}

		dataConnection.register(this);
	}

	protected void deregister(ComponentContext context) {
		sealState.removeListener(listener);
		// Removing the listener first keeps a late seal change from enabling the features again
		// after this forced insufficient call.
		OnLicenseInsufficient(context);
	}

	protected abstract void OnLicenseSufficient(ComponentContext context);

	protected abstract void OnLicenseInsufficient(ComponentContext context);

	private boolean isUnsealed(Number newSealState) {
		int state = newSealState.intValue();
		boolean isUnsealed = state == UnSealed;
		LOG.debug("is device unsealed? " + isUnsealed);
		return isUnsealed;
	}

	private boolean hasVirtualUnsealing(SonLicense proLicense) {
		return checkFeature(proLicense, SonFeature.SP_VIRTUAL_UNSEAL);
	}

	private boolean hasVerificationTools(SonLicense proLicense) {
		return checkFeature(proLicense, SonFeature.SP_VERIFICATION_TOOLS);
	}

	protected boolean checkFeature(SonLicense licence, SonFeature feature) {

		// A feature counts as present when the license returns any non-null entry for it.
		boolean hasFeature = licence.getFeature(feature) != null;
		LOG.debug("has  " + feature.getKey() + "? " + hasFeature);
		return hasFeature;
	}

	private boolean isPrividex(SuperProgProfessionalLicense license) {
		return SonEdition.PRIVIDEX.equals(license.getEdition());
	}
}
