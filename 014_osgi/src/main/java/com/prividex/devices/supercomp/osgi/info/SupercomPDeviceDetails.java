/*
 * A JavaFX panel that shows one SupercomP device: its identification numbers, firmware text, date
 * and time, and per-counter pulse factors and forward and reverse totalizers, both current and at
 * the set day, plus an error list and a notification button. Each @BoundMBusRecord annotation
 * names the record key or keys that a field or property stands for. The constructor stores the
 * services and loads the translated FXML. initialize, which needs the loaded @FXML fields, then
 * does three things: it ties each counter's fields to whether that counter's id is non-zero, it
 * applies units and formats, and it mirrors setDay into fSetDay. It hands the panel to the data
 * connection last, once all bindings and listeners exist.
 */
package com.prividex.devices.supercomp.osgi.info;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecords;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.SonSetDayField;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbusutils.MbusDate;

import java.text.SimpleDateFormat;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/supercomp/osgi/info/views/SupercomPDeviceDetails.fxml")
public class SupercomPDeviceDetails extends AnchorPane {

    private static final int INSTALL_MODE = 128;
    private static final int STORAGE_MODE = 16384;
    private static final Logger LOG = LoggerFactory.getLogger(SupercomPDeviceDetails.class);
    /**
     * Display of the set day, fed only from the setDay property in initialize.
     */
    @FXML
    private SonSetDayField fSetDay;

    
    /**
     * Each key carries a record name followed by four numbers. Counter-1 fields use keys with 1 in
     * the first number and counter-2 fields use 2.
     */
    @BoundMBusRecord("IdentificationNumber-0-0-0-0")
    @FXML
    private QuantifiedLong qlIdNumModule;
    @BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
    @FXML
    private QuantifiedText qtFwVerMet;
    
    @BoundMBusRecord("DateAndTime-0-0-0-0")
    @FXML 
    private QuantifiedDateTime qtDateAndTime;
    
    /**
     * This key is also bound to the counter1Id property below, which decides whether counter 1's
     * fields are shown.
     */
    @BoundMBusRecord("IdentificationNumber-1-0-0-0")
    @FXML
    private QuantifiedLong qlCounter1Id;
    @BoundMBusRecord("IdentificationNumber-2-0-0-0")
    @FXML
    private QuantifiedLong qlCounter2Id;
    @FXML
    SonErrorsListComponent errorsComponent;
    @FXML
    NotificationButton nbErrorInfo;

    /**
     * Each of these fields lists three alternative keys: the Energy, Volume and Mass variants of
     * the same record position.
     */
    @BoundMBusRecords({@BoundMBusRecord("Energy_PerInputPulseOnChannel0-1-0-0-0"), @BoundMBusRecord("Volume_PerInputPulseOnChannel0-1-0-0-0"), @BoundMBusRecord("Mass_PerInputPulseOnChannel0-1-0-0-0")})
    @FXML
    private QuantifiedDouble qtCounter1PulseFactor;

    
    @BoundMBusRecords({@BoundMBusRecord("Energy_PerInputPulseOnChannel0-2-0-0-0"), @BoundMBusRecord("Volume_PerInputPulseOnChannel0-2-0-0-0"), @BoundMBusRecord("Mass_PerInputPulseOnChannel0-2-0-0-0")})
    @FXML
    private QuantifiedDouble qtCounter2PulseFactor;

    @BoundMBusRecords({@BoundMBusRecord("Energy-1-0-0-0"), @BoundMBusRecord("Volume-1-0-0-0"), @BoundMBusRecord("Mass-1-0-0-0")})
    @FXML
    private QuantifiedDouble qlCounter1Totalizer;

    @BoundMBusRecords({@BoundMBusRecord("Energy-2-0-0-0"), @BoundMBusRecord("Volume-2-0-0-0"), @BoundMBusRecord("Mass-2-0-0-0")})
    @FXML
    private QuantifiedDouble qlCounter2Totalizer;

    @BoundMBusRecords({@BoundMBusRecord("Energy-1-1-0-0"), @BoundMBusRecord("Volume-1-1-0-0"), @BoundMBusRecord("Mass-1-1-0-0")})
    @FXML
    private QuantifiedDouble qlCounter1ReverseTotalizer;

    @BoundMBusRecords({@BoundMBusRecord("Energy-2-1-0-0"), @BoundMBusRecord("Volume-2-1-0-0"), @BoundMBusRecord("Mass-2-1-0-0")})
    @FXML
    private QuantifiedDouble qlCounter2ReverseTotalizer;

