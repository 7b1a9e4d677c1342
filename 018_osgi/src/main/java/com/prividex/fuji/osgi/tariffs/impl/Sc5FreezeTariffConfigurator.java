/*
 * Configures a freeze-type PLA tariff in the tariff editor. The constructor wraps the tariff's PLA
 * output in a state-output configurator. Once setTariffConfigUi hands in the tariff panel, the
 * energy and volume totalizer fields are hidden and the PLA configurator's own UI is embedded
 * instead. When that UI is the Sc5 state-output panel, its output-inverted flag follows whether
 * any OR-matrix entry is set, and its main OR button is disabled.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5StateOutputCfgUI;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5StateOutputConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaOutput;
import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fuji.osgi.ui.tariffs.PlaTariffConfigurator;
import com.prividex.fuji.osgi.ui.tariffs.TariffExtendedParameters;
import com.prividex.fxcomponents.QuantifiedNumberField;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.scene.Node;
import javafx.scene.control.Label;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5FreezeTariffConfigurator implements PlaTariffConfigurator<Tariff> {

    private static final Logger LOG = LoggerFactory.getLogger(Sc5FreezeTariffConfigurator.class);
    private final Supercal731DataConnection myConn;
    private final SuperCal731PlaFreezeTariff myTariff;
    private final PlaServiceSc5 myPlaService;
    private final FxUnitService myUnitService;
    private TariffExtendedParameters myUi;
    private int                            myIndex;
    /**
     * Built once in the constructor from the tariff's PLA output number, and reused for every UI
     * this configurator creates.
     */
    Sc5StateOutputConfigurator plaConfigurator;
    private TranslatorFactoryService translatorFactory;

    public Sc5FreezeTariffConfigurator(SuperCal731PlaFreezeTariff superCal731Tariff
                                      , Supercal731DataConnection supercal731DataConnection
                                      , PlaServiceSc5 plaService
                                      , FxUnitService unitService
                                      , TranslatorFactoryService translatorFactory) {
        this.myConn = supercal731DataConnection;
        this.myTariff = superCal731Tariff;
        // The index is read once here, so getConfigurationString keeps reporting the index the
        // tariff had at construction.
        myIndex = myTariff.getIndex();
        this.myPlaService = plaService;
        this.myUnitService = unitService;
        this.translatorFactory = translatorFactory;
        plaConfigurator = new Sc5StateOutputConfigurator(new Sc5PlaOutput(myTariff.getPlaOutput().getIntegerValue(), myConn, plaService, myTariff.getPlaOutput(), translatorFactory, myUnitService), supercal731DataConnection, plaService);
    }

    private void bindProperties() {
    }

    private void setInitialValues() {

        // Nothing happens until setTariffConfigUi has stored a panel.
        if (myUi != null) {
            QuantifiedNumberField energy = myUi.getEnergyTotalizer();
            QuantifiedNumberField volume = myUi.getVolumeTotalizer();
            Label energyLabel = myUi.getLbEnergyTotalizer();
            Label volumeLabel = myUi.getLbVolumeTotalizer();
            // setManaged(false) takes the fields out of layout so they leave no gap, while the two
            // labels are only made invisible and keep their space.
            energy.setVisible(false);
            energy.setManaged(false);
            volume.setVisible(false);
            volume.setManaged(false);
            energyLabel.setVisible(false);
            volumeLabel.setVisible(false);
            // A new PLA UI node is created on every call, so handing in a panel twice builds and
            // embeds a second node.
            Node plaUi = plaConfigurator.getNodeFactory().createUi(plaConfigurator);
            myUi.setPlaConfiguratorUI(plaUi);
            if (plaUi instanceof Sc5StateOutputCfgUI) {
                // The flag is first set from the current OR-matrix entries and then bound to them.
                // The binding depends only on the entry properties present at this moment, so
                // entries added later are not tracked. For example, entries [false, true] give
                // true, and turning the second entry off makes it false.
                Sc5StateOutputCfgUI sc5Ui = (Sc5StateOutputCfgUI) plaUi;
                ((Sc5StateOutputCfgUI) plaUi).getIsOutputInverted().setValue(sc5Ui.getOrMatrix().stream().anyMatch(matrixEntry -> matrixEntry.getValue()));
                ((Sc5StateOutputCfgUI) plaUi).getMainOrButton().setDisable(true);
                ((Sc5StateOutputCfgUI) plaUi).getIsOutputInverted().bind(Bindings.createBooleanBinding(() ->
                    sc5Ui.getOrMatrix().stream().anyMatch(matrixEntry -> matrixEntry.getValue())
                , sc5Ui.getOrMatrix().toArray(new Property[0])));
            }
        }
    }

    public String getOutput() {
        return myTariff.getOutput();
    }

    public String getName() {
        return "Pla Tariff";
    }

    public FxNodeFactory<Tariff> getNodeFactory() {
        // A new factory is returned on each call; it holds no state.
        return new Sc5PlaTariffNodeFactory();
    }

    @Override
    public String getConfigurationString() {
        return "Config for Pla tariff " + myIndex;
    }

    @Override
    public void setTariffConfigUi(TariffExtendedParameters tariffBasicParameters) {
        LOG.debug("setTariffConfigUi called");
        this.myUi = tariffBasicParameters;
        // myUi must be assigned before these calls, because setInitialValues does nothing while it
        // is null.
        bindProperties();
        setInitialValues();
    }
}
