/*
 * Connects one pulse-counter input of a device to an M-Bus data connection. It also connects that
 * input to a JavaFX configuration panel. The constructor picks the bit layout for the input, loads
 * the current values from the connection into observable properties, and only then adds listeners,
 * so loading writes nothing back. From then on, each property change is written to the connection
 * by removing any pending value for that key and writing a new record. setImpulseInputConfigUi
 * later wires each UI control to these properties and reloads the values once every listener is in
 * place. The pulse-factor and totalizer units are held twice: as pending application records and
 * in the VIB bytes of the connection records. Helper methods reconcile the two.
 */
package com.prividex.devices.supercomp.osgi.inputsoutputs;

import com.prividex.devices.supercomp.osgi.dataset.SupercomPCustomFrameService;
import com.prividex.devices.supercomp.osgi.info.SupercomPUnitService;
import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.QuantifiedLongProperty;
import com.prividex.fxcomponents.dialogs.SonDialogConfirm;
import com.prividex.fxcomponents.dialogs.SonDialogWarn;
import com.prividex.fxcomponents.dialogs.SonTDialogResult;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.decoding.RawVibProvider;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDate;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.supercomp.SupercomPActiveState;
import com.prividex.tasks.supercomp.SupercomPCounterMode;
import com.prividex.tasks.supercomp.SupercomPEncoderConstants;
import com.prividex.tasks.supercomp.SupercomPInputPulseFactorDisplayUnit;
import com.prividex.tasks.supercomp.SupercomPInputUnit;
import com.prividex.tasks.supercomp.SupercomPPulseFactorUnitType;
import com.prividex.tasks.supercomp.SupercomPUnitEnum;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.MassPerPulseUnit;
import com.prividex.units.conversion.MassPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.VolumePerPulseUnit;
import com.prividex.units.conversion.VolumePulseFactor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configurator for energy/volume impuls information.
 */
public class SupercomPImpulseConfigurator implements Configurator<SupercomPImpulseInput>, SupercomPEncoderConstants {

    protected static final Logger LOG = LoggerFactory.getLogger(SupercomPImpulseConfigurator.class);

    private SimpleDateFormat dateOfLastFraudformat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The input model. It supplies the index, answers whether this is the last counter with a
     * non-zero ID, and receives informChanged after each UI edit.
     */
    private SupercomPImpulseInput myInput;
    /**
     * Goes into every per-input record key, as the second dash-separated part. The value 1 selects
     * the first bit layout; any other value selects the second layout.
     */
    private int myIndex;
    private SupercomPDataConnection myConn;
    /**
     * These four fields describe where this input sits in the shared StateOfParameterActivation
     * flag word. The constructor must set them before setInitialValues, because that method and
     * the flag listener decode the word with them.
     */
    private int ACTIVE_STATE_REVERSAL_BIT;
    private int ACTIVE_STATE_FRAUD_BIT;
    private int COUNTER_MODE_MASK;
    private int COUNTER_MODE_SHIFT;

    /**
     * Message for the confirmation shown when the last non-zero counter ID is about to be set to
     * 0.
     */
    @TranslationKey(value = "If both counters are disabled, the lora payload will be removed.\n\nDo you want to proceed anyway?")
    private static final String KEY_CONFIRM_LORA_DISABLE = "key.confirm_lora_disable";

    /**
     * Order matters here: the fields, unit service and bit layout come first, then
     * setInitialValues, then bindProperties. If the listeners were added before loading, every
     * loaded value would be written straight back to the connection.
     */
    public SupercomPImpulseConfigurator(SupercomPImpulseInput input, SupercomPDataConnection conn, TranslatorFactoryService tfs,
            FxUnitService unitService, DatasetService customFrameService) {
        myInput = input;
        myIndex = input.getIndex();
        myConn = conn;
        this.translatorFactoryService = tfs;
        // The unit-service key depends only on whether the index is 1. The returned service is
        // cast to the input-unit service type, so the lookup must yield that type.
        this.unitService = (SupercomPUnitService.SupercomPInputUnitService) unitService.getUnitService(
                myIndex == 1 ? "Volume_PerInputPulseOnChannel0-1-0-0-0" : "Volume_PerInputPulseOnChannel0-2-0-0-0");
        this.customFrameService = customFrameService;
        // For example, flags 0x9C (156) on input 2 decode as follows. 156 & 32 is 0, so fraud is
        // 0. 156 & 128 is non-zero, so reversal is 1. (156 & 12) >> 2 is 3, so the counter mode is
        // 3.
        if (myIndex == 1) {
            this.ACTIVE_STATE_FRAUD_BIT = 16;
            this.ACTIVE_STATE_REVERSAL_BIT = 64;
            this.COUNTER_MODE_MASK = 3;
            this.COUNTER_MODE_SHIFT = 0;
        } else {
            this.ACTIVE_STATE_FRAUD_BIT = 32;
            this.ACTIVE_STATE_REVERSAL_BIT = 128;
            this.COUNTER_MODE_MASK = 12;
            this.COUNTER_MODE_SHIFT = 2;
        }
        // Loads every property while no listener is registered, so these initial sets stay local.
        setInitialValues();
        bindProperties();
    }

