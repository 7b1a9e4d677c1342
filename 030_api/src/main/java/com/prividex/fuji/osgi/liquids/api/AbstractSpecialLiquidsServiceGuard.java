/*
 * Decides whether installer access to fluid parameters is granted, and reports each decision
 * through two abstract callbacks. Three device records bound by annotation feed the decision: a
 * fluid-access level, the current access-rights level and a commissioning date. A change to any of
 * them re-runs hasAccessForInstaller with the latest values, then calls OnLicenseSufficient or
 * OnLicenseInsufficient. register stores the license, attaches the listeners, seeds both levels
 * from the connection's current records when present, and then registers this object with the
 * connection. deregister ends by reporting insufficient access.
 */
package com.prividex.fuji.osgi.liquids.api;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import java.util.Date;

import javafx.beans.property.IntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSpecialLiquidsServiceGuard {
    
    private static final Logger LOG = LoggerFactory.getLogger(AbstractSpecialLiquidsServiceGuard.class);

    protected static final int ManufacturerRight = 3;
    /**
     * A fluid-access level equal to this grants installer access by itself, regardless of license
     * edition or date.
     */
    protected static final int InstallerRight = 1;
    
    /**
     * Fluid-access level from the device. It starts at Integer.MAX_VALUE, so until a record
     * arrives the level comparison in hasAccessForInstaller fails for any current level below
     * that.
     */
    @BoundMBusRecord("DeviceSpecificValue43-0-0-0-0")
    private IntegerProperty fluidParamAccess = new QuantifiedIntegerProperty(Integer.MAX_VALUE);
    
    /**
     * Access level the device currently grants; it stays -1 until a record is read.
     */
    @BoundMBusRecord("DeviceAccessRightLevel-0-0-0-0")
    private IntegerProperty currentAccessRights = new QuantifiedIntegerProperty(-1);
    
    /**
     * Commissioning date; while it is unset, hasAccessForInstaller falls back to 2000-01-01.
     */
    @BoundMBusRecord("Date-0-55-0-0")
    private QuantifiedDate comissioningDate = new QuantifiedDate();

    /**
     * Kept in a field so deregister can detach it from fluidParamAccess.
     */
    private ChangeListener<Number> listener;

    private SuperProgProfessionalLicense license;
    
    /**
     * Must run before hasAccessForInstaller is used, because that method reads the license stored
     * here.
     */
    protected void register(BufferedMBusDataConnection dataConnection,SuperProgProfessionalLicense license, ComponentContext context) {

        this.license = license;

        listener = new ChangeListener<Number>(){

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldState, Number newState) {
                
                boolean isLicensed = hasAccessForInstaller(newState, currentAccessRights.get());
                if (isLicensed) {
                    OnLicenseSufficient(context);
                }
                else {
                    OnLicenseInsufficient(context);
                }
            };
        };

        // Attached before fluidParamAccess is seeded below, so the seeded value can trigger a
        // first evaluation of the callbacks.
        fluidParamAccess.addListener(listener);
        
        // request first value:
        IMbusRecord record = dataConnection.getRecord("DeviceAccessRightLevel-0-0-0-0");
        // Seeded before its listener is attached, so this write alone fires no callback.
        if (record != null) {
            int value = record.getValueAsInteger();
            this.currentAccessRights.setValue(value);
        }

        currentAccessRights.addListener(new ChangeListener<Number>(){

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldState, Number newState) {

                boolean isLicensed = hasAccessForInstaller(fluidParamAccess.get(), newState);
                if (isLicensed) {
                    OnLicenseSufficient(context);
                }
                else {
                    OnLicenseInsufficient(context);
                }
            };});
        
        // A date change re-evaluates access with the current values of both levels.
        this.comissioningDate.addListener(new ChangeListener<Date>(){

            @Override
            public void changed(ObservableValue<? extends Date> observable, Date oldState, Date newState) {
                
                boolean isLicensed = hasAccessForInstaller(fluidParamAccess.get(), currentAccessRights.get());
                if (isLicensed) {
                    OnLicenseSufficient(context);
                }
                else {
                    OnLicenseInsufficient(context);
                }
            }});

        record = dataConnection.getRecord("DeviceSpecificValue43-0-0-0-0");
        if (record != null) {
            int value = record.getValueAsInteger();
            this.fluidParamAccess.setValue(value);
        }

        // The connection receives this object only after all listeners are in place.
        dataConnection.register(this);
    }

    /**
     * Only the fluid-access listener is detached; after that, insufficient access is reported
     * unconditionally.
     */
    protected void deregister(ComponentContext context)  {
        fluidParamAccess.removeListener(listener);
        OnLicenseInsufficient(context);
    }

    protected abstract void OnLicenseSufficient(ComponentContext context);

    protected abstract void OnLicenseInsufficient(ComponentContext context);

    /**
     * Access is granted when the fluid level equals InstallerRight, when the license edition is
     * PRIVIDEX, or when the commissioning date lies strictly between the two bounds and the fluid
     * level is at most the current access level. Example: fluid 3, current 3 and a date inside the
     * bounds gives true; fluid 3 and current 1 gives false.
     */
    protected boolean hasAccessForInstaller(Number fluidAccess, Number currentAccess) {
        
        int value = fluidAccess.intValue();
        int current = currentAccess.intValue();
        boolean isPrividexLicense = isPrividex(license);
        
        LOG.debug("fluid: {}, current: {}, prividex: {} ", value, current, isPrividexLicense);
        
        // An unset date becomes 2000-01-01, which lies before the lower bound. In that case only
        // InstallerRight or the PRIVIDEX edition can grant access.
        MbusDate date = comissioningDate.getValue() != null ? new MbusDate(comissioningDate.getValue()) : new MbusDate("2000-01-01") ;
        // The deprecated Date constructor offsets the year from 1900 and counts months from zero,
        // so the bounds are 1 February 2010 and 1 February 2100.
        LOG.debug("date: {}, after: {}, before: {} ", date, date.after(new Date(110, 1, 1)), date.before(new Date(200, 1, 1)));
        
        boolean hasInstallerAccessRight = value == InstallerRight || isPrividexLicense || (
                date != null && 
                date.after(new Date(110, 1, 1)) && 
                date.before(new Date(200, 1, 1)) && 
                value <= current);
        
        LOG.debug("device has installer access right for fluids ? " + hasInstallerAccessRight);

        return hasInstallerAccessRight;
    }

    /**
     * True only for a non-null licence whose status is VALID. The log shows the licence number, or
     * null when there is no licence.
     */
    protected boolean isValid(SonLicense licence) {
        boolean isValid = licence != null && licence.getStatus() == SonLicenseStatus.VALID;
        LOG.debug("is valid license? " + isValid + "  (No.: " + (licence != null ? licence.getLicenseNumber() : null) + ")");
        return isValid;
    }

    /**
     * Uses the license stored by register. equals is called on the constant, so a null edition
     * yields false.
     */
    private boolean isPrividex(SuperProgProfessionalLicense license) {
        return SonEdition.PRIVIDEX.equals(license.getEdition());
    }


}
