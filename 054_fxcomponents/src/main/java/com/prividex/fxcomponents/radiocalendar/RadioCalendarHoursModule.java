/*
 * Builds a 24-checkbox hour picker from an FXML layout and ties the boxes to one integer value.
 * The constructors choose the translators and the mode, then load the FXML with this object as
 * controller, which runs initialize. initialize sets the translated labels, stores each box's hour
 * value as user data, collects the selected properties in hour order, and enables either all hours
 * or only the daytime span. The integer property and the ordered list then go to NumberBitmap, and
 * both are exposed through the RadioCalendarHours getters.
 */
package com.prividex.fxcomponents.radiocalendar;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.radiocalendar.RadioActivityCalTime;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;

@TranslationKey(RadioCalendarHoursModule.FxmlRelativeFileName)
public class RadioCalendarHoursModule extends GridPane implements RadioCalendarHours {

    /**
     * Resource path used as the translation key in the annotation and, with a leading slash, as
     * the classpath location passed to the FXML loader.
     */
    static final String FxmlRelativeFileName = "com/prividex/fxcomponents/radiocalendar/views/RadioCalendarHoursModule.fxml";
    static final String FxmlFileName = "/" + FxmlRelativeFileName;

    /**
     * One box per hour slot, injected from the FXML by fx:id: h00_01 covers hour 0 to 1 and h23_24
     * covers the last hour. Renaming a field means renaming its fx:id in the FXML too.
     */
    @FXML
    CheckBox h00_01;
    @FXML
    CheckBox h01_02;
    @FXML
    CheckBox h02_03;
    @FXML
    CheckBox h03_04;
    @FXML
    CheckBox h04_05;
    @FXML
    CheckBox h05_06;
    @FXML
    CheckBox h06_07;
    @FXML
    CheckBox h07_08;
    @FXML
    CheckBox h08_09;
    @FXML
    CheckBox h09_10;
    @FXML
    CheckBox h10_11;
    @FXML
    CheckBox h11_12;
    @FXML
    CheckBox h12_13;
    @FXML
    CheckBox h13_14;
    @FXML
    CheckBox h14_15;
    @FXML
    CheckBox h15_16;
    @FXML
    CheckBox h16_17;
    @FXML
    CheckBox h17_18;
    @FXML
    CheckBox h18_19;
    @FXML
    CheckBox h19_20;
    @FXML
    CheckBox h20_21;
    @FXML
    CheckBox h21_22;
    @FXML
    CheckBox h22_23;
    @FXML
    CheckBox h23_24;

    /**
     * Starts at 0 and is handed to NumberBitmap together with propList at the end of initialize;
     * getValueProperty returns this same instance.
     */
    private IntegerProperty hourProperty = new SimpleIntegerProperty(0);
    /**
     * Selected properties in hour order, from h00_01 at index 0 to h23_24 at index 23; null until
     * initialize has run.
     */
    private ArrayList<BooleanProperty> propList;

    /**
     * Chooses which hours are enabled: OMS enables all 24, and any other value, null included,
     * gets the daytime range from initHoursState.
     */
    public enum Mode {
        OMS,
        RADIO_PRIVIDEX
    }

	/**
	 * translator supplies the resource bundle for the FXML and enumTranslator the labels for the
	 * hour values; both stay null when no factory is found.
	 */
	private Translator translator;
	private Translator enumTranslator;
	/**
	 * RADIO_PRIVIDEX is the default, so the restricted hour range applies unless OMS is passed in.
	 */
	private Mode mode = Mode.RADIO_PRIVIDEX;

	public RadioCalendarHoursModule() {
        this(Mode.RADIO_PRIVIDEX);
    }

    public RadioCalendarHoursModule(Mode mode) {
        this(null, mode);
    }

    public RadioCalendarHoursModule(TranslatorFactoryService translatorFactory) {
        this(translatorFactory, Mode.RADIO_PRIVIDEX);
    }

