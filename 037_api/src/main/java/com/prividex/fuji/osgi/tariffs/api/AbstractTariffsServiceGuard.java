/*
 * Enables or disables tariff functions by checking the license each time the device's
 * write-protect record changes value. register builds a listener over the seal state and attaches
 * it. It then seeds the state from the connection's current record and registers this object with
 * the connection. The listener chooses OnLicenseSufficient or OnLicenseInsufficient. deregister
 * detaches the listener and always ends by calling OnLicenseInsufficient. register must run before
 * deregister, because the listener field is only assigned in register.
 */
package com.prividex.fuji.osgi.tariffs.api;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.license.SonEdition;
import com.prividex.license.SonFeature;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTariffsServiceGuard {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractTariffsServiceGuard.class);

	public AbstractTariffsServiceGuard() {
		super();
	}
	
	/**
	 * Starts at -1, which is neither 0 nor 1, so any real record value loaded later counts as a
	 * change and triggers the check.
	 */
	@BoundMBusRecord("DeviceWriteProtect-0-0-0-0")
	private IntegerProperty sealState = new SimpleIntegerProperty(-1);

	private ChangeListener<Number> listener;

	/**
	 * Only 0 means unsealed, so 1, -1 and any other value all fail that test.
	 */
	private static final int UnSealed = 0;
	private static final int Sealed = 1;

	protected void register(
			BufferedMBusDataConnection dataConnection, 
			SuperProgProfessionalLicense license,
			ComponentContext context) {
		listener = new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldSealState, Number newSealState) {
				// Any one of these is enough: a valid PRIVIDEX edition, both verification tools and
				// virtual unsealing, or a device reporting unsealed.
				boolean isLicensed = isPrividex(license)
						|| (hasVerificationTools(license) && hasVirtualUnsealing(license))
						|| isUnsealed(newSealState);
				if (isLicensed) {
					OnLicenseSufficient(context);
				} else {
					OnLicenseInsufficient(context);
				}
			}

		};
		sealState.addListener(listener);

		IMbusRecord sealStateFrame = dataConnection.getRecord("DeviceWriteProtect-0-0-0-0");
		if (sealStateFrame != null) {
			int value = sealStateFrame.getValueAsInteger();
			// The listener is attached before this set, so the first check runs here. If the
			// record is missing, or its value is -1, nothing changes and neither callback runs.
			sealState.setValue(value);
		}
		dataConnection.register(this);
	}
	
	protected void deregister(
			ComponentContext context) {
		sealState.removeListener(listener);
		OnLicenseInsufficient(context);
	}
	
	protected abstract void OnLicenseSufficient(ComponentContext context);

	protected abstract void OnLicenseInsufficient(ComponentContext context);

	private boolean isPrividex(SuperProgProfessionalLicense license) {
		return SonEdition.PRIVIDEX.equals(license.getEdition()) 
				&& SonLicenseStatus.VALID.equals(license.getStatus());
	}

	/**
	 * The value is cut to an int first, so 0 gives true, and 1 or -1 give false.
	 */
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

	/**
	 * A feature counts as present when the license returns any non-null entry for it.
	 */
	private boolean checkFeature(SonLicense licence, SonFeature feature) {
		boolean hasFeature = licence.getFeature(feature) != null;
		LOG.debug("has " + feature.getKey() + "? " + hasFeature);
		return hasFeature;
	}

}
