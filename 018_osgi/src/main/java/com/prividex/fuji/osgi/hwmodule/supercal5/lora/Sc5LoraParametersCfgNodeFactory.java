/*
 * Creates the LoRa parameter configuration node for an Sc5HwModule: each createUi call builds a
 * fresh Sc5LoraParametersCfgUI from the given Configurator and the TranslatorFactoryService
 * supplied at construction.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5LoraParametersCfgNodeFactory implements FxNodeFactory<Sc5HwModule> {
    private TranslatorFactoryService translatorFactory;

    public Sc5LoraParametersCfgNodeFactory(TranslatorFactoryService translatorFactory) {
        this.translatorFactory = translatorFactory;
    }

    @Override
    public Node createUi(Configurator<Sc5HwModule> configurator) {

        return new Sc5LoraParametersCfgUI(configurator, translatorFactory);
    }
}
