/*
 * Keeps the LoRa module parameter widgets and the single inherited loraParameters register in step
 * with each other. setLoraParametersUI casts the given UI to LoraModuleParameters. It adds
 * listeners on the RTC checkbox, the data-rate checkbox and the confirm-mode combo box, and each
 * of these writes its setting into the register. A listener on the register pushes every outside
 * change back into all three widgets. Both checkboxes are also disabled while the inherited
 * proLicense property is false.
 */
package com.prividex.prog000.device.lora;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.lora.LoraParametersUIController;
import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.parameters.LoraModuleParameters;
import com.prividex.fxcomponents.lora.parameters.LoraParameters;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.status.LoraStatus;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraTransmissionIntervals;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.lora.api.LoRaWanConfirmMode;
import com.prividex.tasks.lora.api.LoRaWanParameters;
import com.sun.javafx.collections.ImmutableObservableList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

/**
 * The supertypes are parameterised with the base LoRa interfaces rather than with P, T, K, E and
 * S, so setLoraParametersUI takes a plain LoraParameters.
 */
public abstract class LoraPlatformParametersController<P extends LoraParameters, T extends LoraTransmissionIntervals, K extends LoraKeys, E extends LoraEui, S extends LoraStatus>
        extends LoraParametersControllerImpl<LoraParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus>
        implements LoraParametersUIController<LoraParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus> {

    public LoraPlatformParametersController(BufferedMBusDataConnection myConnection, SuperProgLicense myLicense,
                                            TranslatorFactoryService translatorFactory, FxUnitService unitService, DatasetService<?> datasetService) {
        // The superclass takes the unit service before the translator factory, which is the
        // reverse of this constructor's order.
        super(myConnection, myLicense, unitService, translatorFactory, datasetService);
    }

    public void setLoraParametersUI(LoraParameters paramUI) {
        // A null UI leaves everything unwired: no listener is added and nothing is disabled.
        if (paramUI != null) {
            // The UI must be a LoraModuleParameters; any other type makes the cast throw
            // ClassCastException before any listener is added.
            LoraModuleParameters hcaparamUi = (LoraModuleParameters) paramUI;
            hcaparamUi.getCbAutomaticRTC().selectedProperty().addListener(new ChangeListener<Boolean>() {

                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // Put automatic RTC setting into the LoRaWan parameters register
                    short target = loraParameters.getValue().shortValue();
                    // Checked maps to 1 and unchecked to 0 for the RTC-sync field, and the current
                    // register value is handed to setValue so the field is set within it.
                    loraParameters.set(LoRaWanParameters.LoRaWanRTCSync.setValue(target, newValue ? (short) 1 : (short) 0).shortValue());
                }
            });
            hcaparamUi.getCbDatarate().selectedProperty().addListener(new ChangeListener<Boolean>() {

                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // Put datarate in bit 7 of LoRaWan params
                    int val = loraParameters.get();
                    // Example: register 0x05 becomes 0x85 when checked, and 0x85 becomes 0x05 when
                    // cleared, with the other bits kept.
                    if (newValue) val |= 0x80;
                    else val &= ~0x80;
                    loraParameters.set(val);
                }
            });
            StringConverter<LoRaWanConfirmMode> converter = EnumUtils.getConverter(translatorFactory, LoRaWanConfirmMode.class);
            // Maps the register's confirm-mode field to the UI enum through its integer value, so
            // both enums must use the same integer codes.
            LoRaWanConfirmMode confirmMode = LoRaWanConfirmMode
                    .fromIntegerValue(LoRaWanParameters.LoRaWanConfirmMode.fromParameters(loraParameters.getValue().shortValue())
                            .getIntegerValue());
            // The combo box offers every LoRaWanConfirmMode constant and shows each one through
            // the translated converter.
            hcaparamUi.getCbConfirmMode().setItems(new ImmutableObservableList<>(LoRaWanConfirmMode.values()));
            hcaparamUi.getCbConfirmMode().setConverter(converter);
            // The initial value is set before the listener below is attached, so this call does
            // not write back into the register.
            hcaparamUi.getCbConfirmMode().setValue(confirmMode);
            hcaparamUi.getCbConfirmMode().valueProperty().addListener(new ChangeListener<IntegerValueEnum>() {
                @Override
                public void changed(ObservableValue<? extends IntegerValueEnum> observable, IntegerValueEnum oldValue,
                                    IntegerValueEnum newValue) {
                    loraParameters.set(LoRaWanParameters.LoRaWanConfirmMode
                            .setValue(loraParameters.getValue().shortValue(), newValue.getIntegerValue().shortValue()).shortValue());
                }
            });
            // These initial states are set after the checkbox listeners above are attached, so any
            // change from the default also writes through those listeners into the register.
            hcaparamUi.getCbAutomaticRTC().selectedProperty().set(
                    LoRaWanParameters.LoRaWanRTCSync.fromParameters(loraParameters.getValue().shortValue()) != LoRaWanParameters.LoRaWanRTCSync.NO_RTC);
            hcaparamUi.getCbDatarate().selectedProperty().set((loraParameters.get() & 0x80) != 0);
            // Refreshes the widgets when the register changes elsewhere. Writes made by the widget
            // listeners also arrive here, and the cycle ends because a JavaFX property fires no
            // change event when it is set to the value it already holds.
            loraParameters.addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                    short val = loraParameters.getValue().shortValue();
                    LoRaWanConfirmMode confirmMode = LoRaWanConfirmMode
                            .fromIntegerValue(LoRaWanParameters.LoRaWanConfirmMode.fromParameters(val).getIntegerValue());
                    hcaparamUi.getCbConfirmMode().setValue(confirmMode);
                    hcaparamUi.getCbDatarate().selectedProperty().set((val & 0x80) != 0);
                    hcaparamUi.getCbAutomaticRTC().selectedProperty().set(
                            LoRaWanParameters.LoRaWanRTCSync.fromParameters(val) != LoRaWanParameters.LoRaWanRTCSync.NO_RTC);
                }
            });


            hcaparamUi.getCbAutomaticRTC().setDisable(proLicense.not().get());
            hcaparamUi.getCbDatarate().setDisable(proLicense.not().get());
            // After binding, the disabled state follows the license. A bound property can no
            // longer be set directly, so a later setDisable call on these checkboxes would throw.
            hcaparamUi.getCbAutomaticRTC().disableProperty().bind(proLicense.not());
            hcaparamUi.getCbDatarate().disableProperty().bind(proLicense.not());
        }
    }
}
