/*
 * Supplies the HCA radio calendar controller by passing the translators, the buffered M-Bus
 * connection and the license unchanged to the shared RadioCalendarControllerImpl, and overrides
 * only the M-Bus record key that names the radio activity calendar.
 */
package com.prividex.devices.hca.osgi.radio;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarDays;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarHours;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarMonths;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarUIController;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.radio.RadioCalendarControllerImpl;
import com.prividex.superprog.license.SuperProgLicense;

public class HCARadioCalendarController extends RadioCalendarControllerImpl<RadioCalendarHours, RadioCalendarDays, RadioCalendarMonths> implements
        RadioCalendarUIController<RadioCalendarHours, RadioCalendarDays, RadioCalendarMonths> {

    /**
     * The license may be null, because HCARadioParameters constructs this controller with null.
     */
    public HCARadioCalendarController(TranslatorFactoryService translatorFactory, Translator translator, BufferedMBusDataConnection myConn,
            SuperProgLicense myLicense) {
        super(translatorFactory, translator, myConn, myLicense);
    }

    @Override
    public String getRadioActivityCalendarMbusKey() {
        // A fixed record key, so every instance of this controller refers to the same M-Bus
        // record.
        return "DataContainerForManufacturerProtocol-0-2-0-0";
    }

}
