/*
 * A JavaFX panel that shows a device's identification and fabrication numbers, hardware and
 * firmware versions, clock, time zone, power-supply type, link timeouts and errors. The
 * constructor loads the FXML with the translator's current bundle, and initialize (the @FXML hook)
 * finishes the setup. initialize renders the time zone, adds listeners that redraw the time zone
 * and power-supply text when their properties change, connects the error display and registers the
 * panel with the data connection. Each @BoundMBusRecord field names the record key it is tied to.
 */
package com.prividex.devices.slc.osgi.info;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.superlinkc.SuperlinkCPowerSupply;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/devices/slc/osgi/info/views/DeviceDetails.fxml")
public class DeviceDetails extends AnchorPane {
    private static final int INSTALL_MODE = 0x0080;

    private static final int STORAGE_MODE = 0x4000;

    private static final Logger LOG = LoggerFactory.getLogger(DeviceDetails.class);

    @BoundMBusRecord("IdentificationNumber-0-0-0-0")
    @FXML
    private QuantifiedLong qlIdNum;

    @BoundMBusRecord("FabricationNumber-0-0-0-0")
    @FXML
    private QuantifiedLong qlFabNum;

    @BoundMBusRecord("HardwareVersion-0-0-0-0")
    @FXML
    private QuantifiedText qtHwVersion;

    @BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
    @FXML
    private QuantifiedText qtFwVersion;

    @BoundMBusRecord("DateAndTime-0-0-0-0")
    @FXML
    private QuantifiedDateTime qtDateAndTime;

    /**
     * This is not an FXML control. It holds the raw time-zone value, and the listener added in
     * initialize renders it into qtTimeZone.
     */
    @BoundMBusRecord("TimeZone-0-0-0-0")
    private IntegerProperty timeZone = new SimpleIntegerProperty(0);
    @FXML
    private QuantifiedText qtTimeZone;

    /**
     * Holds the raw power-supply code. The listener in initialize maps it to a
     * SuperlinkCPowerSupply name for qtPsType.
     */
    @BoundMBusRecord("DeviceSpecificValue2-0-0-0-0")
    private IntegerProperty psType = new SimpleIntegerProperty(0);
    @FXML
    private QuantifiedText qtPsType;

    @BoundMBusRecord("Timeout-0-0-0-0")
    @FXML
    private QuantifiedInteger qiLinkTimeout;

    @BoundMBusRecord("Timeout-0-1-0-0")
    @FXML
    private QuantifiedInteger qiLinkInactivityTimeout;

    @FXML
    private NotificationButton nbErrorInfo;

    @FXML
    private SonErrorsListComponent errorsComponent;

    private SuperlinkCDataConnection myConn;
    TranslatorFactoryService translatorFactory;
    FxUnitService unitService;

    public DeviceDetails(SuperlinkCDataConnection dataConn, TranslatorFactoryService translatorFactory,
            FxUnitService unitService) {
        this.translatorFactory = translatorFactory;
        this.unitService = unitService;
        this.myConn = dataConn;
        // The translator for this class supplies the bundle used for the FXML text.
        Translator t = translatorFactory.getTranslator(DeviceDetails.class);
        FxUtils.loadFxml(this, t.getCurrentBundle());

    }

    /**
     * Field initializers run before the constructor body, so this formatter is ready even if
     * initialize runs during the constructor's FXML load.
     */
    DateTimeFormatter timeZoneFormatter = DateTimeFormatter.ofPattern("HH:mm");

    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);

        // Seeds the property from the current record so the text is correct before any change
        // event. If the record is missing, the zone stays 0 and shows 00:00.
        IMbusRecord rec = myConn.getRecord("TimeZone-0-0-0-0");
        if (rec != null) {
            LOG.debug("Timezone set to " + rec.getValueAsInteger());
            timeZone.setValue(rec.getValueAsInteger());
        }
        // the time zone is counted in quarter hours
        int zone = timeZone.getValue();
        // Example: zone 9 gives hour 9/4 = 2 and minute (9%4)*15 = 15, shown as 02:15. The value
        // must lie in 0..95, because LocalTime.of rejects an hour above 23 and negative minutes.
        qtTimeZone.textProperty().set(LocalTime.of(zone / 4, (zone % 4) * 15).format(timeZoneFormatter));
        // Applies the same quarter-hour formatting to every later change.
        timeZone.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("Timezone changed to " + newValue.intValue());

                int zone = newValue.intValue();
                qtTimeZone.textProperty().set(LocalTime.of(zone / 4, (zone % 4) * 15).format(timeZoneFormatter));
            }
        });

        // There is no initial render here, so qtPsType keeps its FXML text until psType first
        // changes.
        psType.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Translator t = translatorFactory.getTranslator(SuperlinkCPowerSupply.class);
                // An unknown code gives null and is shown as ---. A known code is shown through
                // the translator for SuperlinkCPowerSupply.
                SuperlinkCPowerSupply ps = SuperlinkCPowerSupply.fromIntegerValue(newValue.intValue());
                if (ps != null) {
                    qtPsType.textProperty().set(t.getString(ps));
                } else {
                    qtPsType.textProperty().set("---");
                }
            }
        });

        // Error display is wired to the same connection; it builds on the FX thread.
        new SuperlinkCErrorsDisplay(nbErrorInfo, errorsComponent, translatorFactory, false).initialize(myConn);
        // Registration happens only after both listeners and the error display are in place.
        myConn.register(this);
    }

}
