/*
 * Creates a new Sc5ImpulseOutCfgUI for each configurator it is given, each time passing the
 * translator factory that was set when the factory was built.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5ImpulseOutCfgNodeFactory implements FxNodeFactory<Sc5IoLine> {

    private TranslatorFactoryService translatorFactory;


    public Sc5ImpulseOutCfgNodeFactory(TranslatorFactoryService translatorFactory) {
        this.translatorFactory = translatorFactory;
    }


    @Override
    public Node createUi(Configurator<Sc5IoLine> configurator) {
        // Nothing is cached, so each call returns a separate node.
        return new Sc5ImpulseOutCfgUI(configurator,translatorFactory);
    }
}
