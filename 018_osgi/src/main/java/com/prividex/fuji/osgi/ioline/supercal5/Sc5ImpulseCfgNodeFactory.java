package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

import org.slf4j.Logger;

/**
 * Builds the impulse input editor and its header for one input, identified by index.
 */
public class Sc5ImpulseCfgNodeFactory implements FxNodeFactory<Sc5IoLine> {

    protected static final Logger LOG = org.slf4j.LoggerFactory
            .getLogger(Sc5ImpulseCfgNodeFactory.class);

    private final TranslatorFactoryService translatorFactory;
    private final FxUnitService unitService;
    private final int index;
    /**
     * Left null by the three-argument constructor. In that case createHeaderUi builds the header
     * without its wait dialog.
     */
    private StageService stageService;


    public Sc5ImpulseCfgNodeFactory(TranslatorFactoryService translatorFactory,
                                    FxUnitService unitService, int index) {
        this.translatorFactory = translatorFactory;
        this.unitService = unitService;
        this.index = index;
    }

    /*
    * The stage service is passed on to the header UI for its wait dialog.
    * */
    public Sc5ImpulseCfgNodeFactory(TranslatorFactoryService translatorFactory,
                                    FxUnitService unitService, int index , StageService stageService) {
        this(translatorFactory,unitService,index);
        this.stageService = stageService;
    }

    @Override
    public Node createUi(Configurator<Sc5IoLine> configurator) {
        return new Sc5ImpulseCfgUI(configurator, translatorFactory,
                                   unitService,index);
    }

    /**
     * Passes the stage service on when there is one, because the header needs it to build its wait
     * dialog.
     */
    public Node createHeaderUi(Configurator<Sc5IoLine> configurator) {

        LOG.debug("stage service: " + stageService);

        if (stageService == null)
            return new Sc5ImpulseCfgHeaderUI(configurator, translatorFactory, index);
        return new Sc5ImpulseCfgHeaderUI(configurator, translatorFactory,index,stageService);
    }
}
