/*
 * Provides a JavaFX settings pane for Supercal 5 devices, published as an immediate OSGi component
 * that plugs into a PrividexContent host. On activation it gets a translator and loads its FXML
 * view into itself using the translator's current bundle. The FXML initialize hook registers the
 * pane with the Supercal 731 data connection and fills four choice boxes, each annotated with the
 * M-Bus record it is bound to, from the constants of their enums. The host reads the pane's
 * translated name, the pane itself as content and a fixed weight.
 */
package com.prividex.osgi.devices.sc5.prividex;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.prividex.screen.PrividexContent;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.tasks.api.DeviceAccessRights;
import com.prividex.tasks.supercal5.Supercal5ApprovalType;
import com.prividex.tasks.supercal5.Supercal5EncoderConstants;
import com.prividex.tasks.supercal5.Supercal5EnergyMeterType;
import com.prividex.tasks.supercal5.Supercal5Type;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/osgi/devices/sc5/prividex/views/Sc5PrividexParameters.fxml")
@Component(immediate = true)
public class Sc5PrividexParameters extends AnchorPane implements PrividexContent, Supercal5EncoderConstants {

    protected static final Logger            LOG                  = LoggerFactory.getLogger(Sc5PrividexParameters.class);

    private static final String              DEFAULT_PARAMETERS   = "Sc5 stx parmeters";

    /**
     * The annotation pairs the key with its default text, which getName also returns while no
     * translator exists.
     */
    @TranslationKey(DEFAULT_PARAMETERS)
    private static final String              PARAMETERS           = "key.sc5sontexparameters";

    private GroupBox                         dummy;

    /**
     * The annotation names the M-Bus record this choice box is bound to; the FXML field itself is
     * injected during the FXML load started in activate.
     */
    @BoundMBusRecord("DeviceSpecificValue43-0-0-0-0")
    @FXML
    private ChoiceBox<DeviceAccessRights>    qiFluidAccess;
    @BoundMBusRecord("DeviceSpecificValue46-0-0-0-0")
    @FXML
    private ChoiceBox<Supercal5ApprovalType> approvalType;
    @BoundMBusRecord("DeviceSpecificValue45-0-0-0-0")
    @FXML
    private ChoiceBox<Supercal5Type>         supercalType;
    @BoundMBusRecord("EnergyMeterType-0-0-0-0")
    @FXML
    private ChoiceBox<Supercal5EnergyMeterType>         energyMeterType;

    /**
     * Static mandatory references are bound before activate runs, so activate and initialize use
     * them directly.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgPrividexLicense           license;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Supercal731DataConnection        myConn;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService                 translatorFactory;
    Translator                               translator;

    private Translator                       wrnTranslator;

    @Activate
    public void activate(ComponentContext context) {
        LOG.debug("activate Sc5PrividexParameters");
        // The translator has to exist before loading, because its current bundle supplies the FXML
        // texts.
        translator = translatorFactory.getTranslator(Sc5PrividexParameters.class);
        try {
            FxUtils.loadFxml(this, translator.getCurrentBundle());
        } catch (Exception e) {
            // A load failure is only logged, and the component still activates, so the choice box
            // fields may stay unset.
            LOG.info("Exception in Sc5PrividexParameters loadFxml", e);
        }
    }

    @FXML
    public void initialize() {
        // Relies on myConn being bound and on the FXML fields already being injected when the
        // loader calls this.
        myConn.register(this);
        // Fills each choice box with the constants of its enum, labelled through the translator
        // factory.
        EnumUtils.init(DeviceAccessRights.class, qiFluidAccess, translatorFactory);
        EnumUtils.init(Supercal5ApprovalType.class, approvalType, translatorFactory);
        EnumUtils.init(Supercal5Type.class, supercalType, translatorFactory);
        EnumUtils.init(Supercal5EnergyMeterType.class, energyMeterType, translatorFactory);
    }

    @Override
    public String getName() {
        // Before activate the translator is null, so the untranslated default text is returned
        // instead of a lookup.
        return translator != null ? translator.getString(PARAMETERS) : DEFAULT_PARAMETERS;
    }

    @Override
    public Node getContent() {
        // The pane itself is the node the host shows, because the FXML was loaded into this
        // AnchorPane.
        return this;
    }

    @Override
    public int getWeight() {
        // Fixed weight handed to the PrividexContent host.
        return 2100;
    }

}
