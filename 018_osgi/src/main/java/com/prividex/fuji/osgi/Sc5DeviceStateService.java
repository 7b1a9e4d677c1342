/*
 * Tracks the sealing, commissioning, hardware type and licence state of the device behind the data
 * connection, and offers each as a plain boolean check and as a JavaFX binding. The constructor
 * first seeds the annotated properties from the connection's current records, then registers
 * itself with the connection, and only then builds the bindings, so they start from the seeded
 * values. Licence edition and status are read once at construction and never refreshed, while the
 * sealing and type checks read the live properties.
 */
package com.prividex.fuji.osgi;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.supercal5.Supercal5EncoderConstants;
import com.prividex.tasks.supercal5.Supercal5SealingState;
import com.prividex.tasks.supercal5.Supercal5Type;

import java.util.Date;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5DeviceStateService implements Supercal5EncoderConstants {
    protected static final Logger LOG = LoggerFactory.getLogger(Sc5DeviceStateService.class);

    /**
     * Lies one day before CommissioningCompareDate, so a record holding this date reads as not
     * commissioned.
     */
    public static final Date CommissioningResetDate = new MbusDate("2000-01-01");
    /**
     * isCommissioned needs a date strictly after this one: 2000-01-03 counts as commissioned,
     * while 2000-01-02 and 2000-01-01 do not.
     */
    private static final Date CommissioningCompareDate = new MbusDate("2000-01-02");

    /**
     * Holds -1 until a DeviceWriteProtect record is read; isSealed passes whatever value is here
     * to Supercal5SealingState.fromIntegerValue.
     */
    @BoundMBusRecord("DeviceWriteProtect-0-0-0-0")
    private IntegerProperty sealingState = new QuantifiedIntegerProperty(-1);

    @BoundMBusRecord("Date-0-55-0-0")
    private QuantifiedDate commissioningDateRecord = new QuantifiedDate();

    @BoundMBusRecord("DeviceSpecificValue45-0-0-0-0")
    private IntegerProperty supercalType = new QuantifiedIntegerProperty(-1);
    @BoundMBusRecord("Version-0-0-0-0")
    private IntegerProperty supercalMbusVersion = new QuantifiedIntegerProperty(-1);
    @BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
    private StringProperty supercalFwVersion = new SimpleStringProperty();

    private final Supercal731DataConnection conn;
    private final SonLicense myLicense;

    private BooleanBinding isSealed;
    private BooleanBinding isCommissioned;
    private BooleanBinding isStandalone;
    private BooleanBinding prividexLicense;
    private BooleanBinding prividexOrNotSealed;

    private SonEdition edition;
    private SonLicenseStatus status;

    public Sc5DeviceStateService(Supercal731DataConnection conn, SonLicense license) {
        this.conn = conn;
        this.myLicense = license;

        this.edition = myLicense.getEdition();
        this.status = myLicense.getStatus();

        // Each record is copied only if the connection has it, so a missing key leaves its
        // property at the -1 or empty default instead of failing.
        IMbusRecord rec = conn.get("DeviceWriteProtect-0-0-0-0");
        if (rec != null) {
            sealingState.set(rec.getValueAsInteger());
        }

        // Comes from the connection's old value, the same source isCommissioned reads, and is null
        // when no such record exists.
        commissioningDateRecord.setValue(getCurrentCommissioningDate());

        rec = conn.get("DeviceSpecificValue45-0-0-0-0");
        if (rec != null) {
            supercalType.set(rec.getValueAsInteger());
        }
        rec = conn.get("Version-0-0-0-0");
        if (rec != null) {
            supercalMbusVersion.set(rec.getValueAsInteger());
        }
        rec = conn.get("OtherSoftwareVersion-0-0-0-0");
        if (rec != null) {
            supercalFwVersion.set(rec.getValueAsString());
        }

        conn.register(this);

        isSealed = Bindings.createBooleanBinding(() -> isSealed(), sealingState);
        // Recomputed whenever the date property changes, but the value comes from isCommissioned,
        // which reads the connection's old record rather than this property.
        isCommissioned = Bindings.createBooleanBinding(() -> isCommissioned(), commissioningDateRecord.valueProperty());
        isStandalone = Bindings.createBooleanBinding(() -> isStandalone(), supercalType);
        // Has no dependencies, so once computed it is never invalidated; edition and status are
        // fixed in the constructor, so the value would not change anyway.
        prividexLicense = Bindings.createBooleanBinding(() -> isPrividexLicense(), (Observable[]) null);

        // Combines the license check with the sealing binding, so editing is allowed when the
        // license is a valid PRIVIDEX edition or the device is not sealed.
        prividexOrNotSealed = prividexLicense.or(getIsSealed().not());
    }

    public BooleanBinding getIsSealed() {
        return isSealed;
    }

    public BooleanBinding getIsCommissioned() {
        return isCommissioned;
    }

    public BooleanBinding getIsStandalone() {
        return isStandalone;
    }

    public BooleanBinding getIsPrividexLicense() {
        return prividexLicense;
    }

    public BooleanBinding getIsPrividexOrNotSealed() {
        return prividexOrNotSealed;
    }

    /**
     * True only when the stored integer maps to SEALED; the -1 default from a missing record goes
     * through fromIntegerValue like any other value.
     */
    public boolean isSealed() {
        return Supercal5SealingState.SEALED.equals(Supercal5SealingState.fromIntegerValue(sealingState.get()));
    }

    /**
     * Any type value that does not map to SUPERCAL_5I, including the unread -1, gives false.
     */
    public boolean isStandalone() {
        return Supercal5Type.SUPERCAL_5I.equals(Supercal5Type.fromIntegerValue(supercalType.get()));
    }

    public boolean isCommissioned() {
        // A date at or before the compare date counts as reset / not commissioned
        Date date = getCurrentCommissioningDate();
        return (date != null && date.after(CommissioningCompareDate));
    }

    public Date getCurrentCommissioningDate() {
        IMbusRecord date = conn.getOldValue("Date-0-55-0-0");
        return date != null ?
                date.getValueAsDate() :
                null;
    }

    /**
     * Both values captured in the constructor must match: a PRIVIDEX edition whose status is not
     * VALID gives false.
     */
    public boolean isPrividexLicense() {
        return myLicense != null && (SonEdition.PRIVIDEX.equals(edition) && SonLicenseStatus.VALID.equals(status));
    }

    /**
     * Same rule as the prividexOrNotSealed binding, evaluated on current values: a sealed device
     * with a valid PRIVIDEX licence gives true, and a sealed one without it gives false.
     */
    public boolean isPrividexOrNotSealed(){
        return isPrividexLicense() || !isSealed();
    }
}
