/*
 * Builds a JavaFX panel where the user picks which recorded values one datalog stores and how many
 * records it keeps, and draws a bar showing how device memory is split among datalogs. The
 * constructor loads the FXML. setUiElementsData then binds a datalog and its Memory,
 * setUiCheckboxes builds one checkbox row per series, and onMemoryChanged redraws the bar and
 * re-applies the checkbox and spinner limits. Checkbox and spinner edits go out through
 * GenericCfgViewInteractors. The limit methods read the shared datalog, datalogMemory and
 * disabledDataMap fields, and limitCheckboxes and limitSpinnerValues return early until
 * setUiElementsData has run.
 */
package com.prividex.fuji.osgi.datalog.api;

import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.fuji.osgi.datalog.entities.History;
import com.prividex.fuji.osgi.datalog.entities.Memory;
import com.prividex.fuji.osgi.datalog.entities.Peak;
import com.prividex.fuji.osgi.datalog.useCases.GenericCfgViewInteractors;
import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.supercal5.Supercal5DataLog;
import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;

import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.SVGPath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VBox containing a grid of checkboxes for each style of datalog. Also, there's the memory bar.
 * 
 */
@TranslationKey("com/prividex/fuji/osgi/datalog/api/views/DatalogCalculatorGrid.fxml")
public class DatalogCalculatorGrid <T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> extends VBox{

    /**
     * Used only by the sizing listeners to log viewport heights and tile columns and rows.
     */
    private static final Logger logs = LoggerFactory.getLogger(DatalogCalculatorGrid.class);
    /**
     * Serves this class's own translator and, in getUiString, a separate translator for each
     * translatable record class.
     */
    private TranslatorFactoryService translatorFactoryService;

    @TranslationKey("Configuration for")
    private static final String KEY_CONFIGURATION_FOR ="key.configuration_for";

    @TranslationKey("Free Memory")
    private static final String FREE_MEMORY = "key.free_memory" ;

    @TranslationKey("This value is not vissible on the device. The data for this will not be send in the future")
    private static final String NOT_VISSIBLE = "key.not_vissible_value" ;
    
    /**
     * Tooltip text installed on the lock icon in the constructor.
     */
    @TranslationKey("This configuration is used by Prividex Radio and it is limited. Number of records is fixed to 15 and only 2 recorded values can be selected")
    private static final String DTALOG_LOCKED = "key.datalog_locked" ;
    
    /**
     * Applied only while isStxRadioUIRestricted is true: limitSpinnerValues caps the record count
     * at this value.
     */
    private static final int STX_RADIO_MAX_SPINNER_VAL = 15;    
    /**
     * While restricted, updateStxRadioCheckboxes disables every unchecked box once this many are
     * checked.
     */
    private static final int STX_RADIO_MAX_SELECTED_VALUES = 2;    
    
    /**
     * Path data drawn by lockedSVG, which the constructor fills grey.
     */
    private final String LOCK_SVG = "M12,17A2,2 0 0,0 14,15C14,13.89 13.1,13 12,13A2,2 0 0,0 10,15A2,2 0 0,0 12,17M18,8A2,2 0 0,1 20,10V20A2,2 0 0,1 18,22H6A2,2 0 0,1 4,20V10C4,8.89 4.9,8 6,8H7V6A5,5 0 0,1 12,1A5,5 0 0,1 17,6V8H18M12,3A3,3 0 0,0 9,6V8H15V6A3,3 0 0,0 12,3Z";

	@FXML 
	private AnchorPane specificCfgAnchorPane;
    @FXML
    private ScrollPane srWarnings;
	@FXML
	private TilePane recordedValuesTilePane;	    
    @FXML    
    private GroupBox configurationForGroupBox;
	@FXML
	private Spinner<Integer> numberOfRecordsSpinner;
	@FXML
	private AnchorPane memoryPane;
	@FXML
	private GroupBox memoryGroup;
    @FXML
    private HBox configDetails;
    @FXML
    private Button btnReset;	 
    @FXML
    private SVGPath lockedSVG;    
	
