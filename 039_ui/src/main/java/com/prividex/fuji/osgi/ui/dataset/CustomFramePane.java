/*
 * Shows a JavaFX table of custom frames with three columns (name, translated record list, byte
 * lengths), a selection-lists module, a memory-bar legend and an alert button for the selected
 * frame. Data is reloaded through loadData in three cases: when initialize runs, when the
 * DatasetService fires a "DatasetReady" property change, and when the selected tab of an enclosing
 * TabPane changes. Each reload builds a fresh interactor and presenter, wires the presenter back
 * to this pane, and then selects the first row. createMemoryBar and createFrameWarning both work
 * from the currently selected row. The fields tabPane and tabPaneListener are shared between
 * updateTabPane and the parent listener, which clears them when the pane is detached.
 */
package com.prividex.fuji.osgi.ui.dataset;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.fuji.osgi.datasetservice.usesCases.CustomFrameTabInteractors;
import com.prividex.fuji.osgi.ui.presenter.datasetView.CustomDataPresenter;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.TaskAlert;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomFramePane extends AnchorPane {
	private static final Logger LOG = LoggerFactory.getLogger(CustomFramePane.class);

	@FXML
	private TableView<CustomFrame> customFramesConfigurationTableView;
	@FXML
	private AnchorPane frameConfigurationSelectionListsPane;
	@FXML
	private HBox legendHbox; 
	@FXML
	private HBox warningHbox; 

	
	/**
	 * Each key below is resolved through the translator t. The patterns for the keys used in
	 * createMemoryBar go through String.format with exactly one int argument, so each translation
	 * must keep a single %d.
	 */
	@TranslationKey("Frame")
	private final String FRAME_KEY = "Key.frame"; 
	
	@TranslationKey("Lora short frame: %d bytes")
	private final String SHORT_FRAME_MEMORY_KEY = "key.shortFrameMemory";
	
	@TranslationKey("Lora long frame: %d bytes")
	private final String LONG_FRAME_MEMORY_KEY="key.longFrameMemory";
	
	@TranslationKey("Free memory: %d bytes")
	private final String FREE_MEMORY_KEY ="key.freeMemory";
	
	@TranslationKey("Other records: %d bytes")
	private final String OTHER_KEY="key.otherKey";
	
	@TranslationKey("Used memory: %d bytes")
	private final String USED_MEMEORY_KEY="key.usedMemory";
	
	@TranslationKey("Custom Frame %d memory: ")
	private final String CUSTOM_FRAME_MEMORY_KEY="key.customFrameMemory";

	@TranslationKey("Configuration")
	private final String CONFIGURATION_KEY = "key.configuration";

	@TranslationKey("Frame Length")
	private final String FRAME_LENGTH_KEY = "key.frameLength";
	
	@TranslationKey("Lora Frames Length")
	private final String LORA_FRAME_LENGTH_KEY = "key.loraFrameLength";
	
	@TranslationKey("Short")
	private final String KEY_SHORT = "key.short";
	
	@TranslationKey("Long")
	private final String KEY_LONG = "key.long";

	
	private DatasetService datasetService;
	private CustomFrameTabInteractors interactor;

	private SelectionListsModule frameConfigurationSelectionListsModule;

	private TableColumn<CustomFrame, String> configurationColumn;
	private TranslatorFactoryService translatorFactoryService;
	/**
	 * Translator for this class; the constructor sets it before the FXML load because its current
	 * bundle is passed to that load.
	 */
	private Translator t;

	public CustomFramePane(DatasetService datasetService, TranslatorFactoryService translatorFactoryService) {
		this.datasetService = datasetService;
		this.translatorFactoryService=translatorFactoryService;
		t=this.translatorFactoryService.getTranslator(CustomFramePane.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

    /**
     * The steps run in this order: register the dataset listener, add the selection module, build
     * and add the columns, look for a TabPane, watch the parent, and then call loadData.
     * configurationColumn must exist before loadData, because loadData sets its cell factory.
     */
    @FXML
    public void initialize() {
    	datasetService.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Property changes with any other name are ignored.
				if (evt.getPropertyName().equals("DatasetReady")) {
					loadData();
				}
			}
		});
        frameConfigurationSelectionListsModule = new SelectionListsModule(translatorFactoryService, datasetService);
		frameConfigurationSelectionListsPane.getChildren().add(frameConfigurationSelectionListsModule);

		TableColumn<CustomFrame, String> frameColumn = new TableColumn<CustomFrame, String>(translatorFactoryService.getTranslator(this.getClass()).getString(FRAME_KEY));
		// Every cell value factory wraps its read in a try/catch, so an exception while reading a
		// frame shows "!!!" in that cell instead of breaking the row.
		frameColumn.setCellValueFactory(cellData -> {
    		try{
    			return new SimpleStringProperty(cellData.getValue().getCustomFrameName());
    		}catch(Exception e){
    			return new SimpleStringProperty("!!!");
    		}
		});
		configurationColumn = new TableColumn<CustomFrame, String>(translatorFactoryService.getTranslator(this.getClass()).getString(CONFIGURATION_KEY));
		configurationColumn.setPrefWidth(650);

		// This plain comma-joined text is replaced by a coloured TextFlow when loadData installs
		// its cell factory, which happens only when a LoRa module is present.
		configurationColumn.setCellValueFactory(cellData -> {
    		try{
    			return new SimpleStringProperty(getCustomFrameStringsFrom(cellData.getValue().getFrames()));    			
    		}catch(Exception e){
    			return new SimpleStringProperty("!!!");
    		}
		});
		TableColumn<CustomFrame, String> lengthColumn = new TableColumn<CustomFrame, String>(translatorFactoryService.getTranslator(this.getClass()).getString(FRAME_LENGTH_KEY));
		// Both conditions are needed for the three-part form. For example, a LoRa frame with short
		// 12, long 30 and max 51 shows "12 / 30 / 51", while any other frame with total 40 and max
		// 51 shows "40 / 51".
		lengthColumn.setCellValueFactory(cellData -> {
    		try{
    			if (datasetService.isLoRaFrame(cellData.getValue().getID()) && datasetService.hasLoraModule()){
            		return new SimpleStringProperty(cellData.getValue().getLoraTotalShortFrameLength() + " / " + cellData.getValue().getLoraTotalLongFrameLength()+ " / " + cellData.getValue().getMaxFrameLenght());
            	}else{
            		return new SimpleStringProperty(cellData.getValue().totalFrameLength() + " / " + cellData.getValue().getMaxFrameLenght());
            	}
    		}catch(Exception e){
    			return new SimpleStringProperty("!!!");
    		}
		});
		

        customFramesConfigurationTableView.getColumns().add(frameColumn);
        customFramesConfigurationTableView.getColumns().add(configurationColumn);
        customFramesConfigurationTableView.getColumns().add(lengthColumn);
        customFramesConfigurationTableView.setFixedCellSize(28);
        // Before the pane has a parent, this finds nothing; the parent listener below retries once
        // a parent is set.
        updateTabPane();
        // On attach, the warning is rebuilt and the TabPane lookup is retried. On detach, the tab
        // listener is removed and tabPane is nulled; without that, updateTabPane would return
        // early and never find the new TabPane.
        this.parentProperty().addListener(new ChangeListener<Parent>() {
			@Override
			public void changed(ObservableValue<? extends Parent> observable, Parent oldValue, Parent newValue) {
				if (newValue!=null){
					LOG.debug("pane parent changed, update....");
					createFrameWarning();
					updateTabPane();
				}else{
					LOG.debug("pane has no parent, remove listener....");
					if (tabPaneListener!=null){
						tabPane.getSelectionModel().selectedIndexProperty().removeListener(tabPaneListener);
					}
					tabPaneListener=null;
					tabPane=null;
				}
			}
		});
		loadData();
    }
    
    
    

	/**
	 * Cached enclosing TabPane. While it is non-null, updateTabPane does not search again.
	 */
	TabPane tabPane=null;
	
	ChangeListener<Number> tabPaneListener=null;
	/**
	 * Does nothing once a TabPane is cached. Otherwise it looks one up and adds a single
	 * selected-index listener, first removing any earlier one so that listeners don't pile up.
	 */
	private void updateTabPane(){
		if (tabPane!=null) return;
		tabPane = getParentTabPane(this);
		if (tabPane!=null){
			LOG.debug("TabPane found, update listener");
			if (tabPaneListener!=null){
				tabPane.getSelectionModel().selectedIndexProperty().removeListener(tabPaneListener);
			}
			tabPaneListener = new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					LOG.debug("tab changed, update....");
					// The row index is taken before loadData because loadData ends by selecting
					// the first row. Reselecting by index restores the position, which is not
					// necessarily the same frame if the rows changed.
					int ix = customFramesConfigurationTableView.getSelectionModel().getSelectedIndex();
					loadData();
					customFramesConfigurationTableView.getSelectionModel().select(ix);
					createFrameWarning();
				}
			};
			tabPane.getSelectionModel().selectedIndexProperty().addListener(tabPaneListener);
		}else{
			LOG.debug("no tabPane found");
		}
	}
	
	
	/**
	 * Walks up the parent chain and returns the first TabPane found, or null. The skin's
	 * TabContentRegion class is loaded by name with TabPane's class loader. If that class is
	 * absent, innerClass stays null and only the plain instanceof check applies.
	 */
	private static TabPane getParentTabPane(Node node) {
		TabPane tabPane = null;

		ClassLoader loader = TabPane.class.getClassLoader();
		Class<?> innerClass = null;
		try {
			innerClass = loader.loadClass("javafx.scene.control.skin.TabPaneSkin$TabContentRegion");
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}

		Parent parent = node.getParent();
		while (parent != null && tabPane == null) {
			LOG.debug("looking node: " + parent);
			if (innerClass != null && innerClass.isAssignableFrom(parent.getClass())) {
				// tab content sits in an inner region of the skin; its tab leads to the TabPane
				try {
					// tab is the region's own Tab, whose getTabPane gives the TabPane itself.
					// Reading it needs setAccessible because the field is not public.
					Field f = parent.getClass().getDeclaredField("tab");
					f.setAccessible(true);
					parent = ((Tab) f.get(parent)).getTabPane();
				} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			// After a successful jump, parent is the TabPane itself. The loop then ends after the
			// next step because tabPane is set. If the reflection fails, parent is still the
			// region and the walk continues upward from there.
			if (parent instanceof TabPane) {
				tabPane = (TabPane) parent;
			}
			parent = parent.getParent();
		}

		return tabPane;
	}
    
    /**
     * Builds a new interactor and presenter on every call and links them both ways: presenter to
     * interactor and view, and interactor.presenter back to the presenter.
     */
    private void loadData() {
    	interactor=new CustomFrameTabInteractors(datasetService);  		
		CustomDataPresenter datasetViewDataPresenter = new CustomDataPresenter();
		datasetViewDataPresenter.setInteractor(interactor);
		datasetViewDataPresenter.setView(this);
		interactor.presenter=datasetViewDataPresenter;
		// With a LoRa module, the configuration column gets a cell factory that draws a TextFlow.
		// refresh forces existing cells to rebuild with it.
		if (datasetService.hasLoraModule()){
			configurationColumn.setCellFactory(column -> {
		        return new TableCell<CustomFrame, String>() {
		            @Override
		            protected void updateItem(String item, boolean empty) {
		                super.updateItem(item, empty);

		                // Empty or reused cells clear both graphic and text, so no stale content
		                // stays visible.
		                if (item == null || empty) {
		                    setGraphic(null);
		                    // clear any text left over from a previous item
		                    setText(null);
		                } else {
		                    CustomFrame cframe = null;
		                    try{
		                    	// The row item can be missing while cells are reused. cframe then
		                    	// stays null, and the plain text is shown in an uncoloured
		                    	// TextFlow.
		                    	cframe=this.getTableRow().getItem();
		                    }catch(Exception e){
		                    	
		                    }
		                    // GRAPHIC_ONLY hides the cell's own text, so only the TextFlow is
		                    // drawn.
		                    setGraphic(cframe == null ? new TextFlow(new Text(item)) : buildTextFlow(item, cframe));
		                	setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		                }
		            }
		        };
		    });
			
			customFramesConfigurationTableView.refresh();
		}
		updateTabPane();
		datasetViewDataPresenter.loadData();
		createFrameWarning();
		
		frameConfigurationSelectionListsModule.getSelectedValuesListView().getItems().addListener(new ListChangeListener() {
			@Override
			public void onChanged(Change c) {
				createFrameWarning();
			}
		});
		
        // This selection runs after the presenter's load and the warning call, so the warning is
        // built from the row selected before it.
        customFramesConfigurationTableView.getSelectionModel().selectFirst();		
	}
    
	/**
	 * Joins the translated names with ", " after every element, including the last, so names a and
	 * b give "a, b, ". A null or empty list gives "". The translator comes from the first
	 * element's class, so all elements are treated as one enum type.
	 */
	private String getCustomFrameStringsFrom(List<? extends Enum> arrayList) {
		String name = "";
		if (arrayList != null && arrayList.size() > 0) {
			Translator translator = translatorFactoryService.getTranslator(arrayList.iterator().next().getClass());
			for (Enum ecename : arrayList) {
				name = name + translator.getString(ecename) + ", ";
			}
		}
		return name;
	}
        
	public TableView<CustomFrame> getCustomFramesTableView() {
		return customFramesConfigurationTableView;
	}
	
	public SelectionListsModule getFrameConfigurationSelectionListsModule() {
		return frameConfigurationSelectionListsModule;
	}

	public CustomFrameTabInteractors getInteractor() {
		return interactor;
	}
	
	/**
	 * Draws one pixel per byte. The long-frame length includes the short one, so the long segment
	 * is the difference. With a LoRa module, short 10, long 30, total 40, reserved 4 and max 100
	 * give widths 10, 20, 40+4-30=14 and 100-(30+14)=56, which sum to 100. Without one, other is
	 * 40-20=20 and free is 50.
	 */
	public void createMemoryBar() {
		CustomFrame customFrame = customFramesConfigurationTableView.getSelectionModel().getSelectedItem();
		if (customFrame == null)
			return;

		Rectangle shortFrameRect = new Rectangle(customFrame.getLoraTotalShortFrameLength(), 25);
		shortFrameRect.setFill(customFrame.getLoraShortFrameColor());

		int longFrameTotal = customFrame.getLoraTotalLongFrameLength()-customFrame.getLoraTotalShortFrameLength();
		Rectangle longFrameRect = new Rectangle(longFrameTotal, 25);
		longFrameRect.setFill(customFrame.getLoraLongFrameColor());

		int otherBytesTotal = datasetService.hasLoraModule() ? customFrame.totalFrameLength() + customFrame.getLoraReservedBitsLength() - customFrame.getLoraTotalLongFrameLength() : customFrame.totalFrameLength() - longFrameTotal;
		Rectangle otherRect = new Rectangle(otherBytesTotal, 25);
		otherRect.setFill(Color.DARKGREY);

		int freeBytes = customFrame.getMaxFrameLenght() - (customFrame.getLoraTotalLongFrameLength() + otherBytesTotal);
		Rectangle freeRect = new Rectangle(freeBytes, 25);
		freeRect.setFill(Color.LIGHTGRAY);

		if (t != null) {
			Tooltip shortFrameTooltip = new Tooltip(String.format(t.getString(SHORT_FRAME_MEMORY_KEY), customFrame.getLoraTotalShortFrameLength()));
			Tooltip.install(shortFrameRect, shortFrameTooltip);

			// This tooltip shows the full long-frame length (30 in the example above), not the
			// width of the rectangle (20).
			Tooltip longFrameTooltip = new Tooltip(String.format(t.getString(LONG_FRAME_MEMORY_KEY), customFrame.getLoraTotalLongFrameLength()));
			Tooltip.install(longFrameRect, longFrameTooltip);

			Tooltip otherMemeoryToolTip = new Tooltip(String.format(t.getString(OTHER_KEY), otherBytesTotal));
			Tooltip.install(otherRect, otherMemeoryToolTip);

			Tooltip freeTooltip = new Tooltip(String.format(t.getString(FREE_MEMORY_KEY), freeBytes));
			Tooltip.install(freeRect, freeTooltip);

		}

		Label customFrameLb = new Label(String.format(t.getString(CUSTOM_FRAME_MEMORY_KEY), customFrame.getID()));
		customFrameLb.setPadding(new Insets(0, 10, 0, 0));
		// The legend's children are swapped on the JavaFX application thread; the rectangles and
		// label built above are captured for that later run.
		Platform.runLater( ()->{
			legendHbox.getChildren().clear();
			legendHbox.setAlignment(Pos.CENTER_LEFT);
			legendHbox.getChildren().addAll(customFrameLb, shortFrameRect, longFrameRect, otherRect, freeRect);
			legendHbox.setSpacing(0);
			legendHbox.setPadding(new Insets(10, 10, 10, 10));
			legendHbox.setVisible(true);	
		});
	}
	
	/**
	 * Created lazily by createFrameWarning and reused on each later call.
	 */
	NotificationButton warning;
	
	/**
	 * Lists the alerts for the selected frame's ID in the button, each with its message translated
	 * by the translator for that alert's class. Every alert adds a line ending in "\n", so the box
	 * is visible exactly when the list is non-null and non-empty.
	 */
	public void createFrameWarning() {
		CustomFrame customFrame = customFramesConfigurationTableView.getSelectionModel().getSelectedItem();
		if (customFrame == null)
			return;
		if (warning==null){
			warning=new NotificationButton();
			warning.setAutoShow(false);
			warning.setUserRemovable(false);
			warning.addNotification(NotificationUtils.constructEmptyErrorItem(translatorFactoryService));
		}
		String tooltipText="";
		warning.clear();
		List<TaskAlert> l = datasetService.getAlerts(customFrame.getID());
		if (l!=null){
			for (TaskAlert alert:l){
				Translator tr = translatorFactoryService.getTranslator(alert.getClass());
				tooltipText=tooltipText + alert.getMessage(tr) +"\n";
				warning.addNotification(NotificationUtils.constructErrorItem(alert, translatorFactoryService));				
			}
		}
		Tooltip.install(warning, new Tooltip(tooltipText));
		warningHbox.getChildren().clear();
		warningHbox.getChildren().add(warning);
		warningHbox.setVisible(!tooltipText.isEmpty());
	}
	


	/**
	 * Frames that aren't LoRa get the plain text. For LoRa frames, the text is rebuilt from
	 * getFrames, and the records are coloured by the long, then short, frame lists, so a record in
	 * both ends up with the short colour. Every record is followed by "," with no space.
	 * Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the flow doesn't shrink below its
	 * preferred width.
	 */
	private TextFlow buildTextFlow(String text, CustomFrame customFrame) {
    	
		if (!datasetService.isLoRaFrame(customFrame.getID())){
	    	TextFlow tf = new TextFlow(new Text(text));
			tf.setMinWidth(Double.NEGATIVE_INFINITY);
			return tf;
		}
    	
		TextFlow tf = new TextFlow();
		tf.setMinWidth(Double.NEGATIVE_INFINITY);
		for (Object cu : customFrame.getFrames()) {
			Enum record = (Enum)cu;
			Translator translator = translatorFactoryService.getTranslator(customFrame.getFrames().iterator().next().getClass());
			Text text1 = new Text(translator.getString(record));
			if (customFrame.getRecordsInLoraLongFrame().contains(record)) {
				text1.setFill(customFrame.getLoraLongFrameColor());
			}
			if (customFrame.getRecordsInLoraShortFrame().contains(record)) {
				text1.setFill(customFrame.getLoraShortFrameColor());
			}
			tf.getChildren().add(text1);
			tf.getChildren().add(new Text(","));
		}
		return tf;
	}

	

	
}
