package com.prividex.fuji.osgi.ui.readout;

import com.prividex.fxcomponents.dialogs.SonDialogConfirm;
import com.prividex.fxcomponents.dialogs.SonDialogWarn;
import com.prividex.fxcomponents.dialogs.SonTDialogResult;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;

/**
 * 
 * Component encapsulates the UI logic to the run new read out.
 */
@TranslationKey("com/prividex/fuji/osgi/ui/readout/views/ReadoutAutomatic.fxml")
public class ReadoutAutomatic  extends AnchorPane {

	/**
	 * Must be set before the choice box changes or any button is pressed; every handler calls it.
	 */
	private ReadoutScreen rootScreen;
    
	@FXML
	Spinner<Integer> numberOfReads;
	@FXML
	Spinner<Integer> interval;
    @FXML
    Button startButton;
    @FXML
    Button stopButton;
    @FXML
    Button exportCsvButton;
    @FXML
    ChoiceBox<String> readOutChoiceBox;
    @FXML
    Button readNowButton;
    @FXML
    TextField countErrorsTextField;
	@FXML
	TextField timerTextField;
    @FXML
    Button clearAllDataButton;
    
    @TranslationKey("You have data read for type %s. \nAll the read data will be lost if you proceed\n\nDo you want to proceed anyway?")
	private static final String KEY_CONFIRM_CHANGE = "key.confirm_change";
    /**
     * Shown in the counters field as "reads / errors", for example "5 / 1".
     */
    private int readsCounter = 0;
    private int errorsCounter = 0;
    
    /**
     * Cleared while a refused choice is being restored, so that restoring it does not ask again.
     */
    boolean shouldCallBack = true;
  
	public ReadoutAutomatic(TranslatorFactoryService tfs) {
		Translator translator = tfs.getTranslator(ReadoutAutomatic.class);
		FxUtils.loadFxml(this, translator.getCurrentBundle());
		// Both spinners accept 1 to 99 and start at 1.
		SpinnerValueFactory<Integer> valueFactory
		= new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 99, 1);
		numberOfReads.setValueFactory(valueFactory);
		valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 99, 1);
		interval.setValueFactory(valueFactory);
		/* asks before switching the readout type while read data is shown; reverts the choice on refusal */
		readOutChoiceBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			// Asks only when the table has columns, meaning read data is shown. Assumes oldValue
			// is not null, so the first selection must come before any columns exist.
			if (rootScreen.getReadoutTableView().getColumns().size() > 0 && shouldCallBack) {
				String message = String.format("You have data read for type %s.\nAll the read data will be lost if you proceed\n\nDo you want to proceed anyway?", oldValue.toString());
				SonDialogConfirm dialog = new SonDialogConfirm(
						new Image(SonDialogWarn.class.getResourceAsStream("/icons/warning_32x32.png")), 
						message, 
						this, 
						rootScreen.getTranslator().getCurrentBundle()
						);
				SonTDialogResult res = dialog.showAndWait();
				if (SonTDialogResult.YES.equals(res)) {
					rootScreen.clearAllReadoutData();
				} else {
					shouldCallBack = false;
					// Selecting the old value again fires this listener once more, and the cleared
					// flag stops it from asking a second time.
					readOutChoiceBox.getSelectionModel().select(oldValue);
					shouldCallBack = true;
				}
			}
		});
	}

	@FXML
	public void readNowPressed(final ActionEvent event) {
		rootScreen.readNow();
	}

	@FXML
	public void startPressed(final ActionEvent event) {
		// The interval is passed first, then the number of reads.
		rootScreen.startAutoamticReading(interval.getValue(),
				numberOfReads.getValue());
	}

	@FXML
	void stopPressed(final ActionEvent event) {
		rootScreen.stopAutomaticReading();
	}

	@FXML
	public void clearAllPressed(final ActionEvent event) {
		rootScreen.clearAllReadoutData();
	}

	public int getNumberOfReads() {
		return numberOfReads.getValue();
	}

	public int getInterval() {
		return interval.getValue();
	}

	/**
	 * @return number of reads node
	 */
	public Spinner<Integer> getNumberOfReadsNode() {
		return numberOfReads;
	}

	/**
	 * @return interval node
	 */
	public Spinner<Integer> getIntervaNodel() {
		return interval;
	}

	/**
	 * @return the rootScreen
	 */
	public ReadoutScreen getRootScreen() {
		return rootScreen;
	}

	/**
	 * @param rootScreen the rootScreen to set
	 */
	public void setRootScreen( ReadoutScreen rootScreen ) {
		this.rootScreen = rootScreen;
	}
	
  
	/**
	 * @return the readsCounter
	 */
	public int getReadsCounter() {
		return readsCounter;
	}

	/**
	 * @return the errorsCounter
	 */
	public int getErrorsCounter() {
		return errorsCounter;
	}

	/** sets the reads counter and refreshes the displayed counters
	 * @param readsCounter the readsCounter to set
	 */
	public void setReadsCounter( int readsCounter ) {
		this.readsCounter = readsCounter;
		countErrorsTextField.setText(getReadsAndErrorsText());
	}

	/** sets the errors counter and refreshes the displayed counters
	 * @param errorsCounter the errorsCounter to set
	 */
	public void setErrorsCounter( int errorsCounter ) {
		this.errorsCounter = errorsCounter;
		countErrorsTextField.setText(getReadsAndErrorsText());
	}
	
	/** 
	 * @return ui object timer for automatic reads
	 */
	public TextField getTimerTextField() {
		return timerTextField;
	}

	/**
	 * @return formated string to display reads and error counters
	 */
	private String getReadsAndErrorsText() {
		return getReadsCounter() + " / " + getErrorsCounter();
	}

	/**
	 * @return export CSV button
	 */
	public Button getExportCsvButton() {
		return exportCsvButton;
	}

	/**
	 * @return read now button
	 */
	public Button getReadNowButton() {
		return readNowButton;
	}

	/**
	 * @return start button
	 */
	public Button getStartButton() {
		return startButton;
	}
	
	
	/** Choice box that determines the readout type.
	 * @return choice box
	 */
	public ChoiceBox<String> getReadOutChoiceBox() {
		return readOutChoiceBox;
	}
}
