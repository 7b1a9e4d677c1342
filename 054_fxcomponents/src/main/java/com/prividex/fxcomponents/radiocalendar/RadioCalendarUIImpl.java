/*
 * Assembles the hours, days and months pickers into one grid column and passes them to a
 * controller. The constructors either build the three modules with a shared translator factory and
 * hours mode, or take ready-made ones. Both paths end in LoadRadioCalendarUIImpl, which loads the
 * FXML and places each non-null module under its caption. setController then hands the stored
 * modules to a RadioCalendarUIController, so it must run after loading.
 */
package com.prividex.fxcomponents.radiocalendar;

import com.prividex.fxcomponents.lora.LoraParametersUIImpl;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

@TranslationKey(RadioCalendarUIImpl.FxmlRelativeFileName)
public class RadioCalendarUIImpl<V extends RadioCalendarUIController> extends HBox {

    static final String FxmlRelativeFileName = "com/prividex/fxcomponents/radiocalendar/views/RadioCalendarUIImpl.fxml";
    static final String FxmlFileName = "/" + FxmlRelativeFileName;

    @FXML
    GridPane radioCalendarContentGp;
    /** Captions put above their blocks. */
    @FXML
    Label hoursCaption, daysCaption, monthsCaption;
	private Translator translator;

    /**
     * Set by LoadRadioCalendarUIImpl; these are what setController passes on, and any of them may
     * be null if supplied that way.
     */
    private RadioCalendarHours radioCalendarHours;
    private RadioCalendarDays radioCalendarDays;
    private RadioCalendarMonths radioCalendarMonths;

    //Prividex Default Hours Mode
    public RadioCalendarUIImpl() {
        this(RadioCalendarHoursModule.Mode.RADIO_PRIVIDEX);
    }

    public RadioCalendarUIImpl(RadioCalendarHoursModule.Mode mode) {
        this(null, mode);
    }

    public RadioCalendarUIImpl(TranslatorFactoryService translatorFactory){
        this(translatorFactory, RadioCalendarHoursModule.Mode.RADIO_PRIVIDEX);
    }

	/**
	 * The resolved factory, possibly still null, is shared by all three modules, so the months
	 * module also gets the looked-up one; the load method then stores the modules again.
	 */
	public RadioCalendarUIImpl(TranslatorFactoryService translatorFactoryParam, RadioCalendarHoursModule.Mode mode) {
        TranslatorFactoryService translatorFactory = translatorFactoryParam;
        if (translatorFactory == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
		}

		radioCalendarDays = new RadioCalendarDaysModule(translatorFactory);
        radioCalendarHours = new RadioCalendarHoursModule(translatorFactory, mode);
        radioCalendarMonths = new RadioCalendarMonthsModule(translatorFactory);

        LoadRadioCalendarUIImpl(translatorFactory, radioCalendarHours, radioCalendarDays, radioCalendarMonths);
    }            
    
    /**
     * Uses the supplied modules as they are; a null module is left out of the grid together with
     * its caption.
     */
    public RadioCalendarUIImpl(TranslatorFactoryService translatorFactory, RadioCalendarHours radioCalendarHours, RadioCalendarDays radioCalendarDays, RadioCalendarMonths radioCalendarMonths) {
        LoadRadioCalendarUIImpl(translatorFactory, radioCalendarHours, radioCalendarDays, radioCalendarMonths);
    }
    
    /**
     * Translations and resources are looked up under LoraParametersUIImpl, not this class. The
     * grid is cleared first, so calling this again replaces the modules instead of adding more.
     * Each block follows its caption: hours, days, months.
     */
    public void LoadRadioCalendarUIImpl(TranslatorFactoryService translatorFactory, RadioCalendarHours radioCalendarHours, RadioCalendarDays radioCalendarDays, RadioCalendarMonths radioCalendarMonths) {
        if(translatorFactory != null) {
            this.translator = translatorFactory.getTranslator(LoraParametersUIImpl.class);
        }

        if (translator != null) {
            FxUtils.loadFxml(this, FxmlFileName, LoraParametersUIImpl.class, this, translator.getCurrentBundle());
        } else {
            FxUtils.loadFxml(this, FxmlFileName, LoraParametersUIImpl.class);
        }
        
        this.radioCalendarDays = radioCalendarDays;
        this.radioCalendarHours = radioCalendarHours;
        this.radioCalendarMonths = radioCalendarMonths;
        
        // Clearing also removes the FXML captions, so a caption only reappears when its module is
        // added back with it.
        this.radioCalendarContentGp.getChildren().clear();
        if(radioCalendarHours != null)
            radioCalendarContentGp.addColumn(0, hoursCaption, (Node)radioCalendarHours);
        if(radioCalendarDays != null)
            radioCalendarContentGp.addColumn(0, daysCaption, (Node)radioCalendarDays);
        if (radioCalendarMonths != null)
            radioCalendarContentGp.addColumn(0, monthsCaption, (Node)radioCalendarMonths);        
    }
    
    /**
     * Always builds the default RADIO_PRIVIDEX modules before handing them to the controller.
     */
    public RadioCalendarUIImpl(V controller) {
        this();
        setController(controller);
    }

    /**
     * Relies on the modules stored by the load method, so it works after any constructor. It
     * passes days, then hours, then months, and passes null modules on unchanged.
     */
    public void setController(V controller) {
        controller.setRadioCalendarDays(radioCalendarDays);
        controller.setRadioCalendarHours(radioCalendarHours);
        controller.setRadioCalendarMonths(radioCalendarMonths);
    }
}
