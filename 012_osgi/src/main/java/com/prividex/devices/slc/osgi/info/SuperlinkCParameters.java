/*
 * An OSGi component that forms the Superlink C parameters page of the device screen. Activation
 * looks up the translator service and loads the FXML. The FXML initialize step then sets up the
 * device date/time view, gates editing of the fabrication number on the license, starts the error
 * display, and finally registers the page with the data connection. Each BoundMBusRecord field
 * names the record key its control shows. getName, getContent and getWeight are how the page is
 * offered as DeviceContent.
 */
package com.prividex.devices.slc.osgi.info;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fuji.osgi.datetimeservice.DateTimeService;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.datetime.DeviceDateTimeUIImpl;
import com.prividex.fxcomponents.datetime.SonTimeZoneType;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.prog000.device.screen.DeviceContent;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.superlinkc.SuperlinkCEncoderConstants;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/devices/slc/osgi/info/views/SuperlinkCParameters.fxml")
@Component(immediate = true)
public class SuperlinkCParameters extends AnchorPane implements DeviceContent, SuperlinkCEncoderConstants {

    protected static final Logger LOG = LoggerFactory.getLogger(SuperlinkCParameters.class);

    @BoundMBusRecord(value = "ErrorFlags-0-0-0-0")
    @FXML private QuantifiedLong qtErrors;

    @BoundMBusRecord(value = "IdentificationNumber-0-0-0-0")
    @FXML private QuantifiedLong qlIdNumber;

    @BoundMBusRecord(value = "FabricationNumber-0-0-0-0")
    @FXML private QuantifiedLong qlFabNumber;

    @BoundMBusRecord(value = "OtherSoftwareVersion-0-0-0-0")
    @FXML private QuantifiedText qtFwVersion;

    @BoundMBusRecord(value = "HardwareVersion-0-0-0-0")
    @FXML private QuantifiedText qtHwVersion;

    @BoundMBusRecord(value = "NumberOfTimesTheMeterWasStopped-0-0-0-0")
    @FXML private QuantifiedInteger qiResetCounter;

    @BoundMBusRecord(value = "DateAndTime-0-1-0-0")
    @FXML private QuantifiedDate qtResetDate;

    @BoundMBusRecord(value = "DateTimeOfBatteryChange-0-0-1-0")
    @FXML private QuantifiedDate qtBattDate;

    @BoundMBusRecord(value = "StorageInterval-0-0-1-0")
    @FXML private QuantifiedLong qtWakeupPeriod1;
    @BoundMBusRecord(value = "DateAndTime-0-0-1-0")
    @FXML private QuantifiedDateTime qtWakeupTime1;

    @BoundMBusRecord(value = "StorageInterval-0-0-2-0")
    @FXML private QuantifiedLong qtWakeupPeriod2;
    @BoundMBusRecord(value = "DateAndTime-0-0-2-0")
    @FXML private QuantifiedDateTime qtWakeupTime2;

    @BoundMBusRecord(value = "Timeout-0-0-0-0")
    @FXML private QuantifiedInteger qiLinkTimeout;

    @BoundMBusRecord(value = "Timeout-0-1-0-0")
    @FXML private QuantifiedInteger qiLinkInactivityTimeout;

    @FXML private AnchorPane deviceDateTime;
    @FXML SonErrorsListComponent deviceErrors;
    @FXML private NotificationButton nbErrorInfo;

    /**
     * With a mandatory static reference, the component activates only once a connection is bound.
     * It is re-created if that connection is replaced.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperlinkCDataConnection myConn;

    /**
     * This field is not injected; activate fills it by a manual lookup in the bundle context.
     */
    TranslatorFactoryService translatorFactory;
    /**
     * Stays null until activate has run, and getName falls back on the raw key in that case.
     */
    Translator translator = null;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgLicense myLicense;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    DateTimeService deviceDateTimeService;

    boolean localChange = false;

    @Activate
    public void activate(ComponentContext context) {
        // The translator service is fetched here rather than injected. It and the translator must
        // be set before loadFxml, because initialize hands translatorFactory to the error display.
        BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ServiceReference<?> sr = bc.getServiceReference(TranslatorFactoryService.class.getName());
        translatorFactory = (TranslatorFactoryService) bc.getService(sr);
        translator = translatorFactory.getTranslator(SuperlinkCParameters.class);
        // Loading fills the @FXML fields that initialize uses: deviceDateTime, deviceErrors,
        // nbErrorInfo and the bound controls.
        FxUtils.loadFxml(this, translator.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        // The date/time view is created around the injected service, which must already be bound
        // here.
        deviceDateTime.getChildren().add(new DeviceDateTimeUIImpl(deviceDateTimeService));
        // On each change of time zone type, the view is replaced rather than updated, so the
        // container keeps exactly one child.
        deviceDateTimeService.getTimeZoneTypeProperty().addListener(new ChangeListener<SonTimeZoneType>() {
            @Override
            public void changed(ObservableValue<? extends SonTimeZoneType> observable, SonTimeZoneType oldValue, SonTimeZoneType newValue) {
                LOG.debug("Timezone set to " + newValue);
                deviceDateTime.getChildren().clear();
                deviceDateTime.getChildren().add(new DeviceDateTimeUIImpl(deviceDateTimeService));
            }
        });

        // The binding is created with no dependencies, so it computes its value when first read
        // and never recomputes if the license changes later.
        BooleanBinding prividexLicense = Bindings.createBooleanBinding(() -> {
            // True only for both conditions. For example, a Prividex edition whose status is not
            // VALID gives false.
            return SonEdition.PRIVIDEX.equals(myLicense.getEdition()) && myLicense.getStatus()==SonLicenseStatus.VALID;
        });

        // The professional or Prividex edition with a valid license; built but not bound to any
        // control.
        BooleanBinding premiumLicense = Bindings.createBooleanBinding(() -> {
            return (SonEdition.PROFESSIONAL.equals(myLicense.getEdition()) || SonEdition.PRIVIDEX.equals(myLicense.getEdition())) && myLicense.getStatus() == SonLicenseStatus.VALID;
        });

        // Only a valid Prividex edition license can edit the fabrication number.
        qlFabNumber.editableProperty().bind(prividexLicense);

        // Passing true tells the error list to show inactive errors on each update as well.
        SuperlinkCErrorsDisplay errorsView =
                new SuperlinkCErrorsDisplay(
                        nbErrorInfo,
                        deviceErrors,
                        translatorFactory,
                        true);

        // The error display follows the same connection; it builds on the FX thread.
        errorsView.initialize(myConn);

        // Registration comes last, after every control and the error display have been set up.
        myConn.register(this);
    }

    /**
     * The annotation gives "Parameters" as the text for this key.
     */
    @TranslationKey("Parameters")
    final static String KEY_PARAMETERS = "key.parametersSupercomW2L";

    @Override
    public String getName() {
        // Before activate the translator is null, so the untranslated key is returned.
        return translator != null ? translator.getString(KEY_PARAMETERS) : KEY_PARAMETERS;
    }

    @Override
    public Node getContent() {
        return this;
    }

    @Override
    public int getWeight() {
        return 1000;
    }

}
