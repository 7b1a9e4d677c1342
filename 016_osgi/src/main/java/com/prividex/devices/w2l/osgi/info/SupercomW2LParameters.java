/*
 * Builds the JavaFX parameters page for a W2L device and keeps it in step with records held by the
 * shared data connection. OSGi activates the component, which looks up a translator and loads its
 * FXML layout. The FXML callback initialize then wires license-gated editing of the fabrication
 * number, the operating-mode text derived from a bit field, a fraud-reset checkbox that writes or
 * resets two records, and a date-time panel that is rebuilt on each time-zone type change. A fixed
 * set of warning rules decides which records feed the error list and the notification button, and
 * both are refreshed through the connection.
 */
package com.prividex.devices.w2l.osgi.info;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.datetimeservice.DateTimeService;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.util.WarningRulesUtilty;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.datetime.DeviceDateTimeUIImpl;
import com.prividex.fxcomponents.datetime.SonTimeZoneType;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.prog000.device.screen.DeviceContent;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLFraud;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLInstallMode;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLLeakage;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLNormalMode;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLReverseFlow;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLStorageMode;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLZeroFlow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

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

@TranslationKey("com/prividex/devices/w2l/osgi/info/views/SupercomW2LParameters.fxml")
@Component(immediate=true)
public class SupercomW2LParameters extends AnchorPane implements DeviceContent
{
    protected static final Logger LOG = LoggerFactory.getLogger(SupercomW2LParameters.class);

    @TranslationKey("Normal")
    private static final String NORMAL_MODE_KEY = "key.normal";
    @TranslationKey("Storage")
    private static final String STORAGE_MODE_KEY = "key.storage";
    @TranslationKey("Installation")
    private static final String INSTALL_MODE_KEY = "key.install";

    /**
     * Bit masks tested against loraParameters. When both bits are set, install mode wins because
     * it is tested first.
     */
    private static final int INSTALL_MODE = 0x80;
    private static final int STORAGE_MODE = 0x4000;

    /**
     * The three references are mandatory and static, so the component activates only once all are
     * bound, and it is restarted rather than rebound if one of them goes away.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgLicense myLicense;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    DateTimeService deviceDateTimeService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SupercomWXLDataConnection myConn;

    @BoundMBusRecord("OperatingTimeBattery-0-0-0-0")
    @FXML
    private QuantifiedInteger qiOperatingHours;

    @FXML private SonErrorsListComponent errorsComponent;
    @BoundMBusRecord("FabricationNumber-0-0-0-0")
    @FXML private SonRadioAddressField raFabNumber;
    @BoundMBusRecord("DurationOfTariff-0-1-0-0")
    @FXML private QuantifiedInteger qiFraudDuration;
    @BoundMBusRecord("Status-0-0-0-0")
    @FXML private QuantifiedInteger qiStatus;
    @BoundMBusRecord("ErrorFlags-0-0-0-0")
    @FXML private QuantifiedLong qlFlags;
    @FXML QuantifiedText qtOperatingMode;
    @BoundMBusRecord("Date-0-1-0-0")
    @FXML private QuantifiedDate qtFraudDate;
    @FXML private NotificationButton nbErrorInfo;
    @FXML private CheckBox cbResetFraud;
    @FXML AnchorPane deviceDateTime;
    @FXML private CheckBox cbHideTotalizers;
    @FXML Pane col0;
    @FXML Pane col1;
    @FXML Pane col2;
    @FXML Pane col3;
    /**
     * Holds the raw device-specific value whose bits pick the operating-mode text. It starts at 0,
     * which shows the normal-mode text until a value arrives.
     */
    @BoundMBusRecord("DeviceSpecificValue8-0-0-0-0")
    private IntegerProperty loraParameters = new SimpleIntegerProperty();
    private boolean localChange = false;

    private TranslatorFactoryService translatorFactory;
    private Translator translator = null;
    private BooleanBinding instMode;
    private BooleanBinding storageMode;

    /**
     * Static and shared by all instances, so the same rule objects drive both the initial error
     * list and every later update.
     */
    static List<MbusRecordRule<? extends TaskAlert>> rulesList = Stream.of(
            new WarningRuleSupercomWxLFraud(),
            new WarningRuleSupercomWxLInstallMode(),
            new WarningRuleSupercomWxLLeakage(),
            new WarningRuleSupercomWxLReverseFlow(),
            new WarningRuleSupercomWxLNormalMode(),
            new WarningRuleSupercomWxLStorageMode(),
            new WarningRuleSupercomWxLZeroFlow())
            .collect(Collectors.toCollection(ArrayList::new));

    /**
     * Union, as strings, of the record keys read by every rule. The set drops keys shared by
     * several rules, and it is the filter passed to getRecords.
     */
    static Set<String> rulesListKeys = new HashSet<>();
    static{
        for (MbusRecordRule<? extends TaskAlert> r : SupercomW2LParameters.rulesList) {
            for( IMbusKey k : r.getRuleMbusKeys() ){
                SupercomW2LParameters.rulesListKeys.add(k.toString());
            }
        }
    }

