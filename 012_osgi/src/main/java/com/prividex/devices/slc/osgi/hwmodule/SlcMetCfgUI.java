/*
 * A JavaFX pane that shows six QuantifiedInteger fields injected from its FXML layout. When the
 * configurator is a SlcMetConfigurator, initialize registers this pane with it through
 * setConfigUi. The configurator then reaches the fields through the package-private getters. Each
 * field receives the unit service.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/slc/osgi/hwmodule/views/SlcMetCfgUI.fxml")
public class SlcMetCfgUI extends AnchorPane {
    protected static final Logger LOG = LoggerFactory.getLogger(SlcMetCfgUI.class);
    private SlcMetConfigurator configurator;
    TranslatorFactoryService translatorFactory;
    @FXML
    private QuantifiedInteger qiOpHrRadTx;
    @FXML
    private QuantifiedInteger qiOpHrRadRx;
    @FXML
    private QuantifiedInteger qiOpHrOmsRx;
    @FXML
    private QuantifiedInteger qiOpHrHi;
    @FXML
    private QuantifiedInteger qiOpHrMed;
    @FXML
    private QuantifiedInteger qiOpHrLo;
    private FxUnitService unitService;

    public SlcMetCfgUI(Configurator<SlcHwModule> cfg, FxUnitService unitService) {
        this.unitService = unitService;
        this.translatorFactory = FxUtils.getTranslatorService(this);
        Translator t = translatorFactory.getTranslator(SlcMetCfgUI.class);
        // The configurator is stored before the FXML is loaded, so it is already set if loading
        // calls initialize.
        if (cfg instanceof SlcMetConfigurator) {
            LOG.debug("SlcMbusModuleConfigurator configurator");
            this.configurator = (SlcMetConfigurator) cfg;
        } else {
            LOG.debug("Unknown configurator");
        }
        // The @FXML fields are filled from the layout, and initialize dereferences every one of
        // them, so each must be present in the FXML.
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);
        if (configurator != null) {
            // After this call the configurator can read and write the fields through the getters
            // below.
            configurator.setConfigUi(this);
        }
        // Setting the unit service only works after injection, because the fields are null until
        // the FXML has been loaded.
        qiOpHrRadTx.setUnitService(unitService);
        qiOpHrRadRx.setUnitService(unitService);
        qiOpHrOmsRx.setUnitService(unitService);
        qiOpHrHi.setUnitService(unitService);
        qiOpHrRadTx.setUnitService(unitService);
        qiOpHrMed.setUnitService(unitService);
        qiOpHrLo.setUnitService(unitService);
    }

    /**
     * These getters are package-private, so only classes in this package, such as the
     * configurator, can reach the fields.
     */
    QuantifiedInteger getOpHrRadTx() {
        return qiOpHrRadTx;
    }

    QuantifiedInteger getOpHrRadRx() {
        return qiOpHrRadRx;
    }

    QuantifiedInteger getOpHrOmsRx() {
        return qiOpHrOmsRx;
    }
    QuantifiedInteger getOpHrHi() {
        return qiOpHrHi;
    }

    QuantifiedInteger getOpHrMed() {
        return qiOpHrMed;
    }

    QuantifiedInteger getOpHrLo() {
        return qiOpHrLo;
    }

}
