package com.prividex.fuji.osgi.datalog.api;

import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.fuji.osgi.datalog.entities.DatalogConfiguratorUI;
import com.prividex.fuji.osgi.datalog.entities.EventsConfigurator;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

import javafx.fxml.FXML;
import javafx.scene.layout.GridPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EventsCfgPane controller
 * 
 * Loaded into the DatalogConfigurator
 * 
 *
 */
@TranslationKey("com/prividex/fuji/osgi/datalog/api/views/EventsCfgPane.fxml")
public class EventsCfgPane<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> extends
        GridPane implements DatalogConfiguratorUI<T> {

    protected static final Logger LOG = LoggerFactory.getLogger(EventsCfgPane.class);

    private DatalogCalculatorGrid<T> parent;
    private EventsConfigurator<T> configurator;
    
    
    TranslatorFactoryService translatorFactory;;

    /**
     * Construct the view, load events config view onto it and it'
     * components + add bundle translations 
     * 
     * @param c configurator
     * @param parent calculator controler to attch ourselves to
     */
    public EventsCfgPane(Configurator<? extends Datalog<T>> c, DatalogCalculatorGrid<T> parent) {
        // The parent must be set before the FXML load, because loading calls initialize(), which
        // hands this pane and the parent to the configurator.
        this.parent = parent;
        // Runs before the FXML load so that initialize() sees a configurator; a wrong type fails
        // here, before any view is built.
        setConfigurator(c);
        
        translatorFactory = FxUtils.getTranslatorService(this);
        
        Translator t = translatorFactory.getTranslator(EventsCfgPane.class);
        // This pane is both root and controller of its FXML, so the @FXML initialize() runs inside
        // this call.
        FxUtils.loadFxml(this, EventsCfgPane.class, this, t.getCurrentBundle());
    }

    /**
     * Initialize the view, attache it's elements to calculator grid
     * controler
     * 
     */
    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);
        
        if (configurator != null) {
            configurator.setEventsConfigUi(this, parent);
            
        }
    }

    // Assign the events configurator, rejecting any other kind
    public void setConfigurator(Configurator<? extends Datalog<T>> c) {
        // A null argument fails this test too, and the else branch then throws a
        // NullPointerException from c.getClass().
        if(c instanceof EventsConfigurator) {
            configurator = (EventsConfigurator<T>) c;
        } else {
              throw new RuntimeException("Argument is not EvetsConfogurator but " + 
                      c.getClass());
        }
    }
    

    /**
     * (Re)set elements to their initial state
     * 
     * @param myDatalog
     */
    @Override
    public void setUiElementsData(Datalog<T> myDatalog) {
        // Order matters: shared fields and checkboxes are set first, then the pane-specific ones,
        // and memory is recomputed last from the finished state.
        parent.setUiElementsData(myDatalog);
        parent.setUiCheckboxes(myDatalog.getType(), myDatalog.toBitmaskSelectedValues());
        setSpecifficUiElements();
        parent.onMemoryChanged();
    }

    /**
     * The events pane has no controls of its own, so there is nothing to set here.
     */
    @Override
    public void setSpecifficUiElements() {
    }


}