	/**
	 * All constructors end here. Mode and translators must be set before loadFxml, because the
	 * load runs initialize, which reads both fields; setting them afterwards would leave the
	 * default mode and untranslated labels.
	 */
	public RadioCalendarHoursModule(TranslatorFactoryService translatorFactoryParam, Mode mode) {
		this.mode = mode;
        TranslatorFactoryService translatorFactory = translatorFactoryParam;
        // A null factory falls back to the one FxUtils finds for this node; if that is also null,
        // no translators are set.
        if (translatorFactory == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
		}
		if (translatorFactory != null) {
			this.translator = translatorFactory.getTranslator(RadioCalendarHoursModule.class);
			this.enumTranslator = translatorFactory.getTranslator(RadioActivityCalTime.class);
		}

		// With a translator, the FXML is loaded with its current bundle and this object passed in;
		// without one, the shorter overload is used.
		if (translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, RadioCalendarHoursModule.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, FxmlFileName, RadioCalendarHoursModule.class);
		}
	}

	/**
	 * Called by the FXML loader once the fields are injected. The hour texts are only set when
	 * an enum translator is available; otherwise the FXML texts are kept.
	 */
	@FXML
	public void initialize() {
		if (enumTranslator != null) {
		// Each box gets the label of the constant numbered one above its start hour: h00_01 takes
		// HOUR_1 and h23_24 takes HOUR_24.
		h00_01.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_1));
		h01_02.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_2));
		h02_03.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_3));
		h03_04.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_4));
		h04_05.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_5));
		h05_06.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_6));
		h06_07.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_7));
		h07_08.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_8));
		h08_09.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_9));
		h09_10.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_10));
		h10_11.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_11));
		h11_12.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_12));
		h12_13.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_13));
		h13_14.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_14));
		h14_15.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_15));
		h15_16.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_16));
		h16_17.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_17));
		h17_18.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_18));
		h18_19.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_19));
		h19_20.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_20));
		h20_21.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_21));
		h21_22.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_22));
		h22_23.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_23));
		h23_24.setText(enumTranslator.getString(RadioActivityCalTime.HOUR_24));
		}

		// User data holds each slot's integer value with the same one-ahead pairing as the labels,
		// and it is set whether or not labels were translated.
		h00_01.setUserData(RadioActivityCalTime.HOUR_1.getIntegerValue());
		h01_02.setUserData(RadioActivityCalTime.HOUR_2.getIntegerValue());
		h02_03.setUserData(RadioActivityCalTime.HOUR_3.getIntegerValue());
		h03_04.setUserData(RadioActivityCalTime.HOUR_4.getIntegerValue());
		h04_05.setUserData(RadioActivityCalTime.HOUR_5.getIntegerValue());
		h05_06.setUserData(RadioActivityCalTime.HOUR_6.getIntegerValue());
		h06_07.setUserData(RadioActivityCalTime.HOUR_7.getIntegerValue());
		h07_08.setUserData(RadioActivityCalTime.HOUR_8.getIntegerValue());
		h08_09.setUserData(RadioActivityCalTime.HOUR_9.getIntegerValue());
		h09_10.setUserData(RadioActivityCalTime.HOUR_10.getIntegerValue());
		h10_11.setUserData(RadioActivityCalTime.HOUR_11.getIntegerValue());
		h11_12.setUserData(RadioActivityCalTime.HOUR_12.getIntegerValue());
		h12_13.setUserData(RadioActivityCalTime.HOUR_13.getIntegerValue());
		h13_14.setUserData(RadioActivityCalTime.HOUR_14.getIntegerValue());
		h14_15.setUserData(RadioActivityCalTime.HOUR_15.getIntegerValue());
		h15_16.setUserData(RadioActivityCalTime.HOUR_16.getIntegerValue());
		h16_17.setUserData(RadioActivityCalTime.HOUR_17.getIntegerValue());
		h17_18.setUserData(RadioActivityCalTime.HOUR_18.getIntegerValue());
		h18_19.setUserData(RadioActivityCalTime.HOUR_19.getIntegerValue());
		h19_20.setUserData(RadioActivityCalTime.HOUR_20.getIntegerValue());
		h20_21.setUserData(RadioActivityCalTime.HOUR_21.getIntegerValue());
		h21_22.setUserData(RadioActivityCalTime.HOUR_22.getIntegerValue());
		h22_23.setUserData(RadioActivityCalTime.HOUR_23.getIntegerValue());
		h23_24.setUserData(RadioActivityCalTime.HOUR_24.getIntegerValue());

        // Insertion order is the position each hour takes in the list given to NumberBitmap and
        // returned by getHoursCheckboxPropertyList, so the adds must stay in hour order.
        propList = new ArrayList<BooleanProperty>();

        propList.add(h00_01.selectedProperty());
        propList.add(h01_02.selectedProperty());
        propList.add(h02_03.selectedProperty());
        propList.add(h03_04.selectedProperty());
        propList.add(h04_05.selectedProperty());
        propList.add(h05_06.selectedProperty());
        propList.add(h06_07.selectedProperty());
        propList.add(h07_08.selectedProperty());
        propList.add(h08_09.selectedProperty());
        propList.add(h09_10.selectedProperty());

        propList.add(h10_11.selectedProperty());
        propList.add(h11_12.selectedProperty());
        propList.add(h12_13.selectedProperty());
        propList.add(h13_14.selectedProperty());
        propList.add(h14_15.selectedProperty());
        propList.add(h15_16.selectedProperty());
        propList.add(h16_17.selectedProperty());
        propList.add(h17_18.selectedProperty());
        propList.add(h18_19.selectedProperty());
        propList.add(h19_20.selectedProperty());

        propList.add(h20_21.selectedProperty());
        propList.add(h21_22.selectedProperty());
        propList.add(h22_23.selectedProperty());
        propList.add(h23_24.selectedProperty());

        // Runs after propList is built and before NumberBitmap is created; mode was already
        // assigned in the constructor, before loading.
        if(Mode.OMS.equals(mode))
            initOmsHoursState();
        else
            initHoursState();

        // The NumberBitmap instance is not stored. It receives the 24 properties with no leading
        // placeholder, unlike the months module, which shifts its list by one.
        new NumberBitmap(hourProperty, propList);
    }

    /**
     * Disables h00_01 to h05_06 and h18_19 to h23_24, leaving the twelve boxes h06_07 to h17_18
     * (indices 6 to 17) enabled. In JavaFX, disabling only blocks user clicks and does not change
     * a box's selected state.
     */
    protected void initHoursState()
    {
        // Only the hours from 06 to 18 are selectable
        h00_01.setDisable(true);
        h01_02.setDisable(true);
        h02_03.setDisable(true);
        h03_04.setDisable(true);
        h04_05.setDisable(true);
        h05_06.setDisable(true);
        h06_07.setDisable(false);
        h07_08.setDisable(false);
        h08_09.setDisable(false);
        h09_10.setDisable(false);
        h10_11.setDisable(false);

        h11_12.setDisable(false);
        h12_13.setDisable(false);
        h13_14.setDisable(false);
        h14_15.setDisable(false);
        h15_16.setDisable(false);
        h16_17.setDisable(false);
        h17_18.setDisable(false);
        h18_19.setDisable(true);
        h19_20.setDisable(true);
        h20_21.setDisable(true);

        h21_22.setDisable(true);
        h22_23.setDisable(true);
        h23_24.setDisable(true);
    }

    /**
     * Enables every box, so calling it after initHoursState undoes the daytime restriction.
     */
    protected void initOmsHoursState()
    {
        // All hours are selectable
        h00_01.setDisable(false);
        h01_02.setDisable(false);
        h02_03.setDisable(false);
        h03_04.setDisable(false);
        h04_05.setDisable(false);
        h05_06.setDisable(false);
        h06_07.setDisable(false);
        h07_08.setDisable(false);
        h08_09.setDisable(false);
        h09_10.setDisable(false);
        h10_11.setDisable(false);

        h11_12.setDisable(false);
        h12_13.setDisable(false);
        h13_14.setDisable(false);
        h14_15.setDisable(false);
        h15_16.setDisable(false);
        h16_17.setDisable(false);
        h17_18.setDisable(false);
        h18_19.setDisable(false);
        h19_20.setDisable(false);
        h20_21.setDisable(false);

        h21_22.setDisable(false);
        h22_23.setDisable(false);
        h23_24.setDisable(false);
    }

    @Override
    public IntegerProperty getValueProperty() {
        return hourProperty;
    }

    @Override
    public List<BooleanProperty> getHoursCheckboxPropertyList() {
        return propList;
    }
   
}
