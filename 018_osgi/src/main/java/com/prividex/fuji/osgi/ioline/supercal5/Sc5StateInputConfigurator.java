/*
 * Configurator for a state input of an I/O line. Its display name comes from the translator, and
 * it has no configuration string. Its locked flag follows the PLA service's mask of used state
 * inputs: the flag is set while this input's bit is set in the mask. Its node factory creates an
 * Sc5StateCfgUI, which registers back through setImpulseInputConfigUi.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5StateInputConfigurator implements Configurator<Sc5IoLine> {
    protected static final Logger LOG = LoggerFactory.getLogger(Sc5StateInputConfigurator.class);
    private Sc5IoLine myInput;
    private Supercal731DataConnection myConn;
    /**
     * Starts unlocked and changes only through the used inputs listener.
     */
    BooleanProperty myLockedProperty = new SimpleBooleanProperty(false);
    
    public ObservableValue<? extends Boolean> lockedProperty(){
        return myLockedProperty;
    }
    
    public boolean isLocked(){
        return myLockedProperty.getValue();
    }
    
    private static final String KEY_STATE = "key.state";

    @TranslationKey(value="This input is in use as PLA input and cannot be modified")
    private static final String KEY_PLA_INPUT = "key.inuseasplainput";

    private Sc5StateCfgUI myUi;

    private TranslatorFactoryService myTfs;

    private Translator myTranslator;

    private PlaServiceSc5 myPlaService;


    public Sc5StateInputConfigurator(Sc5IoLine input, Supercal731DataConnection conn, PlaServiceSc5 plaService, TranslatorFactoryService tf) {
        myInput = input;
        myConn = conn;
        myTfs = tf;
        // Needs a non-null translator service; getName reads KEY_STATE through this translator.
        myTranslator = myTfs.getTranslator(Sc5StateInputConfigurator.class);
        myPlaService = plaService;
        setInitialValues();

        bindProperties();
        
    }
 
    private void bindProperties() {
        // The lock state is taken from the current mask and then follows its changes.
        ChangeListener<Number> usedInputsListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("Index {}, New used inputs value is {}", myInput.getIndex(), newValue!=null?newValue.longValue():"null");
                // Locked while this input's bit is set in the used inputs mask
                if ((1<<(myInput.getIndex()-1) & newValue.longValue())>0){
                    myLockedProperty.set(true);
                } else {
                    myLockedProperty.set(false);
                }
            }
        };
        // The listener is registered before the current value is read, and it is then applied once
        // by hand, so the flag matches the mask from the start.
        myPlaService.getUsedStateInputs().addListener(usedInputsListener);
        Number currentUsedInputs = myPlaService.getUsedStateInputs().getValue();
        // A null mask leaves the flag at its initial false.
        if (currentUsedInputs != null) {
            usedInputsListener.changed(myPlaService.getUsedStateInputs(), null, currentUsedInputs);
        }
    }

    private void setInitialValues() {
    }

    @Override
    public String getName() {
        return myTranslator.getString(KEY_STATE);
    }

    @Override
    public String getConfigurationString() {
        return "N/A";
    }
    
    public FxNodeFactory<Sc5IoLine> getNodeFactory() {
        // Returns a new factory on each call.
        return new Sc5StateCfgNodeFactory();
    }

    /**
     * Called by the UI, from its constructor or its FXML initialize.
     */
    public void setImpulseInputConfigUi(Sc5StateCfgUI cfgUi) {
        myUi = cfgUi;
    }
}