    /**
     * The AtSetDay fields differ from the current totalizers only by 20 in place of 0 in the third
     * number of their keys.
     */
    @BoundMBusRecords({@BoundMBusRecord("Energy-1-0-20-0"), @BoundMBusRecord("Volume-1-0-20-0"), @BoundMBusRecord("Mass-1-0-20-0")})
    @FXML
    private QuantifiedDouble qlCounter1TotalizerAtSetDay;

    @BoundMBusRecords({@BoundMBusRecord("Energy-2-0-20-0"), @BoundMBusRecord("Volume-2-0-20-0"), @BoundMBusRecord("Mass-2-0-20-0")})
    @FXML
    private QuantifiedDouble qlCounter2TotalizerAtSetDay;

    @BoundMBusRecords({@BoundMBusRecord("Energy-1-1-20-0"), @BoundMBusRecord("Volume-1-1-20-0"), @BoundMBusRecord("Mass-1-1-20-0")})
    @FXML
    private QuantifiedDouble qlCounter1ReverseTotalizerAtSetDay;

    @BoundMBusRecords({@BoundMBusRecord("Energy-2-1-20-0"), @BoundMBusRecord("Volume-2-1-20-0"), @BoundMBusRecord("Mass-2-1-20-0")})
    @FXML
    private QuantifiedDouble qlCounter2ReverseTotalizerAtSetDay;

    /**
     * The set-day date, copied into fSetDay when the panel initializes and again on every non-null
     * change.
     */
    @BoundMBusRecord("Date-0-0-20-0")
    private ObjectProperty<MbusDate> setDay = new SimpleObjectProperty<>();
    @BoundMBusRecord("DeviceSpecificValue8-0-0-0-0")
    private IntegerProperty loraParameters = new SimpleIntegerProperty();
    /**
     * The counter's id. A value of 0 hides all of that counter's fields through counter2Enabled.
     */
    @BoundMBusRecord("IdentificationNumber-2-0-0-0")
    private LongProperty counter2Id = new SimpleLongProperty();
    @BoundMBusRecord("IdentificationNumber-1-0-0-0")
    private LongProperty counter1Id = new SimpleLongProperty();
    private SupercomPDataConnection myConn;
    TranslatorFactoryService translatorFactory;
    FxUnitService unitService;

    SimpleDateFormat setDayFormat = new SimpleDateFormat("MM.dd");

    /**
     * True while counter1Id is non-zero. It drives the visibility of every counter-1 field.
     */
    private BooleanBinding counter1Enabled;
    private BooleanBinding counter2Enabled;
    @BoundMBusRecord("DeviceSpecificValue4-0-2-0-0")
    private IntegerProperty slave1shortRec0 = new SimpleIntegerProperty();
    @BoundMBusRecord("DeviceSpecificValue4-0-3-0-0")
    private IntegerProperty slave2shortRec0 = new SimpleIntegerProperty();
    @BoundMBusRecord("DeviceSpecificValue4-0-5-0-0")
    private IntegerProperty slave1longRec0 = new SimpleIntegerProperty();
    @BoundMBusRecord("DeviceSpecificValue4-0-6-0-0")
    private IntegerProperty slave2longRec0 = new SimpleIntegerProperty();

    /**
     * The services are stored before the FXML load because initialize reads unitService,
     * translatorFactory and myConn.
     */
    public SupercomPDeviceDetails(SupercomPDataConnection dataConn, TranslatorFactoryService translatorFactory, FxUnitService unitService) {
        this.translatorFactory = translatorFactory;
        this.unitService = unitService;
        myConn = dataConn;
        // The translator is keyed by this class, and its current bundle gives the FXML its
        // localized text.
        Translator t = translatorFactory.getTranslator(SupercomPDeviceDetails.class);
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);
        // The binding is built as "id == 0" and then negated. Example: counter1Id 0 gives true,
        // negated to false, so the fields are hidden. counter1Id 12345 gives false, negated to
        // true, so they are shown. intValue keeps only the low 32 bits of the long.
        counter1Enabled = Bindings.createBooleanBinding(() -> counter1Id.intValue() == 0, counter1Id).not();
        counter2Enabled = Bindings.createBooleanBinding(() -> counter2Id.intValue() == 0, counter2Id).not();