    /**
     * Fetches the translator factory directly from the bundle context rather than through a
     * reference. It then loads the FXML with the translator's current bundle. The translator stays
     * null until this runs, which is why getName checks it.
     */
    @Activate
    public void activate(ComponentContext context) {
        BundleContext bc = FrameworkUtil.getBundle(getClass())
                                        .getBundleContext();
        ServiceReference<?> sr = bc.getServiceReference(TranslatorFactoryService.class.getName());
        translatorFactory = (TranslatorFactoryService) bc.getService(sr);
        translator = translatorFactory.getTranslator(SupercomW2LParameters.class);
        FxUtils.loadFxml(this, translator.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        // Built once up front so the panel exists before any time-zone change; the listener below
        // rebuilds it each time the type changes.
        createDateTimeUi();

        deviceDateTimeService.getTimeZoneTypeProperty().addListener(new ChangeListener<SonTimeZoneType>() {
            @Override
            public void changed(ObservableValue<? extends SonTimeZoneType> observable, SonTimeZoneType oldValue,
                    SonTimeZoneType newValue) {
                LOG.debug("Timezone set to " + newValue);
                createDateTimeUi();
            }
        });

        cbResetFraud.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Checking the box writes a zero fraud duration and a fixed date to the two fraud
                // records in one call. Unchecking asks the connection to reset both keys instead
                // of writing new values.
                if(newValue) {
                    Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
                    recList.add( new MbusRecord(new MbusKey("DurationOfTariff-0-1-0-0"), 0) );
                    recList.add( new MbusRecord(new MbusKey("Date-0-1-0-0"), new MbusDate("2020-01-01")) );
                    myConn.writeRecords(recList);
                }
                else {
                    myConn.resetValue("DurationOfTariff-0-1-0-0");
                    myConn.resetValue("Date-0-1-0-0");
                }
            }
        });


        // apply license
        BooleanBinding prividexLicense = Bindings.createBooleanBinding(() -> (SonEdition.PRIVIDEX.equals(myLicense.getEdition())) && (myLicense.getStatus() == SonLicenseStatus.VALID));
        // Both bindings read the license on first use and list no dependencies, so they do not
        // recompute if the license changes later.
        BooleanBinding professionalOrPrividexLicense = Bindings.createBooleanBinding(() -> (SonEdition.PROFESSIONAL.equals(myLicense.getEdition()) || SonEdition.PRIVIDEX.equals(myLicense.getEdition())) && (myLicense.getStatus() == SonLicenseStatus.VALID));

        /*** END License ***/
        // fab number only prividex
        raFabNumber.editableProperty().bind(prividexLicense);

        // Recomputes whenever loraParameters changes. Example: 0x4080 has both bits set, and since
        // the install test runs first the install label is shown; 0x4000 alone gives storage, and
        // 0 gives normal.
        qtOperatingMode.bind(Bindings.createStringBinding(() -> {
            if( (loraParameters.get() & INSTALL_MODE) == INSTALL_MODE )
                return translator.getString(INSTALL_MODE_KEY);
            else if( (loraParameters.get() & STORAGE_MODE) == STORAGE_MODE )
                return translator.getString(STORAGE_MODE_KEY);
            else
                return translator.getString(NORMAL_MODE_KEY);
        },loraParameters));

        // col3's preferred width is the average of col1 and col2, so it follows those columns.
        col3.prefWidthProperty().bind(col1.widthProperty().add(col2.widthProperty()).divide(2.0));
        // Registration with the connection comes after every binding above is in place; the error
        // components are then set up later on the FX thread.
        myConn.register(this);

        initializeErrorComponents();
    }

    /**
     * Rebuilds the date-time panel. col0's minimum width becomes the larger of the new panel's
     * label minimum width and col0's current width, so the column never shrinks here. The labels'
     * preferred width then follows col0's width.
     */
    private DeviceDateTimeUIImpl createDateTimeUi() {
        DeviceDateTimeUIImpl ui = new DeviceDateTimeUIImpl(deviceDateTimeService);
        col0.minWidthProperty().set(Math.max(ui.getLabelsMinWidth().doubleValue(), col0.getWidth()));
        ui.getLabelsPrefWidthProperty().bind(col0.widthProperty());
        // Clearing first keeps exactly one date-time panel in the container across repeated
        // rebuilds.
        deviceDateTime.getChildren().clear();
        AnchorPane.setLeftAnchor(ui, 0d);
        AnchorPane.setRightAnchor(ui, 0d);
        deviceDateTime.getChildren().add(ui);
        return ui;
    }

    private void initializeErrorComponents() {
        // Deferred with runLater so the work runs on the FX application thread after the current
        // work finishes. The error list spans the preferred widths of col0 plus col1 and starts
        // from the records matching the rule keys.
        Platform.runLater( () -> {
            nbErrorInfo.setAutoShow(false);
            nbErrorInfo.setUserRemovable(false);
            errorsComponent.prefWidthProperty().bind(col0.prefWidthProperty().add(col1.prefWidthProperty()));
            errorsComponent.initialize(myConn.getRecords(rulesListKeys).values(), rulesList, translatorFactory);
            errorsComponent.enableGenericMode(true);

            // Each update re-reads the records for the rule keys and refreshes both the error list
            // and the notification button from that same collection. Inside this lambda, this is
            // the page itself, and that is what register receives.
            new WarningRulesUtilty(myConn) {
                @Override
                public void callUpdate() {
                    Collection localRecords = SupercomW2LParameters.this.myConn.getRecords(SupercomW2LParameters.rulesListKeys).values();
                    SupercomW2LParameters.this.errorsComponent.updateErrorItems(localRecords, true);
                    SupercomW2LParameters.this.nbErrorInfo.updateErrorItems(localRecords, SupercomW2LParameters.rulesList, SupercomW2LParameters.this.translatorFactory );
                }
            }.register(SupercomW2LParameters.rulesListKeys, this);



        });
    }

    @TranslationKey("Parameters")
    final static String KEY_PARAMETERS = "key.parametersSupercomW2L";
    @Override
    public String getName() {
        // Before activate sets the translator, callers get the raw key string instead of
        // translated text.
        return (translator != null) ? translator.getString(KEY_PARAMETERS) : KEY_PARAMETERS;
    }

    @Override
    public Node getContent() {
        return this;
    }

    @Override
    public int getWeight()
    {
        return 1000;
    }
}
