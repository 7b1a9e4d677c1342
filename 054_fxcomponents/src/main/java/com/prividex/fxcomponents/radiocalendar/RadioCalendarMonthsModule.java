/*
 * Builds a twelve-checkbox month picker from FXML and links it to one integer month value. A
 * constructor resolves the translators and loads the FXML with this object as controller, which
 * runs initialize. There each box gets its translated label when one is available, its month value
 * as user data, and its selected property in a list. A copy of that list with a null first slot
 * goes to NumberBitmap with monthProperty, while the unshifted list and the property are exposed
 * through the RadioCalendarMonths getters.
 */
package com.prividex.fxcomponents.radiocalendar;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.radiocalendar.RadioActivityCalMonth;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;

@TranslationKey(RadioCalendarMonthsModule.FxmlRelativeFileName)
public class RadioCalendarMonthsModule extends GridPane implements RadioCalendarMonths {

    static final String FxmlRelativeFileName = "com/prividex/fxcomponents/radiocalendar/views/RadioCalendarMonthsModule.fxml";
    static final String FxmlFileName = "/" + FxmlRelativeFileName;

	private Translator translator ;
	private Translator enumTranslator;

	/**
	 * Month boxes injected by fx:id, so the field names must match the FXML.
	 */
	@FXML
    CheckBox january;
    @FXML
    CheckBox february;
    @FXML
    CheckBox march;
    @FXML
    CheckBox april;
    @FXML
    CheckBox may;
    @FXML
    CheckBox june;
    @FXML
    CheckBox july;
    @FXML
    CheckBox august;
    @FXML
    CheckBox september;
    @FXML
    CheckBox october;
    @FXML
    CheckBox november;
    @FXML
    CheckBox december;

    /**
     * Holds the month bitmap; 0 means no month is selected.
     */
    private IntegerProperty monthProperty = new SimpleIntegerProperty(0);
    /**
     * Selected properties from January at index 0 to December at index 11; null until initialize
     * runs.
     */
    private ArrayList<BooleanProperty> propList;

    /**
     * Looks up the translator service through FxUtils for this node; with none, both translators
     * stay null and the FXML is loaded without a bundle.
     */
    public RadioCalendarMonthsModule() {
    	TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
		if (translatorFactory != null) {
			this.translator = translatorFactory.getTranslator(RadioCalendarMonthsModule.class);
			this.enumTranslator = translatorFactory.getTranslator(RadioActivityCalMonth.class);
		}
		if (translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, RadioCalendarMonthsModule.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, FxmlFileName, RadioCalendarMonthsModule.class);
		}
    }

	/**
	 * Unlike the hours module, a null factory is not replaced by a lookup here, so no translators
	 * are set and initialize leaves the month labels from the FXML.
	 */
	public RadioCalendarMonthsModule(TranslatorFactoryService translatorFactory) {
    	if (translatorFactory != null) {
			this.translator = translatorFactory.getTranslator(RadioCalendarMonthsModule.class);
			this.enumTranslator = translatorFactory.getTranslator(RadioActivityCalMonth.class);
		}
		// Translators must be set before this load, since the load triggers initialize, which
		// reads enumTranslator.
		if (translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, RadioCalendarMonthsModule.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, FxmlFileName, RadioCalendarMonthsModule.class);
		}
	}

	@FXML
    public void initialize() {
        // Labels are only replaced when an enum translator exists; otherwise the texts written in
        // the FXML are shown.
        if (enumTranslator != null) {
        january.setText(enumTranslator.getString(RadioActivityCalMonth.JANUARY));
        february.setText(enumTranslator.getString(RadioActivityCalMonth.FEBRUARY));
        march.setText(enumTranslator.getString(RadioActivityCalMonth.MARCH));
        april.setText(enumTranslator.getString(RadioActivityCalMonth.APRIL));
        may.setText(enumTranslator.getString(RadioActivityCalMonth.MAY));
        june.setText(enumTranslator.getString(RadioActivityCalMonth.JUNE));
        july.setText(enumTranslator.getString(RadioActivityCalMonth.JULY));
        august.setText(enumTranslator.getString(RadioActivityCalMonth.AUGUST));
        september.setText(enumTranslator.getString(RadioActivityCalMonth.SEPTEMBER));
        october.setText(enumTranslator.getString(RadioActivityCalMonth.OCTOBER));
        november.setText(enumTranslator.getString(RadioActivityCalMonth.NOVEMBER));
        december.setText(enumTranslator.getString(RadioActivityCalMonth.DECEMBER));
        }
        
        
        // Each box carries its month's integer value as user data, set whether or not labels were
        // translated.
        january.setUserData(RadioActivityCalMonth.JANUARY.getIntegerValue());
        february.setUserData(RadioActivityCalMonth.FEBRUARY.getIntegerValue());
        march.setUserData(RadioActivityCalMonth.MARCH.getIntegerValue());
        april.setUserData(RadioActivityCalMonth.APRIL.getIntegerValue());
        may.setUserData(RadioActivityCalMonth.MAY.getIntegerValue());
        june.setUserData(RadioActivityCalMonth.JUNE.getIntegerValue());
        july.setUserData(RadioActivityCalMonth.JULY.getIntegerValue());
        august.setUserData(RadioActivityCalMonth.AUGUST.getIntegerValue());
        september.setUserData(RadioActivityCalMonth.SEPTEMBER.getIntegerValue());
        october.setUserData(RadioActivityCalMonth.OCTOBER.getIntegerValue());
        november.setUserData(RadioActivityCalMonth.NOVEMBER.getIntegerValue());
        december.setUserData(RadioActivityCalMonth.DECEMBER.getIntegerValue());

        // Adds must stay in calendar order, since list position is what identifies each month to
        // callers of getMonthsCheckboxPropertyList.
        propList = new ArrayList<>();

        propList.add(january.selectedProperty());
        propList.add(february.selectedProperty());
        propList.add(march.selectedProperty());
        propList.add(april.selectedProperty());
        propList.add(may.selectedProperty());
        propList.add(june.selectedProperty());
        propList.add(july.selectedProperty());
        propList.add(august.selectedProperty());
        propList.add(september.selectedProperty());
        propList.add(october.selectedProperty());
        propList.add(november.selectedProperty());
        propList.add(december.selectedProperty());

        // A separate list keeps propList with January at index 0, while the list for NumberBitmap
        // puts January at 1 and December at 12, with index 0 null. The NumberBitmap instance is
        // not kept.
        List<BooleanProperty> bmPropList = new ArrayList<>();
        bmPropList.add(null); //Placeholder for a missing 0-Month
        bmPropList.addAll(propList);
        new NumberBitmap(monthProperty, bmPropList);
    }

    @Override
    public IntegerProperty getMonthProperty() {
        return monthProperty;
    }


    @Override
    public List<BooleanProperty> getMonthsCheckboxPropertyList() {
        return propList;
    }

}