    /**
     * Define all bindings between properties and connection/unit service.
     */
    private void bindProperties() {
        // Writes the counter ID to the connection. A change to or from 0 first asks the UI, if one
        // is attached, to refresh its error display, because an ID of 0 marks the counter as
        // disabled elsewhere in this class.
        this.counterId.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (myUi != null && ((oldValue != null && oldValue.intValue() == 0) || (newValue != null && newValue.intValue() == 0))) {
                    myUi.updateErros();
                }
                // updateConnRecord writes nothing when the connection has no record for this key.
                IMbusRecord connRecord = myConn.getConnectionRecord(new MbusKey("IdentificationNumber-" + myIndex + "-0-0-0"));
                updateConnRecord(connRecord, newValue);
            }

        });

        // Writes the device type to this input's DeviceType record.
        this.counterDeviceType.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                IMbusRecord connRecord = myConn.getConnectionRecord(new MbusKey("DeviceType-" + myIndex + "-0-0-0"));
                updateConnRecord(connRecord, newValue);
            }

        });

        // The error-flags key has no input index, so both inputs write to the same record.
        this.errors.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                IMbusRecord connRecord = myConn.getConnectionRecord(new MbusKey("ErrorFlags-0-0-0-0"));
                updateConnRecord(connRecord, newValue);
            }

        });

        // Writes the fraud date to this input's record whose third key part is 2. setInitialValues
        // reads the same key.
        this.dateOfLastFraud.addListener(new ChangeListener<MbusDate>() {

            @Override
            public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue, MbusDate newValue) {
                IMbusRecord connRecord = myConn.getConnectionRecord(new MbusKey("Date-" + myIndex + "-2-0-0"));
                updateConnRecord(connRecord, newValue);
            }

        });

        // Writes the fraud duration to the DurationOfTariff record whose third key part is 2.
        this.durationOfLastFraud.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                IMbusRecord connRecord = myConn.getConnectionRecord(new MbusKey("DurationOfTariff-" + myIndex + "-2-0-0"));
                updateConnRecord(connRecord, newValue);
            }
        });

        this.counterDeviceType.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                IMbusRecord connRecord = myConn.getConnectionRecord(new MbusKey("DeviceType-" + myIndex + "-0-0-0"));
                updateConnRecord(connRecord, newValue);

            }
        });

        // The new unit code is compared with the first VIB byte of the connection's totalizer
        // record, taking Energy first, then Volume, then Mass. If there is no such record or the
        // codes differ, a pending _APP_COUNTER_UNIT record is written and the unit service is
        // updated. If they match, only the pending record is cleared, so the device keeps its
        // unit.
        this.counterTotalizerUnit.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("counterTotalizerUnit changed from {}  to {}", oldValue, newValue);
                MbusKey changeUnitKey = new MbusKey("_APP_COUNTER_UNIT-" + myIndex + "-0-0-0");
                IMbusRecord connEnergy = myConn.getConnectionRecord(new MbusKey("Energy-" + myIndex + "-0-0-0"));
                IMbusRecord connVolume = myConn.getConnectionRecord(new MbusKey("Volume-" + myIndex + "-0-0-0"));
                IMbusRecord connMass = myConn.getConnectionRecord(new MbusKey("Mass-" + myIndex + "-0-0-0"));
                // The trailing ": null" adds nothing. The result is the first non-null of the
                // three records, or null.
                IMbusRecord connRecord = connEnergy != null ? connEnergy : (connVolume != null ? connVolume : (connMass != null ? connMass : null));
                LOG.debug("Connection record is {}, unit is {}", connRecord,
                        connRecord == null ? "" : "" + ((RawVibProvider) connRecord).getRawVib()[0]);
                // For example, new code 5 and VIB byte 5 only clear the pending record. New code 6
                // with VIB byte 5 writes 6. The record must be a RawVibProvider, and newValue must
                // be non-null.
                if (connRecord == null || newValue.intValue() != ((RawVibProvider) connRecord).getRawVib()[0]) {
                    myConn.resetValue(changeUnitKey);
                    myConn.writeRecords(Arrays.asList(new IMbusRecord[] { new MbusRecord(changeUnitKey, newValue.intValue()) }));
                    /* send also direct unit to output layer */
                    unitService.setUnit(SupercomPInputUnit.fromIntegerValue(newValue.intValue()));

                } else if (connRecord != null) {
                    myConn.resetValue(changeUnitKey);
                }
            }

        });

        // Same scheme as the totalizer unit. Here the code is compared with the 16-bit value that
        // ByteUtils.getShort reads from the first two VIB bytes of the pulse-factor record.
        this.counterPulseFactorUnit.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("counterPulseFactorUnit changed from {}  to {}", oldValue, newValue);
                MbusKey changePfUnitKey = new MbusKey("_APP_COUNTER_PULSE_FACTOR_UNIT-" + myIndex + "-0-0-0");
                IMbusRecord connRecord = getConnPfRecord();
                if (connRecord == null
                        || (newValue.intValue() != ByteUtils.getShort(false, ((RawVibProvider) connRecord).getRawVib(), 0))) {
                    myConn.resetValue(changePfUnitKey);
                    myConn.writeRecords(Arrays.asList(new IMbusRecord[] { new MbusRecord(changePfUnitKey, newValue.intValue()) }));
                    /* send also direct unit to output layer */
                    unitService.setPfUnit(SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(newValue.intValue()));

                } else if (connRecord != null) {
                    myConn.resetValue(changePfUnitKey);
                }
            }

        });

        // Writes the pulse-factor value to the connection's pulse-factor record.
        this.counterPulseFactor.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("counterPulseFactor changed from {}  to {}", oldValue, newValue);
                // Before the value is written, counterPulseFactorUnit is brought in line with any
                // pending unit record or the connection's VIB. That may in turn trigger the unit
                // listener above.
                updatePulseFactorUnit();
                IMbusRecord connRecord = getConnPfRecord();
                updateConnRecord(connRecord, newValue);

            }
        });

        // Writes the totalizer value to whichever of the Energy, Volume or Mass records exists for
        // this input, with 0 as the third key part. The unit is reconciled first through
        // updateTotalizerUnit.
        this.counterTotalizer.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("counterPulseFactor changed from {}  to {}", oldValue, newValue);
                updateTotalizerUnit();
                IMbusRecord connEnergy = myConn.getConnectionRecord(new MbusKey("Energy-" + myIndex + "-0-0-0"));
                IMbusRecord connVolume = myConn.getConnectionRecord(new MbusKey("Volume-" + myIndex + "-0-0-0"));
                IMbusRecord connMass = myConn.getConnectionRecord(new MbusKey("Mass-" + myIndex + "-0-0-0"));
                IMbusRecord connRecord = connEnergy != null ? connEnergy : (connVolume != null ? connVolume : (connMass != null ? connMass : null));
                updateConnRecord(connRecord, newValue);
            }
        });

        // Writes the reversal totalizer value. It uses the records with 1 as the third key part,
        // chosen in the same Energy, Volume, Mass order.
        this.counterReversalTotalizer.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("counterPulseFactor changed from {}  to {}", oldValue, newValue);
                IMbusRecord connEnergy = myConn
                        .getConnectionRecord(new MbusKey("Energy-" + myIndex + "-1-0-0"));
                IMbusRecord connVolume = myConn
                        .getConnectionRecord(new MbusKey("Volume-" + myIndex + "-1-0-0"));
                IMbusRecord connMass = myConn.getConnectionRecord(new MbusKey("Mass-" + myIndex + "-1-0-0"));
                IMbusRecord connRecord = connEnergy != null ? connEnergy : (connVolume != null ? connVolume : (connMass != null ? connMass : null));
                updateConnRecord(connRecord, newValue);
            }
        });

        // This second listener on the totalizer unit maps the code to an input unit. It passes
        // that unit to the unit service and sets pulseFactorType, which fires updatePfUnitType to
        // narrow the pulse-factor choices. An unknown code maps to null and changes nothing.
        // oldValue is unboxed, so it must be non-null.
        this.counterTotalizerUnit.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                SupercomPInputUnit nu = SupercomPInputUnit.fromIntegerValue(newValue.intValue());
                SupercomPInputUnit ou = SupercomPInputUnit.fromIntegerValue(oldValue.intValue());
                LOG.debug("counterTotalizerUnit from {}  to {}", oldValue, newValue);
                if (nu != null) {
                    unitService.setUnit(nu.get());
                    pulseFactorType.set(nu.getPulseFactorUnit());
                }
            }
        });

        // Passes a known pulse-factor display unit to the unit service. An unknown code is
        // ignored.
        this.counterPulseFactorUnit.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("counterPulseFactorUnit from {}  to {}", oldValue, newValue);
                SupercomPInputPulseFactorDisplayUnit nu = SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(newValue.intValue());
                SupercomPInputPulseFactorDisplayUnit ou = SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(oldValue.intValue());
                if (nu != null) {
                    unitService.setPfUnit(nu.get());
                }

            }
        });

        /* Property not bound to connection. No need to call updateConnRecord */
        this.pulseFactorType.addListener(new ChangeListener<SupercomPPulseFactorUnitType>() {

            @Override
            public void changed(ObservableValue<? extends SupercomPPulseFactorUnitType> observable, SupercomPPulseFactorUnitType oldValue,
                    SupercomPPulseFactorUnitType newValue) {
                LOG.debug("pulseFactorType from {}  to {}", oldValue, newValue);
                // The only effect of this listener is to narrow the UI's pulse-factor unit choices
                // to the family of the new type.
                updatePfUnitType(newValue);
            }
        });

        // First refreshes the three values derived from the flag word. Then, instead of writing
        // the whole word, it writes per-input OR and AND_NOT records that hold only the bits that
        // differ from the connection's StateOfParameterActivation record. That record is shared by
        // both inputs.
        this.parametersFlags.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                activeStateFraud.setValue(((newValue.intValue() & ACTIVE_STATE_FRAUD_BIT) != 0) ? 1 : 0);
                activeStateReversal.setValue(((newValue.intValue() & ACTIVE_STATE_REVERSAL_BIT) != 0) ? 1 : 0);
                reversalCounterMode.setValue((newValue.intValue() & COUNTER_MODE_MASK) >> COUNTER_MODE_SHIFT);
                IMbusRecord originalRec = myConn.getConnectionRecord("StateOfParameterActivation-0-0-0-0");

                if (originalRec != null && newValue != null) {
                    /* Only write differences to encoder. */
                    int original = originalRec.getValueAsInteger().intValue();
                    // For example, original 5 (0101) and new 6 (0110) give XOR 3. The set bits are
                    // 3 & ~5 = 2, and the clear bits are 3 & 5 = 1.
                    int setBits = (original ^ newValue.intValue()) & (~original);
                    int clearBits = (original ^ newValue.intValue()) & original;
                    LOG.debug("original: {}, new: {}, set: {}, clear: {}", original, newValue.intValue(), setBits, clearBits);

                    List<IMbusRecord> writeList = new ArrayList<>();

                    // An empty set mask clears any earlier pending OR record, so stale bits are
                    // not applied later.
                    if (setBits != 0) {
                        writeList.add(new MbusRecord(new MbusKey("StateOfParameterActivation_OR-" + myIndex + "-0-0-0"),
                                new Integer(setBits)));
                    } else {
                        myConn.resetValue("StateOfParameterActivation_OR-" + myIndex + "-0-0-0");
                    }
                    // An empty clear mask likewise drops any pending AND_NOT record.
                    if (clearBits != 0) {
                        writeList.add(new MbusRecord(
                                new MbusKey("StateOfParameterActivation_AND_NOT-" + myIndex + "-0-0-0"), new Integer(clearBits)));
                    } else {
                        myConn.resetValue("StateOfParameterActivation_AND_NOT-" + myIndex + "-0-0-0");
                    }

                    // If both masks are 0, nothing is written and both pending records have
                    // already been cleared.
                    if (!writeList.isEmpty()) {
                        myConn.writeRecords(writeList);
                    }
                } else {
                    // Without the connection's flag record there is nothing to compare against, so
                    // both pending edits are dropped.
                    myConn.resetValue("StateOfParameterActivation_OR-" + myIndex + "-0-0-0");
                    myConn.resetValue("StateOfParameterActivation_AND_NOT-" + myIndex + "-0-0-0");
                }
            }
        });

    }

    /**
     * Does nothing when the connection lacks the record, so properties whose key this device does
     * not report are never written. Otherwise it clears any pending value for the key before
     * writing the new one, so only the latest value is pending.
     */
    private void updateConnRecord(IMbusRecord connRecord, Object val) {
        if (connRecord != null) {
            myConn.resetValue(connRecord.getKey());
            myConn.writeRecords(Arrays.asList(new IMbusRecord[] { new MbusRecord(connRecord.getKey(), val) }));
        }
    }

    /**
     * A pending _APP_COUNTER_PULSE_FACTOR_UNIT record takes priority. Its code is copied into
     * counterPulseFactorUnit when there is no connection record or when it differs from the
     * connection's 16-bit VIB code. With no pending record, the VIB code is copied instead, but
     * only if the property differs from it. Each set fires the unit listeners.
     */
    private void updatePulseFactorUnit() {
        IMbusRecord currRecord = myConn.getRecord(new MbusKey("_APP_COUNTER_PULSE_FACTOR_UNIT-" + myIndex + "-0-0-0"));
        IMbusRecord connRecord = getConnPfRecord();
        LOG.debug("PF unit updated from {}  to {}", connRecord, currRecord);
        // For example, pending 3 with VIB code 4 sets 3. No pending record, VIB code 4 and
        // property 2 sets 4. Pending 4 with VIB code 4 changes nothing.
        if ((currRecord != null && connRecord == null)
                || (currRecord != null && connRecord != null && currRecord.getValueAsInteger().intValue() != ByteUtils.getShort(false,
                        ((RawVibProvider) connRecord).getRawVib(), 0))) {
            LOG.debug("Update counterPulseFactorUnit to {}", currRecord.getValueAsInteger());
            this.counterPulseFactorUnit.set(currRecord.getValueAsInteger().intValue());
        } else if (currRecord == null && connRecord != null
                && this.counterPulseFactorUnit.get() != ByteUtils.getShort(false, ((RawVibProvider) connRecord).getRawVib(), 0)) {
            // getShort returns a short, which widens to int when set.
            short val = ByteUtils.getShort(false, ((RawVibProvider) connRecord).getRawVib(), 0);
            LOG.debug("Update counterPulseFactorUnit to {}", val);
            this.counterPulseFactorUnit.set(val);
        }
    }

    /**
     * Works like updatePulseFactorUnit, but a pending value of 0 counts as absent. Only the first
     * VIB byte of the connection's totalizer record is compared.
     */
    private void updateTotalizerUnit() {
        IMbusRecord currRecord = myConn.getRecord(new MbusKey("_APP_COUNTER_UNIT-" + myIndex + "-0-0-0"));
        IMbusRecord connEnergy = myConn.getConnectionRecord(new MbusKey("Energy-" + myIndex + "-0-0-0"));
        IMbusRecord connVolume = myConn.getConnectionRecord(new MbusKey("Volume-" + myIndex + "-0-0-0"));
        IMbusRecord connMass = myConn.getConnectionRecord(new MbusKey("Mass-" + myIndex + "-0-0-0"));
        IMbusRecord connRecord = connEnergy != null ? connEnergy : (connVolume != null ? connVolume : (connMass != null ? connMass : null));
        LOG.debug("Tot unit updated from {}  to {}", connRecord, currRecord);
        // For example, pending 0 with VIB byte 7 and property 2 sets 7. Pending 9 with no
        // connection record sets 9. Pending 7 with VIB byte 7 leaves the property as it is.
        if ((currRecord != null && currRecord.getValueAsInteger().intValue() != 0 && connRecord == null)
                || (currRecord != null && connRecord != null
                        && currRecord.getValueAsInteger().intValue() != ((RawVibProvider) connRecord).getRawVib()[0])) {
            LOG.debug("Update counter Unit to {}", currRecord.getValueAsInteger());
            this.counterTotalizerUnit.set(currRecord.getValueAsInteger().intValue());
        } else if ((currRecord == null || currRecord.getValueAsInteger().intValue() == 0) && connRecord != null
                && this.counterTotalizerUnit.get() != ((RawVibProvider) connRecord).getRawVib()[0]) {
            LOG.debug("Update counter Unit to {}", ((RawVibProvider) connRecord).getRawVib()[0]);
            this.counterTotalizerUnit.set(((RawVibProvider) connRecord).getRawVib()[0]);
        }

    }

    /**
     * Reads the current or pending values for this input into the properties. It runs once from
     * the constructor, before any listener exists, and again at the end of
     * setImpulseInputConfigUi.
     */
    private void setInitialValues() {
        this.counterId.set(myConn.getRecord("IdentificationNumber-" + myIndex + "-0-0-0").getValueAsInteger().intValue());
        LOG.debug("Identification number initialized to " + this.counterId.getValue());
        // A missing fraud-date record leaves dateOfLastFraud as it was.
        IMbusRecord r = myConn.getRecord("Date-" + myIndex + "-2-0-0");

        LOG.debug("looking for {} and got {}", "Date-" + myIndex + "-2-0-0", r);
        if (r != null) {
            this.dateOfLastFraud.set(r.getValueAsDate());
            LOG.debug("Date of last fraud " + this.dateOfLastFraud.getValue());

        }
        // The duration record also supplies the unit shown next to the value.
        r = myConn.getRecord("DurationOfTariff-" + myIndex + "-2-0-0");

        LOG.debug("looking for {} and got {}", "Date-" + myIndex + "-2-0-0", r);
        if (r != null) {
            this.durationOfLastFraud.set(r.getValueAsInteger().intValue());
            this.durationOfLastFraud.setUnit(r.getUnit());
            LOG.debug("Duration of last fraud " + this.durationOfLastFraud.getValue() + " Unit: " + r.getUnit());
        }
        // read unit
        IMbusRecord currPfRecord = myConn.getRecord(new MbusKey("_APP_COUNTER_PULSE_FACTOR_UNIT-" + myIndex + "-0-0-0"));
        // The connection's pulse-factor record is looked up in the order Volume, Energy, Mass. Its
        // VIB holds the unit code.
        IMbusRecord pulseFactRec = myConn.getConnectionRecord("Volume_PerInputPulseOnChannel0-" + myIndex + "-0-0-0") != null
                ? myConn.getConnectionRecord("Volume_PerInputPulseOnChannel0-" + myIndex + "-0-0-0")
                : myConn.getConnectionRecord("Energy_PerInputPulseOnChannel0-" + myIndex + "-0-0-0") != null
                        ? myConn.getConnectionRecord("Energy_PerInputPulseOnChannel0-" + myIndex + "-0-0-0")
                        : myConn.getConnectionRecord("Mass_PerInputPulseOnChannel0-" + myIndex + "-0-0-0") != null
                                ? myConn.getConnectionRecord("Mass_PerInputPulseOnChannel0-" + myIndex + "-0-0-0")
                                : null;
        // The same lookup, done through getRecord, which supplies the value itself.
        IMbusRecord pulseFactValueRec = myConn.getRecord("Volume_PerInputPulseOnChannel0-" + myIndex + "-0-0-0") != null
                ? myConn.getRecord("Volume_PerInputPulseOnChannel0-" + myIndex + "-0-0-0")
                : myConn.getRecord("Energy_PerInputPulseOnChannel0-" + myIndex + "-0-0-0") != null
                        ? myConn.getRecord("Energy_PerInputPulseOnChannel0-" + myIndex + "-0-0-0")
                        : myConn.getRecord("Mass_PerInputPulseOnChannel0-" + myIndex + "-0-0-0") != null
                                ? myConn.getRecord("Mass_PerInputPulseOnChannel0-" + myIndex + "-0-0-0")
                                : null;
        LOG.debug("Pulsefactor rec: {}", pulseFactRec);
        // A pending unit that differs from the connection's VIB code, or has no connection record
        // to compare with, wins. The unit service, the value, the unit code and the physical unit
        // then all follow the pending unit.
        if ((currPfRecord != null && pulseFactRec == null)
                || (currPfRecord != null && pulseFactRec != null && currPfRecord.getValueAsInteger()
                        .intValue() != ByteUtils.getShort(false, ((RawVibProvider) pulseFactRec).getRawVib(), 0))) {
            // fromIntegerValue may return null for an unknown code, and the later .get() call
            // assumes it does not.
            this.unitService
                    .setPfUnit(SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(currPfRecord.getValueAsInteger().intValue()));
            // The value is loaded only if a value record exists. The unit is applied in any case.
            if (pulseFactValueRec != null) {
                this.counterPulseFactor.set(pulseFactValueRec.getValueAsDouble());
            }
            this.counterPulseFactorUnit.setValue(currPfRecord.getValueAsInteger());
            this.counterPulseFactor.setPhysicalUnit(
                    SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(currPfRecord.getValueAsInteger().intValue()).get());
        } else if (pulseFactRec != null) {
            // Otherwise the unit comes from the connection record's VIB bytes.
            if (((RawVibProvider) pulseFactRec).getRawVib() != null) {
                byte[] rawVib = ((RawVibProvider) pulseFactRec).getRawVib();
                // The two bytes are joined with byte 1 as the high part and parsed as hex. For
                // example, bytes {0x05, 0x01} give 0x0105, which is 261.
                String rawVibHex = ByteUtils.toHexString(new byte[] { rawVib[1], rawVib[0] });
                int unitCode = Integer.parseInt(rawVibHex, 16);
                SupercomPInputPulseFactorDisplayUnit iu = SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(unitCode);
                LOG.debug("Set initial pulsefactor to {}, ({}) ", unitCode, iu);
                // pulseFactValueRec and iu are both dereferenced here, so they must be non-null.
                this.unitService.setPfUnit(iu);
                this.counterPulseFactor.set(pulseFactValueRec.getValueAsDouble());
                this.counterPulseFactorUnit.setValue(iu.getIntegerValue());
            } else {
                LOG.debug("Pulsefactor rec has no vib value!");
            }
            // If the record itself carries a physical quantity, it sets the factor's physical
            // unit.
            if (pulseFactRec instanceof PhysicalQuantity) {
                this.counterPulseFactor.setPhysicalUnit((PhysicalQuantity) pulseFactRec);
            }
        }
        // Stays null when no unit can be resolved.
        SupercomPInputUnit totUnit = null;
        // A pending totalizer unit with value 0 is treated as no pending unit.
        IMbusRecord currTotRecord = myConn.getRecord(new MbusKey("_APP_COUNTER_UNIT-" + myIndex + "-0-0-0"));
        // The connection's totalizer record, looked up in the order Volume, Energy, Mass. Its
        // first VIB byte is the unit code.
        IMbusRecord totRec = myConn.getConnectionRecord("Volume-" + myIndex + "-0-0-0") != null
                ? myConn.getConnectionRecord("Volume-" + myIndex + "-0-0-0")
                : myConn.getConnectionRecord("Energy-" + myIndex + "-0-0-0") != null
                        ? myConn.getConnectionRecord("Energy-" + myIndex + "-0-0-0")
                        : myConn.getConnectionRecord("Mass-" + myIndex + "-0-0-0") != null
                                ? myConn.getConnectionRecord("Mass-" + myIndex + "-0-0-0")
                                : null;
        IMbusRecord totValueRec = myConn.getRecord("Volume-" + myIndex + "-0-0-0") != null
                ? myConn.getRecord("Volume-" + myIndex + "-0-0-0")
                : myConn.getRecord("Energy-" + myIndex + "-0-0-0") != null
                        ? myConn.getRecord("Energy-" + myIndex + "-0-0-0")
                        : myConn.getRecord("Mass-" + myIndex + "-0-0-0") != null
                                ? myConn.getRecord("Mass-" + myIndex + "-0-0-0")
                                : null;
        LOG.debug("Totalizer rec: {}", totRec);
        // For example, pending 9 with VIB byte 7 takes this branch and uses unit 9. Pending 0
        // falls through to the connection branch.
        if ((currTotRecord != null && currTotRecord.getValueAsInteger().intValue() != 0 && totRec == null)
                || (currTotRecord != null && totRec != null
                        && currTotRecord.getValueAsInteger().intValue() != ((RawVibProvider) totRec).getRawVib()[0])) {
            // totValueRec is dereferenced here, so a value record must exist in this branch.
            this.counterTotalizer.set(totValueRec.getValueAsDouble());
            if (totRec != null) {
                this.counterTotalizer.setUnit(totRec.getUnit());
            }
            // An unknown code is only logged, and the unit property keeps its previous value.
            totUnit = SupercomPInputUnit.fromIntegerValue(currTotRecord.getValueAsInteger().intValue());
            if (totUnit != null) {
                this.counterTotalizerUnit.setValue(totUnit.getIntegerValue());
                this.pulseFactorType.set(totUnit.getPulseFactorUnit());
            } else {
                LOG.debug("Unknown unit {}", currTotRecord.getValueAsInteger());
            }
        } else if (totRec != null) {
            // Here the unit comes from the connection, and the unit service is also set to it.
            LOG.debug("Totalizer raw vib: {}", ByteUtils.toHexString(((RawVibProvider) totRec).getRawVib()));
            this.counterTotalizer.set(totValueRec.getValueAsDouble());
            this.counterTotalizer.setUnit(totRec.getUnit());
            if (((RawVibProvider) totRec).getRawVib() != null) {
                byte[] rawVib = ((RawVibProvider) totRec).getRawVib();
                // Java bytes are signed, so a VIB byte above 0x7F gives a negative code.
                int unitCode = rawVib[0];
                totUnit = SupercomPInputUnit.fromIntegerValue(unitCode);
                if (totUnit != null) {
                    this.unitService.setUnit(totUnit);
                    this.counterTotalizerUnit.setValue(totUnit.getIntegerValue());
                    this.pulseFactorType.set(totUnit.getPulseFactorUnit());
                } else {
                    LOG.debug("Unknown unit {}", unitCode);
                }
            } else {
                LOG.debug("Totalizer rec has no vib value!");
            }

        }
        // The reversal totalizer needs no unit reconciliation. The value and unit are taken
        // straight from the first record found.
        IMbusRecord revTotRec = myConn.getRecord("Volume-" + myIndex + "-1-0-0") != null
                ? myConn.getRecord("Volume-" + myIndex + "-1-0-0")
                : myConn.getRecord("Energy-" + myIndex + "-1-0-0") != null
                        ? myConn.getRecord("Energy-" + myIndex + "-1-0-0")
                        : myConn.getRecord("Mass-" + myIndex + "-1-0-0") != null
                                ? myConn.getRecord("Mass-" + myIndex + "-1-0-0")
                                : null;
        if (revTotRec != null) {
            this.counterReversalTotalizer.set(revTotRec.getValueAsDouble());
            this.counterReversalTotalizer.setUnit(revTotRec.getUnit());
        }
        // The error flags have no input index, so both inputs read the same record.
        r = myConn.getRecord("ErrorFlags-0-0-0-0");
        LOG.debug("looking for {} and got {}", "ErrorFlags-0-0-0-0", r);
        if (r != null) {
            this.errors.setValue(r.getValueAsInteger());
        }

        // Rebuilds the flag word as the device would see it after applying the pending edits. The
        // AND_NOT bits are cleared first, then the OR bits are set. For example, state 5, AND_NOT
        // 1 and OR 2 give (5 & ~1) | 2 = 6.
        r = myConn.getRecord("StateOfParameterActivation-0-0-0-0");
        LOG.debug("looking for {} and got {}", "StateOfParameterActivation-0-0-0-0", r);
        if (r != null) {
            int val = r.getValueAsInteger().intValue();
            IMbusRecord rc = myConn.getRecord("StateOfParameterActivation_AND_NOT-" + myIndex + "-0-0-0");
            if (rc != null) {
                val = val & ~rc.getValueAsInteger().intValue();
            }
            IMbusRecord rs = myConn.getRecord("StateOfParameterActivation_OR-" + myIndex + "-0-0-0");
            if (rs != null) {
                val |= rs.getValueAsInteger().intValue();
            }
            // The parametersFlags listener decodes the word itself, but it is not yet registered
            // during the first call, so the derived values are set directly below.
            this.parametersFlags.set(val);
            LOG.debug("ParametersFlags set to " + this.parametersFlags.getValue());
            this.activeStateFraud.setValue((this.parametersFlags.getValue().intValue() & ACTIVE_STATE_FRAUD_BIT) != 0 ? 1 : 0);
            this.activeStateReversal.setValue((this.parametersFlags.getValue().intValue() & ACTIVE_STATE_REVERSAL_BIT) != 0 ? 1 : 0);
            this.reversalCounterMode.setValue((this.parametersFlags.getValue().intValue() & COUNTER_MODE_MASK) >> COUNTER_MODE_SHIFT);

        }
        // A missing device-type record leaves the property at its previous value.
        IMbusRecord deviceTypeRec = myConn.getRecord("DeviceType-" + myIndex + "-0-0-0");
        if (deviceTypeRec != null) {
            this.counterDeviceType.set(deviceTypeRec.getValueAsInteger());
        }
        // Reads the identification number again after everything else, so counterId ends on the
        // connection's value.
        IMbusRecord deviceIdRec = myConn.getRecord("IdentificationNumber-" + myIndex + "-0-0-0");
        if (deviceIdRec != null) {
            this.counterId.set(deviceIdRec.getValueAsInteger().intValue());
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        // Fixed display name of this configurator.
        return "Impulse";
    }

    /** {@inheritDoc} */
    @Override
    public String getConfigurationString() {
        // An ID of 0 means the counter is disabled, so only the ID is reported.
        if (this.counterId.doubleValue() == 0) {
            return " Identification = " + this.counterId.getValue() + "; Counter Disabled";
        } else {
            return " Identification = " + this.counterId.getValue() + " ; pulse factor = " + this.counterPulseFactor.doubleValue() + " "
                    + this.counterPulseFactor.getUnitProperty().getValue() + " ; Total = " + this.counterTotalizer.doubleValue() + " "
                    + this.counterTotalizer.getUnitProperty().getValue() + " ; Reversal Totalizer = " + this.counterReversalTotalizer.doubleValue()
                    + " " + this.counterReversalTotalizer.getUnitProperty().getValue();
        }

    }

    /**
     * Builds a new factory on each call. The factory shares this configurator's connection,
     * translators, unit service and index.
     */
    public FxNodeFactory<SupercomPImpulseInput> getNodeFactory() {
        return new SupercomPImpulseCfgNodeFactory(this.myConn, translatorFactoryService, unitService, myIndex);
    }

    /**
     * Attaches a configuration panel. myUi must be set before anything else, because the unit
     * reconciliation that follows can fire listeners that use it. Each UI control is seeded from
     * its property and given a listener that copies edits back and calls informChanged. The method
     * ends by reloading all values with every listener registered.
     */
    public void setImpulseInputConfigUi(ImpulseInputConfiguratorUI<SupercomPUnitEnum, SupercomPInputPulseFactorDisplayUnit> cfgUi) {
        this.myUi = cfgUi;
        // Reconciles both units with the pending records first, so the controls start with the
        // effective units.
        updateTotalizerUnit();
        updatePulseFactorUnit();

        LOG.debug("Set id number to " + this.counterId.getValue());
        // The first argument tells the panel whether the counter is disabled, meaning its ID is 0.
        // customFrameService must be a SupercomPCustomFrameService.
        myUi.updateUiComponents((this.counterId.longValue() == 0),
                ((SupercomPCustomFrameService) customFrameService).isInputUsed(myIndex));
        cfgUi.getIdentificationNumber().setValue(this.counterId.getValue());
        // Each text change is parsed as a decimal int. Text that is empty or not a number makes
        // parseInt throw.
        cfgUi.getIdentificationNumber().textProperty().addListener((observable, oldValue, newValue) -> {
            cfgUi.getIdentificationNumber().setValue(Integer.parseInt(newValue));
        });
        // Copies a new ID into counterId, refreshes the panel and reports the change. Zeroing the
        // last non-zero counter first asks for confirmation, because that removes the LoRa
        // payload.
        cfgUi.getIdentificationNumber().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Number value = newValue;
                if (myInput.isLastNonZeroCounterId() && newValue.intValue() == 0) {
                    Translator t = translatorFactoryService.getTranslator(SupercomPImpulseConfigurator.class);
                    SonDialogConfirm dlg = new SonDialogConfirm(
                            new Image(SonDialogWarn.class.getResourceAsStream("/icons/warning_32x32.png")),
                            t.getString(KEY_CONFIRM_LORA_DISABLE), ((SupercomPImpulseCfgUI) myUi).getParent(), t.getCurrentBundle());
                    SonTDialogResult res = dlg.showAndWait();
                    // YES keeps the new value and clears the LoRa payload. A result that is
                    // neither YES nor NO keeps the new value without clearing the payload.
                    if (SonTDialogResult.YES.equals(res)) {
                        value = newValue; // continue
                        ((SupercomPCustomFrameService) customFrameService).clearLoraPayload();
                    }
                    if (SonTDialogResult.NO.equals(res)) {
                        value = oldValue; // ignore
                        // Putting the old value back into the control fires this listener again
                        // with old and new swapped. That second call is not a zeroing, so it
                        // passes straight through.
                        cfgUi.getIdentificationNumber().setValue(value);
                    }
                }

                counterId.set(((Integer) value).intValue());
                myUi.updateUiComponents((value.longValue() == 0),
                        ((SupercomPCustomFrameService) customFrameService).isInputUsed(myIndex));
                myInput.informChanged();

            }

        });
        LOG.debug("Set device type to " + this.counterDeviceType.getValue());
        // Offers the standard EN 13757 device types, then selects the one matching the stored
        // numeric type.
        cfgUi.setValidDeviceTypes(EN13757_DeviceType.getStandardValues());
        cfgUi.getDeviceType().setValue(EN13757_DeviceType.fromValue(this.counterDeviceType.getValue()));
        cfgUi.getDeviceType().addListener(new ChangeListener<EN13757_DeviceType>() {

            @Override
            public void changed(ObservableValue<? extends EN13757_DeviceType> observable, EN13757_DeviceType oldValue,
                    EN13757_DeviceType newValue) {
                LOG.debug("cfgUi.getDeviceType() updated from {}  to {}", oldValue, newValue);
                counterDeviceType.set(newValue.getValue());
                myInput.informChanged();
            }

        });
        LOG.debug("Set counter unit to " + this.counterTotalizerUnit.getValue());
        // The stored numeric code is converted by the panel into its unit enum.
        cfgUi.getTotalizerUnit().setValue(cfgUi.convertUnit(this.counterTotalizerUnit.getValue()));
        cfgUi.getTotalizerUnit().addListener(new ChangeListener<SupercomPUnitEnum>() {

            @Override
            public void changed(ObservableValue<? extends SupercomPUnitEnum> observable, SupercomPUnitEnum oldValue,
                    SupercomPUnitEnum newValue) {
                LOG.debug("cfgUi.getTotalizerUnit() updated from {}  to {}", oldValue, newValue);
                // Clearing the selection stores 0, which updateTotalizerUnit treats as no pending
                // unit.
                counterTotalizerUnit.set(newValue != null ? newValue.getIntegerValue().intValue() : 0);
                myInput.informChanged();
            }

        });

        LOG.debug("Set pulsefactor to " + this.counterPulseFactor.getValue());
        // The value and physical unit are seeded before the bidirectional binding, so both sides
        // start equal.
        cfgUi.getPulseFactor().setValue(this.counterPulseFactor.getValue());
        cfgUi.getPulseFactor().setPhysicalUnit(this.counterPulseFactor.getPhysicalUnit());

        cfgUi.getPulseFactor().bindBidirectional((Property) this.counterPulseFactor);
        // The physical unit is pushed one way only, from the property to the control.
        this.counterPulseFactor.getPhysicalUnitProperty().addListener(new ChangeListener<PhysicalQuantity>() {

            @Override
            public void changed(ObservableValue<? extends PhysicalQuantity> observable, PhysicalQuantity oldValue, PhysicalQuantity newValue) {
                cfgUi.getPulseFactor().getPhysicalUnitProperty().set(newValue);
            }

        });
        cfgUi.getPulseFactor().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("cfgUi.getPulseFactor() updated from {}  to {}", oldValue, newValue);
                // The cast requires the control to hold Double values.
                counterPulseFactor.set(((Double) newValue).doubleValue());
                myInput.informChanged();

            }
        });

        LOG.debug("Set totalizer to " + this.counterTotalizer.getValue());
        // Sets the control's unit from the code. An unknown code passes null.
        cfgUi.setTotalizerUnit(SupercomPInputUnit.fromIntegerValue(this.counterTotalizerUnit.intValue()));
        cfgUi.getTotalizer().setValue(this.counterTotalizer.getValue());
        cfgUi.getTotalizer().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Editing the totalizer enables the saved-values option and clears any pending
                // _APP_INIT_HISTORY record. The new value becomes a pending record only if the
                // checkbox is selected.
                if (oldValue != newValue) {
                    LOG.debug("cfgUi.getTotalizer() updated from {}  to {}", oldValue, newValue);
                    counterTotalizer.set(((Double) newValue).doubleValue());
                    cfgUi.getSavedTotalizerValuesDisabled().setValue(false);
                    shouldDisableTotalizer.set(false);
                    myConn.resetValue("_APP_INIT_HISTORY-" + myIndex + "-0-1-0");
                    if (cfgUi.getCbSetSavedTotalizerValues().selectedProperty().get()) {
                        Collection<IMbusRecord> recList = new ArrayList<>();
                        recList.add(new MbusRecord(new MbusKey("_APP_INIT_HISTORY-" + myIndex + "-0-1-0"), newValue));
                        myConn.writeRecords(recList);

                    }
                    myInput.informChanged();

                }

            }
        });

        LOG.debug("Set reversal totalizer to " + this.counterReversalTotalizer.getValue());
        cfgUi.getReversalTotalizer().setValue(this.counterReversalTotalizer.getValue());
        // Same as the totalizer. The history key has 1 as its third part, which keeps this value
        // apart from the forward totalizer.
        cfgUi.getReversalTotalizer().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (oldValue != newValue) {
                    LOG.debug("cfgUi.getReversalTotalizer() updated from {}  to {}", oldValue, newValue);
                    counterReversalTotalizer.set(((Double) newValue).doubleValue());
                    cfgUi.getSavedReversalTotalizerValuesDisabled().setValue(false);
                    shouldDisableReversalTotalizer.set(false);
                    myConn.resetValue("_APP_INIT_HISTORY-" + myIndex + "-1-1-0");
                    if (cfgUi.getCbSetSavedReversalTotalizerValues().selectedProperty().get()) {
                        Collection<IMbusRecord> recList = new ArrayList<>();
                        recList.add(new MbusRecord(new MbusKey("_APP_INIT_HISTORY-" + myIndex + "-1-1-0"), newValue));
                        myConn.writeRecords(recList);

                    }
                    myInput.informChanged();

                }

            }
        });

        // The control now exists, so the pulse-factor unit choices can be narrowed to the current
        // type.
        updatePfUnitType(this.pulseFactorType.get());

        LOG.debug("Set saved initial totalizer values " + this.shouldDisableTotalizer.getValue());
        // Both checkboxes start disabled, because the flags start true and become false only after
        // a totalizer edit.
        cfgUi.getSavedTotalizerValuesDisabled().setValue(shouldDisableTotalizer.getValue());
        // Toggling always clears the pending history record. Selecting the box writes the current
        // totalizer value, so unselecting cancels it.
        cfgUi.getCbSetSavedTotalizerValues().selectedProperty().addListener((observable, oldValue, newValue) -> {
            myConn.resetValue("_APP_INIT_HISTORY-" + myIndex + "-0-1-0");
            if (newValue) {
                Collection<IMbusRecord> recList = new ArrayList<>();
                recList.add(new MbusRecord(new MbusKey("_APP_INIT_HISTORY-" + myIndex + "-0-1-0"), this.counterTotalizer.getValue()));
                myConn.writeRecords(recList);

            }
        });

        LOG.debug("Set saved initial reversal totalizer values " + this.shouldDisableReversalTotalizer.getValue());
        cfgUi.getSavedReversalTotalizerValuesDisabled().setValue(shouldDisableReversalTotalizer.getValue());

        // Same as the checkbox above, for the reversal totalizer history record.
        cfgUi.getCbSetSavedReversalTotalizerValues().selectedProperty().addListener((observable, oldValue, newValue) -> {
            myConn.resetValue("_APP_INIT_HISTORY-" + myIndex + "-1-1-0");
            if (newValue) {
                Collection<IMbusRecord> recList = new ArrayList<>();
                recList.add(new MbusRecord(new MbusKey("_APP_INIT_HISTORY-" + myIndex + "-1-1-0"),
                        this.counterReversalTotalizer.getValue()));
                myConn.writeRecords(recList);

            }
        });

        LOG.debug("Set pulse factor display unit to " + this.counterPulseFactorUnit.getValue() + " : "
                + SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(this.counterPulseFactorUnit.getValue()));
        // An unknown code selects null in the control.
        cfgUi.getPulseFactorUnit().setValue(SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(this.counterPulseFactorUnit.getValue()));
        cfgUi.getPulseFactorUnit().addListener(new ChangeListener<SupercomPInputPulseFactorDisplayUnit>() {

            @Override
            public void changed(ObservableValue<? extends SupercomPInputPulseFactorDisplayUnit> observable,
                    SupercomPInputPulseFactorDisplayUnit oldValue, SupercomPInputPulseFactorDisplayUnit newValue) {
                LOG.debug("cfgUi.getPulseFactorUnit() updated from {}  to {}", oldValue, newValue);
                if (newValue != null) {
                    LOG.debug("Set pulse factor display unit to " + newValue.getIntegerValue());
                    counterPulseFactorUnit.set(newValue.getIntegerValue());
                }
                myInput.informChanged();

            }

        });

        LOG.debug("Set date of last fraud " + this.dateOfLastFraud.getValue());
        // The first non-null date seen is kept in oldDate. Later changes do not replace it.
        cfgUi.getDateOfLastFraud().addListener(new ChangeListener<Date>() {

            @Override
            public void changed(ObservableValue<? extends Date> observable, Date oldValue, Date newValue) {
                System.out.println(oldValue + "  " + newValue);
                if (newValue != null) {
                    dateOfLastFraud.set(new MbusDate(newValue));
                    if (oldDate == null) {
                        oldDate = new MbusDate(newValue);
                    }
                }
                myInput.informChanged();
            }
        });
        // Seeded after the listener is added, so the stored date goes through it and sets oldDate.
        if (this.dateOfLastFraud.get() != null) {
            ((Property) cfgUi.getDateOfLastFraud()).setValue(this.dateOfLastFraud.get());
        }

        LOG.debug("Set duration of last fraud " + this.durationOfLastFraud.getValue());
        // The duration control is set to -1 before its listener exists. The later setValue with
        // the stored duration is therefore a real change: it fires the listener and records
        // oldDuration, unless the stored value is also -1.
        cfgUi.getDurationOfLastFraud().setValue(-1);
        cfgUi.getDurationOfLastFraud().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                System.out.println(oldValue + "  " + newValue);
                if (newValue != null) {
                    durationOfLastFraud.set(newValue.intValue());
                    // oldDuration is captured from the first non-zero value. While it is 0, the
                    // next value replaces it.
                    if (oldDuration == 0) {
                        oldDuration = newValue.intValue();
                    }
                }
                myInput.informChanged();

            }
        });
        cfgUi.getDurationOfLastFraud().setUnitService(this.unitService);
        // Any existing binding is removed first, since binding an already-bound property throws.
        // The control's unit then follows this duration's unit.
        cfgUi.getDurationOfLastFraud().getUnitProperty().unbind();
        cfgUi.getDurationOfLastFraud().getUnitProperty().bind((ObservableValue) this.durationOfLastFraud.getUnitProperty());
        cfgUi.getDurationOfLastFraud().setValue(this.durationOfLastFraud.get());
        LOG.debug("Set active state for reversal" + this.activeStateReversal.getValue());

        // Choosing a reversal mode sets or clears this input's reversal bit. That fires the
        // parametersFlags listener, which writes the difference to the device.
        cfgUi.getCbxReversalMode().setValue(SupercomPActiveState.fromIntegerValue(activeStateReversal.get()));
        cfgUi.getCbxReversalMode().addListener(new ChangeListener<SupercomPActiveState>() {

            @Override
            public void changed(ObservableValue<? extends SupercomPActiveState> observable, SupercomPActiveState oldValue,
                    SupercomPActiveState newValue) {
                if (newValue != null) {
                    activeStateReversal.set(newValue.getIntegerValue());
                    int val = parametersFlags.get();
                    if (newValue.getIntegerValue().intValue() == 0) {
                        // For example, flags 0xC5 on input 2 with mode 0 become 0xC5 & ~128, which
                        // is 0x45.
                        parametersFlags.set(val & (~ACTIVE_STATE_REVERSAL_BIT));
                    } else {
                        parametersFlags.set(val | ACTIVE_STATE_REVERSAL_BIT);
                    }
                }
                myInput.informChanged();

            }
        });

        LOG.debug("Set active activate state fraud " + this.activeStateFraud.getValue());
        // Same as the reversal mode, but for the fraud bit.
        cfgUi.getCbxFraudMode().setValue(SupercomPActiveState.fromIntegerValue(activeStateFraud.get()));
        cfgUi.getCbxFraudMode().addListener(new ChangeListener<SupercomPActiveState>() {

            @Override
            public void changed(ObservableValue<? extends SupercomPActiveState> observable, SupercomPActiveState oldValue,
                    SupercomPActiveState newValue) {
                if (newValue != null) {
                    activeStateFraud.set(newValue.getIntegerValue());
                    int val = parametersFlags.get();
                    if (newValue.getIntegerValue().intValue() == 0) {
                        parametersFlags.set(val & (~ACTIVE_STATE_FRAUD_BIT));
                    } else {
                        parametersFlags.set(val | ACTIVE_STATE_FRAUD_BIT);
                    }
                }
                myInput.informChanged();

            }
        });

        LOG.debug("Set counter mode " + this.reversalCounterMode.getValue());
        // The mode occupies the masked bits. For example, on input 2 with flags 0xFF and mode 1:
        // (0xFF & ~12) | (1 << 2) gives 0xF3 | 4, which is 0xF7.
        cfgUi.getReversalCbxCounterType().setValue(SupercomPCounterMode.fromIntegerValue(reversalCounterMode.get()));
        cfgUi.getReversalCbxCounterType().addListener(new ChangeListener<SupercomPCounterMode>() {

            @Override
            public void changed(ObservableValue<? extends SupercomPCounterMode> observable, SupercomPCounterMode oldValue,
                    SupercomPCounterMode newValue) {
                if (newValue != null) {
                    reversalCounterMode.set(newValue.getIntegerValue());
                    int val = parametersFlags.get() & ~COUNTER_MODE_MASK;
                    parametersFlags.set(val | (newValue.getIntegerValue() << COUNTER_MODE_SHIFT));
                }
                myInput.informChanged();

            }
        });

        LOG.debug("Set errors" + this.errors.getValue());
        // Shows the error state once now. The listener below refreshes it on each later change.
        cfgUi.updateErros();

        this.errors.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("Errors changed from {}  to {}", oldValue, newValue);
                cfgUi.updateErros();

            }
        });

        // Selecting reset sets the duration to 0. Unselecting restores the captured oldDuration.
        // The date is passed back to the panel unchanged in both cases.
        cfgUi.getCbResetFraudProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    durationOfLastFraud.set(0);
                } else {
                    durationOfLastFraud.set(oldDuration);
                }
                cfgUi.setDateOfLastFraud(dateOfLastFraud.get());
                cfgUi.getDurationOfLastFraud().setValue(durationOfLastFraud.get());

            }
        });

        // Reloads from the connection with every listener in place. A reloaded value that differs
        // from the current one fires a change, which is written to the connection; the pulse
        // factor also reaches the panel through the bidirectional binding.
        setInitialValues();
    }

    /**
     * Acts only when a type is given and the connection has a pulse-factor record. For energy,
     * volume or mass, it limits the panel's unit choices to that family. When the panel has no
     * selection and the current unit is outside the family, it picks the connection's unit if that
     * fits, or else a default of 1.0 per pulse.
     */
    private void updatePfUnitType(SupercomPPulseFactorUnitType newValue) {
        PhysicalQuantity<?> pq = null;
        LOG.debug("Pulse factor changed to " + newValue);
        if (newValue != null) {
            if (getConnPfRecord() != null) {
                SupercomPInputPulseFactorDisplayUnit currentPfUnit = SupercomPInputPulseFactorDisplayUnit
                        .fromIntegerValue(this.counterPulseFactorUnit.getValue());
                // The connection code must map to a known unit, because connectionPfUnit is
                // dereferenced in the energy and volume cases.
                SupercomPInputPulseFactorDisplayUnit connectionPfUnit = SupercomPInputPulseFactorDisplayUnit
                        .fromIntegerValue((int) ByteUtils.getShort(false, ((RawVibProvider) getConnPfRecord()).getRawVib(), 0));
                switch (newValue) {
                case SC5_PF_TYPE_ENERGY_PER_PULSE:
                    if (myUi != null) {
                        updatePFUnit((p) -> {
                            if (p.get() instanceof EnergyPulseFactor) {
                                return true;
                            } else {
                                return false;
                            }
                        });
                        // The default is applied only when the panel shows no unit, so a user's
                        // choice is never replaced here.
                        if (this.myUi.getPulseFactorUnit().getValue() == null && (currentPfUnit == null || (!(currentPfUnit.get() instanceof EnergyPulseFactor)))) {
                            if (connectionPfUnit.get() instanceof EnergyPulseFactor) {
                                myUi.setPulseFactorUnit(connectionPfUnit);
                            } else {
                                // No matching connection unit, so the default is MJ per pulse.
                                myUi.setPulseFactorUnit(SupercomPInputPulseFactorDisplayUnit.PF_1_0_MEGA_JOULE_PER_PULSE);
                            }
                        }
                    }
                    break;
                case SC5_PF_TYPE_VOLUME_PER_PULSE:
                    VolumePerPulseUnit unit = VolumePerPulseUnit.M3_PER_PULSE;
                    if (myUi != null) {
                        updatePFUnit((p) -> {
                            if (p.get() instanceof VolumePulseFactor) {
                                return true;
                            } else {
                                return false;
                            }
                        });

                        if (this.myUi.getPulseFactorUnit().getValue() == null && (currentPfUnit == null || !(currentPfUnit.get() instanceof VolumePulseFactor))) {
                            if (connectionPfUnit.get() instanceof VolumePulseFactor) {
                                myUi.setPulseFactorUnit(connectionPfUnit);
                            } else {
                                myUi.setPulseFactorUnit(SupercomPInputPulseFactorDisplayUnit.PF_1_0_M3_PER_PULSE);
                            }
                        }
                    }
                    break;
                case SC5_PF_TYPE_MASS_PER_PULSE:
                    MassPerPulseUnit massUnit = MassPerPulseUnit.KILOGRAMS_PER_PULSE;
                    if (myUi != null) {
                        updatePFUnit((p) -> {
                            if (p.get() instanceof MassPulseFactor) {
                                return true;
                            } else {
                                return false;
                            }
                        });
                        if (this.myUi.getPulseFactorUnit().getValue() == null && (currentPfUnit == null || (!(currentPfUnit.get() instanceof MassPulseFactor)))) {
                            // For mass, the connection's unit is not consulted, and kg per pulse
                            // is always the default.
                            myUi.setPulseFactorUnit(SupercomPInputPulseFactorDisplayUnit.PF_1_0_KG_PER_PULSE);
                        }

                    }
                    break;
                default:
                    // Any other type is only logged.
                    LOG.debug("Unexpected value for pulse factor type: {}", newValue);
                    break;
                }
            }
        }
    }

    /**
     * Keeps only the display units that pass the predicate and gives them to the panel as its
     * valid choices. The enum order is kept. myUi must be set, which every caller checks first.
     */
    private void updatePFUnit(Predicate<? super SupercomPInputPulseFactorDisplayUnit> p) {
        SupercomPInputPulseFactorDisplayUnit[] newValues = Arrays.asList(SupercomPInputPulseFactorDisplayUnit.values()).stream().filter(p)
                .collect(Collectors.toList()).toArray(new SupercomPInputPulseFactorDisplayUnit[0]);
        LOG.debug("New list size is " + newValues.length);
        this.myUi.setValidPulseFactorUnits(newValues);

    }

    // Private fields with changelisteners for propagating to encoder
    private QuantifiedLongProperty counterId = new QuantifiedLongProperty(0L);
    /**
     * Numeric EN 13757 device type, mapped to and from the panel's enum.
     */
    private QuantifiedIntegerProperty counterDeviceType = new QuantifiedIntegerProperty(0);

    /**
     * Totalizer unit code. It is compared with the first VIB byte, and 0 means none is set.
     */
    private QuantifiedIntegerProperty counterTotalizerUnit = new QuantifiedIntegerProperty(0);

    /**
     * Pulse-factor unit code. It is compared with the 16-bit code in the first two VIB bytes.
     */
    private QuantifiedIntegerProperty counterPulseFactorUnit = new QuantifiedIntegerProperty(0);
    /**
     * Pulse factor value. It is bound both ways to the panel's control once a panel is attached.
     */
    private QuantifiedDoubleProperty counterPulseFactor = new QuantifiedDoubleProperty(0.0);

    private QuantifiedDoubleProperty counterTotalizer = new QuantifiedDoubleProperty(0.0);
    private QuantifiedDoubleProperty counterReversalTotalizer = new QuantifiedDoubleProperty(0.0);
    /**
     * Shared error flags. Both the connection listener and the panel refresh listener observe this
     * property.
     */
    private QuantifiedLongProperty errors = new QuantifiedLongProperty(0L);

    private ObjectProperty<MbusDate> dateOfLastFraud = new SimpleObjectProperty<MbusDate>();
    /**
     * Fraud duration. Its unit comes from the connection record and is mirrored to the panel.
     */
    private QuantifiedIntegerProperty durationOfLastFraud = new QuantifiedIntegerProperty(0);

    /**
     * These three are derived from parametersFlags through this input's bit layout. They are
     * recomputed whenever the flags change.
     */
    private IntegerProperty activeStateReversal = new SimpleIntegerProperty(0);
    private IntegerProperty activeStateFraud = new SimpleIntegerProperty(0);
    private IntegerProperty reversalCounterMode = new SimpleIntegerProperty(0);

    /**
     * The flag word after pending edits are applied. Its changes are sent to the device as OR and
     * AND_NOT differences.
     */
    private IntegerProperty parametersFlags = new SimpleIntegerProperty();

    /**
     * Null until setImpulseInputConfigUi runs. Each use of it in the listeners is either guarded
     * or runs only after it is set.
     */
    private ImpulseInputConfiguratorUI<SupercomPUnitEnum, SupercomPInputPulseFactorDisplayUnit> myUi;

    private TranslatorFactoryService translatorFactoryService;

    private DatasetService customFrameService;

    private SupercomPUnitService.SupercomPInputUnitService unitService;

    /**
     * Pulse-factor family derived from the totalizer unit. It is never written to the connection.
     */
    private ObjectProperty<SupercomPPulseFactorUnitType> pulseFactorType = new SimpleObjectProperty<>();

    /**
     * These flags start true, so the saved-history checkboxes start disabled. An edit of the
     * matching totalizer sets them to false.
     */
    private BooleanProperty shouldDisableTotalizer = new SimpleBooleanProperty(true);
    private BooleanProperty shouldDisableReversalTotalizer = new SimpleBooleanProperty(true);

    /**
     * The first non-null fraud date received from the panel.
     */
    private MbusDate oldDate = null;
    /**
     * First non-zero fraud duration from the panel, restored when the reset option is unselected.
     * 0 means none has been captured yet.
     */
    private int oldDuration = 0;

    /**
     * @return the counterId
     */
    public QuantifiedLongProperty getCounterId() {
        return counterId;
    }

    /**
     * Returns the first pulse-factor record the connection holds, in the order Energy, Volume,
     * Mass, or null if it holds none. The unit listeners read its VIB for the pulse-factor unit.
     */
    private IMbusRecord getConnPfRecord() {
        IMbusRecord connEnergy = myConn.getConnectionRecord(new MbusKey("Energy_PerInputPulseOnChannel0-" + myIndex + "-0-0-0"));
        IMbusRecord connVolume = myConn.getConnectionRecord(new MbusKey("Volume_PerInputPulseOnChannel0-" + myIndex + "-0-0-0"));
        IMbusRecord connMass = myConn.getConnectionRecord(new MbusKey("Mass_PerInputPulseOnChannel0-" + myIndex + "-0-0-0"));
        return connEnergy != null ? connEnergy : (connVolume != null ? connVolume : (connMass != null ? connMass : null));
    }

}