	private Translator translator;
	private GenericCfgViewInteractors cfgViewInteractors;

	/**
	 * Taken from the bound datalog in setUiElementsData and read for total and free bytes by the
	 * memory bar and both limit methods.
	 */
	private Memory<T> datalogMemory;
	private Datalog<T> datalog;
	/**
	 * Kept so setUiElementsData can detach it before binding another datalog; otherwise each
	 * rebinding would add one more listener, and each spinner change would reach the interactors
	 * once per listener.
	 */
	private ChangeListener<Integer> numRecListener = null;
	/**
	 * Maps a recorded value to whether the device hides it. It is set only for History datalogs,
	 * so for other types it stays null and the icon and reset logic skips every row.
	 */
	private Map<BitMaskEnum, Boolean> disabledDataMap;
	
	/**
	 * Starts at 100 within 0 to 999. limitSpinnerValues later lowers its max through a cast to
	 * IntegerSpinnerValueFactory, so a replacement factory must be of that type.
	 */
	private SpinnerValueFactory<Integer> defaultSpinnerValuefFactory = 
			new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 999, 100);
	
	private boolean isStxRadioUIRestricted = false;
	
	/**
	 * The translator has to exist before loadFxml because its bundle is passed in. The FXML fields
	 * are null until loadFxml returns, so every later line here depends on that order.
	 */
	public DatalogCalculatorGrid() {
		cfgViewInteractors = new GenericCfgViewInteractors();
	    translatorFactoryService = FxUtils.getTranslatorService(this);
		translator = translatorFactoryService.getTranslator(getClass());
		FxUtils.loadFxml(this, translator.getCurrentBundle());
		
		numberOfRecordsSpinner.setValueFactory(defaultSpinnerValuefFactory);
		recordedValuesTilePane.setOrientation(Orientation.VERTICAL);
        
        lockedSVG.setContent(LOCK_SVG);
        lockedSVG.setFill(Color.GREY);
        
		// The flag is still false here, so the lock starts hidden until
		// restrictUiControllsStxRadio(true) is called.
		lockedSVG.setVisible(isStxRadioUIRestricted);     
		Tooltip.install(lockedSVG, new Tooltip(translator.getString(DTALOG_LOCKED)));
	        		
	}

	@FXML
	private void resetMissconfiguredValues(ActionEvent event){
		clearMissconfiguredCheckboxes();
	}
	
	/**
	 * Records that implement ITranslateableEnum are looked up under the key "canonical class
	 * name.toString()". Any other record shows its plain toString, and null shows a fixed
	 * placeholder.
	 */
	public String getUiString(Object record){
		if (record == null) return "<null value>";
		
		String ret = record.toString();
		
		if (ITranslateableEnum.class.isAssignableFrom(record.getClass())){
			Translator t = translatorFactoryService.getTranslator(record.getClass());
			ret = t.getString(record.getClass().getCanonicalName() + "." + record.toString());
		}
		return ret;
	}

	/**
	 * Matches a uiString to the storage period it was built from
	 */
	public Supercal5DataLogStoragePeriod getStoragePeriodFromUIString(String uiString) {
		// Scans the periods in declaration order and translates each one, so the first period
		// whose text matches wins. Unmatched text returns null.
		for (Supercal5DataLogStoragePeriod record : Supercal5DataLogStoragePeriod.values()) {
			if (getUiString(record).equals(uiString))
				return record;
		}
		return null;
	}
	
	public void setUiCheckboxes(DataLogEnum<T> datalogData, List<BitMaskEnum> bitmaskValues){
		// Clears the old rows first. Each new row is a BorderPane with the icon on the left and
		// the checkbox on the right, and getPaneCheckBox and getPaneIcon depend on that layout.
		getRecordedValuesTilePane().getChildren().clear();
		DataLogSeriesEnum[] series = datalogData.getSeries();
		
		for (int i=0; i < series.length; i++) {
			String cbName = getUiString(series[i]);
			String id = series[i].toString();
			CheckBox cb = new CheckBox(cbName);
			
			cb.setId(id);
			// The series value kept as user data is the key for bitmask matching, record-size
			// lookup and the visibility map.
			cb.setUserData(series[i]);
			cb.setPrefWidth(250);
			// The initial selection is set before the listener is attached, so pre-checking a
			// stored value does not reach the interactors as a user change.
			if (bitmaskValues != null)
				cb.setSelected(bitmaskValues.contains(cb.getUserData()));
			
			// The cast requires every series value to implement BitMaskEnum; any other value
			// throws here.
			cb.selectedProperty().addListener(getCheckBoxChangeListener((BitMaskEnum)series[i]));
			
			// An icon is made for every row but stays without effect until limitCheckboxes shows
			// it for values the device hides.
			StackPane svg = getNotVissibleIcon();
			Tooltip tooltip = new Tooltip(translator.getString(NOT_VISSIBLE));
			Tooltip.install(svg, tooltip);
			
			BorderPane box = new BorderPane();
			box.setLeft(svg);			
			box.setRight(cb);
			
			BorderPane.setMargin(svg, new Insets(0, 5, 0, 0));
			BorderPane.setAlignment(cb, Pos.CENTER);
			BorderPane.setAlignment(svg, Pos.CENTER);
			
			getRecordedValuesTilePane().getChildren().add(box);
		}
		srWarnings.setManaged(true);
		srWarnings.setVisible(true);
		
		// Registers the sizing listeners, which recompute columns and rows from the current child
		// count whenever they fire.
		addListeners();
	}
	
	/**
	 * Returns null for any child that is not a BorderPane. Callers dereference the result
	 * unchecked, so the tile pane may only hold rows built by setUiCheckboxes.
	 */
	private CheckBox getPaneCheckBox(Node n){
		if (n instanceof BorderPane){
			BorderPane pane = (BorderPane)n;
			return (CheckBox)pane.getRight();
		}
		return null;
	}

	private StackPane getPaneIcon(Node n){
		if (n instanceof BorderPane){
			BorderPane pane = (BorderPane)n;
			return (StackPane)pane.getLeft();
		}
		
		return null;
	}
	
	/**
	 * Retrieves a stack pane that has a stylesheet with a svg icon as a background and a class style which you can use to control color through CSS.
	 * 'not-vissible' is the class was use to define color and size 
	 */
	private StackPane getNotVissibleIcon(){
		StackPane eyeSVG = new StackPane();
		// The look comes entirely from this stylesheet and the style class below; no shape is
		// added in code.
		eyeSVG.getStylesheets().add(DatalogCalculatorGrid.class.getResource("/com/prividex/fuji/osgi/datalog/api/views/NotVissibleIconSVG.css").toExternalForm());

		eyeSVG.getStyleClass().add("not-vissible");

		return eyeSVG;
	}
	
    
    //handlers
	/**
	 * Refreshes the memory bar, the checkboxes and the spinner limits
	 */
	public void onMemoryChanged(){
		if (datalog == null)
			return;

		// The bar is redrawn for every datalog type, even when the checkbox limits are skipped.
		updateMemoryBar();
		
		//special case for event logs:
		//The checkboxes are always enabled as they allocate at least 8 bytes 
		if (!datalog.getType().equals(Supercal5DataLog.EVENT_LOG))
			limitCheckboxes();
		
		limitSpinnerValues();
	}

    /**
     * Each datalog's segment width is its share of total memory times the pane width. For example,
     * 250 of 1000 bytes on a 400 px pane gives 100 px, and the next segment starts at x = 100.
     * Segments follow the map's iteration order, and the free segment is placed last.
     */
    private void updateMemoryBar() {
        memoryPane.getChildren().clear();
        double maxWidth =  memoryPane.getPrefWidth();
        double xLayout = 0;
        Integer deviceMemory = datalogMemory.getDeviceTotalMemory();
        Integer freeMemory = datalogMemory.getFreeMemory();
        
        for (Map.Entry<Datalog<T>, Integer> entry : datalogMemory.getUsedMemoryMap().entrySet()){
            StackPane pane = new StackPane();
            
            double percent = entry.getValue().doubleValue() / deviceMemory.intValue();
            Rectangle rec = new Rectangle(percent*maxWidth, memoryPane.getPrefHeight());
            Tooltip.install(rec, new Tooltip(entry.getKey().getName() + " " + entry.getValue() + "bytes"));
            
            rec.getStyleClass().add(entry.getKey().getStyleClass());          
            pane.setMaxWidth(rec.getWidth());
            pane.setPrefWidth(rec.getWidth());
            pane.getChildren().add(rec);
            pane.setId(entry.getKey().getName());
            pane.setLayoutX(xLayout);
            xLayout += rec.getWidth();
            
            memoryPane.getChildren().add(pane);
        }
        StackPane freePane = new StackPane();
        //free memory
        double freePercent = freeMemory.doubleValue() / deviceMemory.intValue();
        Rectangle freeRec = new Rectangle(freePercent*maxWidth, memoryPane.getPrefHeight());
        // Style class for the free-memory segment, kept apart from the per-datalog classes.
        freeRec.getStyleClass().add("legend-fill-0");
        freePane.setPrefWidth(freeRec.getWidth());
        freePane.getChildren().add(freeRec);
        Label freeText = new Label(translator.getString(FREE_MEMORY)+ freeMemory + " bytes"); 
        Tooltip.install(freeRec, new Tooltip(translator.getString(FREE_MEMORY)+ freeMemory + " bytes"));
        // Caps the label at the free segment's width, so a small free area cuts the text short
        // instead of letting it spread over other segments.
        freeText.setMaxWidth(freeRec.getWidth());
        freeText.setWrapText(false);
        freePane.getChildren().add(freeText);           
        freePane.setId("freeMemory");
        freePane.setLayoutX(xLayout);
        memoryPane.getChildren().add(freePane);
    }
    
	/**
	 * All checkbox, check their size against the free memory.
	 */
	protected void limitCheckboxes() {
		// Adding a value needs storageCount times its record size in bytes; an unchecked box is
		// disabled when that exceeds free memory. For example, 100 records at 4 bytes needs 400
		// bytes, which is more than 300 free. Checked boxes always stay enabled so they can be
		// cleared.
		if (datalog == null || datalogMemory == null)
			return;
			
		for (Node n : getRecordedValuesTilePane().getChildren()) {
			CheckBox cb = getPaneCheckBox(n);
			StackPane svg = getPaneIcon(n);
			// The icon is hidden first and shown again only for values whose map entry is true.
			svg.setVisible(false);

			//By default, disabled gets set if the memory is not enough
			boolean memoryDisabled = (datalog.getStorageCount() * datalog.getRecordStorageSize((BitMaskEnum)cb.getUserData()) > datalogMemory.getFreeMemory()) && !cb.isSelected();

			//show the icon for values the device no longer shows
			if (disabledDataMap != null && disabledDataMap.get(cb.getUserData()) != null){
				boolean hidden = disabledDataMap.get(cb.getUserData());
				getPaneIcon(n).setVisible(hidden);
			}

			cb.setDisable(memoryDisabled);

		}
        // The peak and radio steps run after the memory rule and set the disabled state again, so
        // their result is what stays.
        checkResetButton();
		//update peaks if needed
		updatePeakCheckboxes();
	
		updateStxRadioCheckboxes();
	}

	
	/**
	 * Counts the checked boxes and sets the disabled state of every row: at two or more, each
	 * unchecked box is disabled; below two, all are enabled, which replaces the memory rule's
	 * result.
	 */
	private void updateStxRadioCheckboxes(){
	
	    if(!isStxRadioUIRestricted)
	        return;
	    
		int selectedCount = (int) getRecordedValuesTilePane().getChildren().stream().filter(n -> {
	        return getPaneCheckBox(n).isSelected();
	    }).count();
		
		getRecordedValuesTilePane().getChildren().stream().forEach(n -> {
			getPaneCheckBox(n).setDisable(selectedCount >= STX_RADIO_MAX_SELECTED_VALUES && !getPaneCheckBox(n).isSelected());
		});
	}
	
	/**
	 * The max is the current storage count plus how many more records free memory can hold, using
	 * integer division. For example, 50 records, 1000 free and 20 bytes per record gives 50 + 50 =
	 * 100. With zero bytes per record the max becomes free / 8, so 800 free allows 100. The max is
	 * only written when the spinner's current value is at or below it, and nothing happens when
	 * total device memory is 0.
	 */
	private void limitSpinnerValues(){
		if (datalog == null || datalogMemory == null)
			return;
					
			//the storage is restricted by the device's storage
			if (datalogMemory.getDeviceTotalMemory() > 0){

				Integer maxValue = 0;
	
				// Store space = # of available records + # of records available in free memory
				// Total Memory
				// Free Memory: total memory - used memory(all datalogs) + store space
				if (datalog.getRecordedValuesTotalMemory() > 0){
					//limit the maximum number of records to maxValue
					maxValue = datalog.getStorageCount().intValue() + (datalogMemory.getFreeMemory() / datalog.getRecordedValuesTotalMemory());
				}
				else {
					//when the recorded values take no memory, the max number of records = freememory / 8
					maxValue = datalogMemory.getFreeMemory();
				}
					//the radio restriction caps the number of records
					if (isStxRadioUIRestricted && maxValue > STX_RADIO_MAX_SPINNER_VAL){
						maxValue = STX_RADIO_MAX_SPINNER_VAL;
						
						// When the 15 cap applies, a larger current value is pulled down first, so
						// the following check passes and the max is set.
						if (numberOfRecordsSpinner.getValue() > maxValue){
							numberOfRecordsSpinner.getValueFactory().setValue(maxValue);
						}
					}
				
				if (numberOfRecordsSpinner.getValue() <= maxValue){
					// With zero bytes per record and no cap, maxValue equals free memory and is
					// divided by 8. A cap of 15 that is below free memory is set as it is.
					if (maxValue >= datalogMemory.getFreeMemory() && datalog.getRecordedValuesTotalMemory() == 0)
						((SpinnerValueFactory.IntegerSpinnerValueFactory)numberOfRecordsSpinner.getValueFactory()).setMax(maxValue / 8);
					else
						((SpinnerValueFactory.IntegerSpinnerValueFactory)numberOfRecordsSpinner.getValueFactory()).setMax(maxValue);
				}
			}
	}
	
	/**
	 * For peak log, control the average values and disable the controls
	 */
	public void updatePeakCheckboxes(){
		// Applies only to peak logs. An inactive average panel clears and disables every box, and
		// clearing a box also fires its listener. Otherwise only values selected in the average
		// panel stay enabled, matched by toString, and the memory rule is applied again because
		// setDisable here overrides limitCheckboxes.
		if (datalog != null && datalog.getType() == Supercal5DataLog.PEAK) {
			List<BitMaskEnum> averageSelectedValues = ((Peak)datalog).getAverageData().toBitmaskSelectedValues();
			
			for (Node n : getRecordedValuesTilePane().getChildren()) {
				CheckBox cb = getPaneCheckBox(n);

				if (!((Peak)datalog).getAverageData().isActive()){
					//When unchecking the active checkbox in the average panel, disable all others
					cb.setDisable(true);
					cb.setSelected(false);
					continue; //if the average panel is not active, dont run through the rest of the instructions
				}

				//only values selected in the average panel can be selected
				//the select to compare here is not the bitmask, but the UIRecord selected
				boolean disable = !averageSelectedValues.stream().anyMatch(p -> p.toString().equals(cb.getUserData().toString()));

				cb.setDisable(disable);

				if (cb.isSelected() && disable){
					cb.setSelected(false);
				}

				//if the memory is not enough means we cannot add more records.
				if (datalog.getStorageCount() * datalog.getRecordStorageSize((BitMaskEnum)cb.getUserData()) > datalogMemory.getFreeMemory() && !cb.isSelected()){
					cb.setDisable(true);
				} 			
			}
		}
	}

	public void updateControlsState(){
		// For a peak log with an inactive average panel, the spinner is set to 0, which notifies
		// numRecListener, and then disabled. Spinners of other datalog types are left as they are.
		if(datalog != null && datalog.getType()== Supercal5DataLog.PEAK){
		    boolean disabled = !((Peak)datalog).getAverageData().isActive();
		    if(disabled)
		        numberOfRecordsSpinner.getValueFactory().setValue(0);
			numberOfRecordsSpinner.setDisable(disabled);
			return; //when the average panel is not active, peak log should not store more records
		}
	}
	
	public void setConfigurationForGroupBoxText(String name){
		configurationForGroupBox.setLabel(translator.getString(KEY_CONFIGURATION_FOR) + " " + name);
	}
		
	public void setUiElementsData(Datalog<T> datalog){
		
		// The interactors are pointed at the new datalog first, so listeners that fire during
		// binding act on it.
		cfgViewInteractors.setDatlog(datalog);
		
		//detach the previous listener before setting the new value
		if (numRecListener != null){
			// Removing the old listener before setting the stored count means this programmatic
			// value reaches no interactor.
			numberOfRecordsSpinner.valueProperty().removeListener(numRecListener);
			numRecListener = null;
		}
				
		numberOfRecordsSpinner.getValueFactory().setValue(datalog.getStorageCount().intValue());
		numRecListener = new ChangeListener<Integer>() {
			@Override
			public void changed(ObservableValue<? extends Integer> observable, Integer oldValue,
					Integer newValue) {
				//update number of records
				limitSpinnerValues();
				cfgViewInteractors.onNumberOfRecordsChanged(newValue);
			}
		};
		
		numberOfRecordsSpinner.valueProperty().addListener(numRecListener);
		
		numberOfRecordsSpinner.focusedProperty().addListener((observable,oldValue,newValue) -> {
			if(newValue == false) {
				// Committing on focus loss makes typed text update the value and so trigger
				// numRecListener.
				numberOfRecordsSpinner.increment(0); // won't change value, but will commit editor
			}
		});
		
        // Only history logs can hold values the device hides, so the reset button appears only for
        // them.
        btnReset.setVisible(datalog instanceof History);
        
		//history logs track which recorded values are still visible on the device
		if (datalog instanceof History){
		    disabledDataMap = ((History)datalog).getVisibleRecordsMap();
		    ((History)datalog).getVisibleDataProperty().addListener(new ChangeListener<Number>(){
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                    disabledDataMap = ((History)datalog).getVisibleRecordsMap();
                    limitCheckboxes();         
                }
		    });
		}
		
		// Memory and datalog are assigned last. Until then the limit methods still see the
		// previously bound datalog, or return early on the first binding.
		datalogMemory = datalog.getMemory();
        
		this.datalog = datalog;
	}
	
    /**
     * After forwarding the change to the interactors, the radio cap is applied again at once, so a
     * third pick while restricted disables the remaining boxes.
     */
    public ChangeListener<Boolean> getCheckBoxChangeListener(BitMaskEnum value) {
        return new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    cfgViewInteractors.onCheckboxRecordChecked(value);
                } else {
                    cfgViewInteractors.onCheckboxRecordUnchecked(value);
                }
                updateStxRadioCheckboxes();
            }            
        };

    }
	   
	
    /**
     * this method keeps the scrollpane and the tile layout in step with the available size
     */
    protected void addListeners() {

        heightProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

                // Viewport height is this panel's height minus the config details, the memory
                // group and a fixed 92 px. For example, 600 − 120 − 80 − 92 = 308.
                double height = newValue.doubleValue() - configDetails.getHeight() - 
                                memoryGroup.getHeight() - 92;
                logs.info("my height " + newValue.doubleValue() + ", new viewport height " + height);
                srWarnings.setPrefViewportHeight(height);
                getParent().layout();
            }
        });

        srWarnings.widthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

                // Columns are (width − 50) / tile width, rounded down, with at least 1. Rows are
                // the child count divided by columns, rounded up. For example, 830 px width and
                // 260 px tiles give 3 columns, and 10 rows of checkboxes give 4 rows.
                int cols = (int) ((newValue.doubleValue() - 50) / recordedValuesTilePane.getTileWidth());
                if (cols == 0)
                    cols = 1;
                
                int rows = recordedValuesTilePane.getChildren().size() / cols +
                           (recordedValuesTilePane.getChildren().size()% cols > 0 ? 1:0);

                logs.info("set columns to " + cols);
                logs.info("set rows to " + rows);
                
                recordedValuesTilePane.setPrefColumns(cols);
                recordedValuesTilePane.setPrefRows(rows);

                srWarnings.setPrefWidth(newValue.doubleValue());
                srWarnings.setPrefViewportWidth(newValue.doubleValue() - 10);

                getParent().layout();
            }
        });
        
        // Repeats the column and row calculation when the tile width changes, using the scroll
        // pane's current width.
        recordedValuesTilePane.tileWidthProperty().addListener(new ChangeListener<Number>(){
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                int cols = (int) ((srWarnings.widthProperty().doubleValue()- 50) / recordedValuesTilePane.getTileWidth());
                if (cols == 0)
                    cols = 1;
                
                int rows = recordedValuesTilePane.getChildren().size() / cols +
                           (recordedValuesTilePane.getChildren().size()% cols > 0 ? 1:0);

                logs.info("set columns to " + cols);
                logs.info("set rows to " + rows);
                
                recordedValuesTilePane.setPrefColumns(cols);
                recordedValuesTilePane.setPrefRows(rows);
                recordedValuesTilePane.layout();                
            }
        });
    }
	    
    /**
     * Enabled only if at least one checked value is marked hidden in the visibility map. With no
     * map, the button stays disabled.
     */
    public void checkResetButton() {
        boolean shouldEnableResetButton = false;
        for (Node n : getRecordedValuesTilePane().getChildren()) {
            CheckBox cb = getPaneCheckBox(n);

            if (disabledDataMap != null && disabledDataMap.get(cb.getUserData()) != null) {
                boolean hidden = disabledDataMap.get(cb.getUserData());

                if(hidden && cb.isSelected())
                    shouldEnableResetButton = true;
            }
        }
        btnReset.setDisable(!shouldEnableResetButton);
    }
    public void clearMissconfiguredCheckboxes() {
        for (Node n : getRecordedValuesTilePane().getChildren()) {
            CheckBox cb = getPaneCheckBox(n);
            if (disabledDataMap != null && disabledDataMap.get(cb.getUserData()) != null) {
                boolean hidden = disabledDataMap.get(cb.getUserData());
                // Each uncheck fires that box's listener, so the interactors drop the value one at
                // a time.
                if (hidden && cb.isSelected())
                    cb.setSelected(false);
            }
        }
        
        btnReset.setDisable(true);
    }
	
	public TranslatorFactoryService getTranslatorFactoryService() {
		return translatorFactoryService;
	}

	public TilePane getRecordedValuesTilePane() {
		return recordedValuesTilePane;
	}

	public AnchorPane getSpecificCfgAnchorPane() {
		return specificCfgAnchorPane;
	}
	
	public Spinner<Integer> getNumberOfRecordsSpinner() {
		return numberOfRecordsSpinner;
	}
	
	public void setNumberOfRecordsSpinner(Spinner<Integer> numberOfRecordsSpinner) {
		this.numberOfRecordsSpinner = numberOfRecordsSpinner;
	}

	  /**
     * @param restrict If needs to block any changes to datalog
     * Current restrictions: max number values checked: 2, max number of records: 15
     */
    public void restrictUiControllsStxRadio(boolean restrict){
        
        // limitSpinnerValues runs before the checkbox pass, so the record count is already clamped
        // to 15 when checkbox limits are worked out. With restrict false, the spinner max is
        // recomputed from memory alone and the radio checkbox step is skipped.
        isStxRadioUIRestricted = restrict;
        
        // This must be set before calling limit checkboxes, because that uses the property
        
        limitSpinnerValues();
        limitCheckboxes();
        lockedSVG.setVisible(restrict);
        
    }
    

}