        // Once visibleProperty is bound, a direct setVisible on these fields throws, so visibility
        // has to be changed through the bindings.
        qlCounter1Id.visibleProperty().bind(counter1Enabled);
        qlCounter2Id.visibleProperty().bind(counter2Enabled);
        qtCounter1PulseFactor.visibleProperty().bind(counter1Enabled);
        qtCounter2PulseFactor.visibleProperty().bind(counter2Enabled);
        qlCounter1Totalizer.visibleProperty().bind(counter1Enabled);
        qlCounter2Totalizer.visibleProperty().bind(counter2Enabled);
        qlCounter1ReverseTotalizer.visibleProperty().bind(counter1Enabled);
        qlCounter2ReverseTotalizer.visibleProperty().bind(counter2Enabled);
        qlCounter1TotalizerAtSetDay.visibleProperty().bind(counter1Enabled);
        qlCounter2TotalizerAtSetDay.visibleProperty().bind(counter2Enabled);
        qlCounter1ReverseTotalizerAtSetDay.visibleProperty().bind(counter1Enabled);
        qlCounter2ReverseTotalizerAtSetDay.visibleProperty().bind(counter2Enabled);

        // Every counter-1 field uses the unit service for key Energy-1-0-0-0, and every counter-2
        // field uses Energy-2-0-0-0, even when the bound value comes from a Volume or Mass key.
        qtCounter1PulseFactor.setUnitService(unitService.getUnitService("Energy-1-0-0-0"));
        qtCounter2PulseFactor.setUnitService(unitService.getUnitService("Energy-2-0-0-0"));
        qlCounter1Totalizer.setUnitService(unitService.getUnitService("Energy-1-0-0-0"));
        qlCounter2Totalizer.setUnitService(unitService.getUnitService("Energy-2-0-0-0"));
        qlCounter1ReverseTotalizer.setUnitService(unitService.getUnitService("Energy-1-0-0-0"));
        qlCounter2ReverseTotalizer.setUnitService(unitService.getUnitService("Energy-2-0-0-0"));
        qlCounter1TotalizerAtSetDay.setUnitService(unitService.getUnitService("Energy-1-0-0-0"));
        qlCounter2TotalizerAtSetDay.setUnitService(unitService.getUnitService("Energy-2-0-0-0"));
        qlCounter1ReverseTotalizerAtSetDay.setUnitService(unitService.getUnitService("Energy-1-0-0-0"));
        qlCounter2ReverseTotalizerAtSetDay.setUnitService(unitService.getUnitService("Energy-2-0-0-0"));

        // Pulse factors are shown with six decimal places, for example 0.000100.
        qtCounter1PulseFactor.setFormat("0.000000");
        qtCounter2PulseFactor.setFormat("0.000000");
        
        // Totalizers show eight digits, the decimals of their unit among them (e.g. 00005.001
        // m3); at one digit the field capped the value at 0.9 units (0.009 m3).
        qlCounter1Totalizer.setNumDigits(8);
        qlCounter2Totalizer.setNumDigits(8);
        qlCounter1ReverseTotalizer.setNumDigits(8);
        qlCounter2ReverseTotalizer.setNumDigits(8);
        qlCounter1TotalizerAtSetDay.setNumDigits(8);
        qlCounter2TotalizerAtSetDay.setNumDigits(8);
        qlCounter1ReverseTotalizerAtSetDay.setNumDigits(8);
        qlCounter2ReverseTotalizerAtSetDay.setNumDigits(8);
        
        // The listener below fires only on later changes, so a value already present must be
        // copied first. A null value leaves fSetDay holding its previous date.
        if (setDay.getValue() != null) {
            fSetDay.setValue(setDay.getValue());
        }
        setDay.addListener(new ChangeListener<MbusDate>() {
            @Override
            public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue, MbusDate newValue) {
                if (newValue != null) {
                    fSetDay.setValue(newValue);
                }
            }
        });


        // The display object is not kept. It exists only to set up the button and list strategies,
        // and passing false hides inactive errors in the list.
        new SupercomPErrorsDisplay(new SupercomPErrorsDisplayStrategies.DefaultNotificationButtonStrategy(nbErrorInfo), new SupercomPErrorsDisplayStrategies.DefaultErrorListStrategy(errorsComponent), translatorFactory, false).initialize(myConn);
        // This comes after every binding and listener, so the panel is fully wired before the
        // connection holds it.
        myConn.register(this);

        loraParameters.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            }
        });
    }
}
