package com.prividex.fuji.osgi.ui.display;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.HBox;

/**
 * Cell showing a display position with its duration
 */
@TranslationKey(LCDDisplayCustomCell.FxmlRelativeFileName)
public class LCDDisplayCustomCell extends HBox {

    /**
     * Position number in the list
     */
    @FXML
    public Label idLabel;

    /**
     * Display position
     */
    @FXML
    public Label positionLabel;

    /**
     * Duration in seconds
     */
    @FXML
    public Spinner<Integer> timeSpinner;

    /**
     * FXML file related to this pane relative to the classpath root
     */
    static final String FxmlRelativeFileName = "com/prividex/fuji/osgi/ui/display/views/LCDDisplayCustomCell.fxml";

    /**
     * FXML file related to this pane
     */
    static final String FxmlFileName = "/".concat(FxmlRelativeFileName);

    /**
     * Stays null when no translator service is found, in which case the FXML is loaded without a
     * resource bundle.
     */
    private Translator translator;

    /**
     * Creates an initializes an instance by loading from an FXML file
     *
     * @see FxUtils#loadFxml(Object, String, Class)
     */
    @SuppressWarnings("unchecked")
    public LCDDisplayCustomCell(){

        // The translator service is looked up from this node, which may yield null.
        TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);

        if (translatorFactory != null)
            translator = translatorFactory.getTranslator(LCDDisplayCustomCell.class);

        if (translator != null)
            FxUtils.loadFxml(this, FxmlFileName, LCDDisplayCustomCell.class, this,
                    translator.getCurrentBundle());
        else {
            FxUtils.loadFxml(this, FxmlFileName, LCDDisplayCustomCell.class);
        }

    }

    /**
     * Constructor wth an external translatorFacotry service
     * @param translatorFactory
     */
    public LCDDisplayCustomCell(TranslatorFactoryService translatorFactory){

        // A null factory is accepted and falls back to loading the FXML without a bundle.
        if(translatorFactory!=null)
            translator = translatorFactory.getTranslator(LCDDisplayCustomCell.class);

        if (translator != null)
            FxUtils.loadFxml(this, FxmlFileName, LCDDisplayCustomCell.class, this,
                    translator.getCurrentBundle());
        else {
            FxUtils.loadFxml(this, FxmlFileName, LCDDisplayCustomCell.class);
        }

    }


    /**
     * Called by the FXML loader after the fields are injected; the spinner accepts 1 to 60
     * seconds, starting at 1.
     */
    @FXML
    public void initialize(){
        timeSpinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 60, 1));
    }

    public void setPositionText(String value){
        positionLabel.setText(value);
    }

    /**
     * Shows the 1-based position number, for example index 2 shows "3".
     */
    public void setIdLabel(int value){

        idLabel.setText(""+value);
    }

    /**
     * Values outside 1..60 are clamped by the integer value factory.
     */
    public void setTimerValue(int value){
        timeSpinner.getValueFactory().setValue(value);
    }
}
