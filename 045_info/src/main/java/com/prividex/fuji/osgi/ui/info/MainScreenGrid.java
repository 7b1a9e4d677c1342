/*
 * Start-screen grid where the user picks a device type, sets connection parameters and starts
 * device detection through an M-Bus data service. It also shows the image and detail pane of the
 * current details service. OSGi callers pass connection configurators to add and remove, which
 * group them into one ConnectionSelectionPane per DeviceGroup, and these panes fill the combo box.
 * Choosing an entry pushes its connection URI to the data service. Detection stores the chosen
 * type and the history frame count in ConfigurationAdmin, and the constructor reads them back to
 * preselect the type and the history checkbox. Most UI updates are queued with Platform.runLater
 * so they run on the FX thread.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.StackedScreenContainer;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.SonKeyCombination;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.IOException;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.IndexRange;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for the start screen.
 *
 */
@TranslationKey("com/prividex/fuji/osgi/ui/info/views/MainScreenGrid.fxml")
public class MainScreenGrid extends GridPane {

  /**
   * Padding above and below each combo row image; with the 50 px image the row height works out to
   * 50 + 2 * 8 = 66 px.
   */
  private static final int ROW_PADDING = 8;
  private static final int IMAGE_HEIGHT = 50;
  private static final int ROW_HEIGHT = IMAGE_HEIGHT + 2 * ROW_PADDING;
  /**
   * Frame count written as numberOfFrames when the history checkbox is selected; 0 is written
   * otherwise.
   */
  private static final int HISTORY_FRAMES = 10240;
private static final Logger logs = LoggerFactory.getLogger(MainScreenGrid.class);
  

  /**
   * Details shown when no specific details service is set.
   */
  private final SuperprogDeviceDetailsService defaultDetails;
  /**
   * Set in the constructor and replaceable through setDataService; initialize and the selection
   * listener check it for null before use.
   */
  private MBusDataService dataSrv;

  /**
   * Provides the device image and the detail pane shown on the start screen.
   */
  private DeviceDetailsService detailsSrv = null;

  StageService stageService;

  IMainFrameService frameSrv;

  @FXML
  private StackedScreenContainer<ConnectionSelectionPane> deviceConnectionParameters;

  /**
   * The device type selection; each entry provides the connection URI.
   */
  @FXML
  private ComboBox<ConnectionSelectionPane> deviceTypeSelector;

  /**
   * Image of the device shown by the current details service.
   */
  @FXML
  private ImageView currentImage;

  /**
   * Pane holding the details of the current details service.
   */
  @FXML
  private HBox deviceDetails;

  @FXML
  private Button detectDevice;
  
  @FXML
  CheckBox readHistory;
  @FXML
  Label lbReadHistory;

  @TranslationKey("Number of frames")
  private static final String NUMBER_OF_FRAMES = "key.numberOfFrames";
  
  @TranslationKey("Detecting device type")
  private static final String DETECT_DEVICE_TYPE = "key.detectdevicetype";

  @TranslationKey("Detect Device")
  private static final String DETECT_DEVICE = "key.detectdevice";
  
  /**
   * Filled on first use by getStatusService and cached from then on.
   */
  private IStatusService myStatusService;
  private ConfigurationAdmin configAdmin;
  /**
   * Device type name key read from the stored configuration; add compares it with each group's
   * name key to decide which group to preselect.
   */
  private String defaultType;
  /**
   * Stored numberOfFrames, 0 when absent; only whether it is above 0 matters, for the initial
   * checkbox state.
   */
  private int cfgNumberOfFrames;

  private TranslatorFactoryService translatorFactory;

  /**
   * Backing list for the sorted view that initialize installs as the combo box items.
   */
  private ObservableList<ConnectionSelectionPane> source;

  /**
   * Fetched by onCopy; onPaste only uses it once it has been set there, and until then it just
   * logs.
   */
  Clipboard systemClipboard = null;

  private ProgressService progressService;

  /**
   * One selection pane per device group, created by add the first time a group appears; remove
   * leaves the map entry in place.
   */
  private Map<DeviceGroup, ConnectionSelectionPane> deviceGroupMap = new HashMap<>(10);

  /**
   * Device groups for which at least one configurator asked for the history checkbox; the
   * selection listener shows the checkbox only for these.
   */
  private  Set<DeviceGroup>  withHistory = new  HashSet<>();


  

  /**
   * Reads the focused node from the main frame's scene, so copy and paste act on whichever field
   * has focus there.
   */
  Node getFocusOwner() {
	  return frameSrv.getParent().getScene().getFocusOwner();
  }
  
  /**
   * Returns the selection of the focused text field, or null when focus is elsewhere or nothing is
   * selected.
   */
  private String getSelectedText() {
	  Node n = getFocusOwner();
	  if(n instanceof TextField)
	  {
		  TextField tf = (TextField)n;
		  String t = tf.getSelectedText();
		  if(t!=null && t.length()>0)
			  return tf.getSelectedText();
	  }
	  return null;
  }
  
  @FXML
  void onCopy(ActionEvent event) {
	  // The system clipboard is fetched once and cached for both copy and paste.
	  if (systemClipboard == null) {
		  systemClipboard = Clipboard.getSystemClipboard();
	  }
	  if (systemClipboard != null) {
		  String text = getSelectedText();
		  ClipboardContent content = new ClipboardContent();
		  content.putString(text);
		  systemClipboard.setContent(content);
	  }
  }

  @FXML
  public void onPaste(ActionEvent event) {
    if (systemClipboard != null) {
      if (systemClipboard.hasContent(DataFormat.PLAIN_TEXT)) {
        String clipboardText = systemClipboard.getString();
        Node n = getFocusOwner();
        if(n instanceof TextField) {
        	logs.debug("paste {} into {}",clipboardText==null?"null":clipboardText,n);
        	TextField focusedTF = (TextField) n;
        	IndexRange range = focusedTF.getSelection();
        	String origText = focusedTF.getText();
        	int endPos = 0;
        	String updatedText = "";
        	// The selected text is dropped and replaced by the clipboard text.
        	String firstPart = origText.substring(0, range.getStart());
        	String lastPart = origText.substring(range.getEnd(), origText.length());
          
        	updatedText = firstPart + clipboardText + lastPart;
	        // Example: text "abcdef", selection 2..4 and clipboard "XY" give "abXYef" with the
	        // caret at 2 + 2 = 4; with no selection start equals end, so the caret lands right
	        // after the inserted text in both branches.
	        if (range.getStart() == range.getEnd()) {
	          endPos = range.getEnd() + clipboardText.length();
	        } else {
	          endPos = range.getStart() + clipboardText.length();
	        }
	        focusedTF.setText(updatedText);
	        focusedTF.positionCaret(endPos);
        }else
        {
        	logs.debug("no textfield, found {}",n==null?"null":n);
        }
      } else {
        logs.debug("no systemClip");
      }
    } else {
    	logs.debug("no systemClip");
    }
  }

  @FXML
  void disregardDevice(ActionEvent event) {
    // Switches the main frame back to its default screen before closing the connection.
    frameSrv.selectDefaultScreen();
    dataSrv.disconnect();
  }


  /**
   * Connects with the selected device type, stores the connection configuration and detects the
   * device in a background task.
   */
  @FXML
  public void onDetectDeviceClicked(final ActionEvent event) {
	  // Unbinding lets the button state change during detection; it is bound to the connection's
	  // busy flag again only after a successful detection.
	  detectDevice.disableProperty().unbind();
    try {
      Optional.of(getStatusService()).ifPresent((s) -> s.setTransientStatus("Open connection"));
      // Reconnects only when a type is selected; otherwise the current connection is kept.
      if(deviceTypeSelector.getValue()!=null) {
    	  String uri = deviceTypeSelector.getValue().getConnectionUri();
		frameSrv.selectDefaultScreen();
		dataSrv.disconnect();
		dataSrv.connect(uri);
      }
      Dictionary<String, Object> props = new Hashtable<>();
      logs.info("type {}", dataSrv.getConnectionUri());
      // Stored so the next start restores the checkbox: any value above 0 selects it.
      props.put("numberOfFrames", readHistory.isSelected()?HISTORY_FRAMES:0);
      if(deviceTypeSelector.getSelectionModel().selectedItemProperty().get()!=null) {
    	  props.put("deviceType", deviceTypeSelector.getSelectionModel().selectedItemProperty().get().getNameKey());
      }
      try {
		Configuration config = configAdmin.getConfiguration("com.prividex.fuji.osgi.ui.info.ConnectionConfiguration", "?");
		// A configuration with no properties has never been stored; its bundle location is cleared
		// before the first update.
		boolean isUnconfigured = config.getProperties()==null;
		if (isUnconfigured) {
			config.setBundleLocation(null);
		}
		config.update(props);
      } catch (IOException e) {
		e.printStackTrace();
      }
      translatorFactory.getTranslator(this.getClass());
      Optional.of(getStatusService()).ifPresent((s) -> s.setTransientStatus("Read device"));
      
      // Detection runs on a separate thread so the FX thread is not blocked while the device is
      // queried.
      final Task<String> t = new Task<String>() {

        @Override
        protected String call() throws Exception {
          return dataSrv.detect();
        }
};
// Task state changes are reported on the FX application thread; the status updates are still
// queued with runLater.
t.stateProperty().addListener(new ChangeListener<Worker.State>() {

  @Override
  public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
    if (newValue == Worker.State.SUCCEEDED) {
      String[] ids = null;
      String id = t.getValue();
      if (id != null) {
        // The detected identification is split on colons and handed to the default details as
        // fields, or as null when detection returned nothing.
        ids = id.toString().split(":");
      }
      defaultDetails.setIdentification(ids);
      // At least five colon-separated fields count as a detected device; for example "a:b:c:d:e"
      // gives five and passes, while "a:b" gives two and raises a warning.
      if (ids != null && ids.length >= 5) {
    	  Platform.runLater(() -> {
        Optional.of(getStatusService()).ifPresent((s) -> s.setTransientStatus("Device detection finished"));
       detectDevice.disableProperty().bind(dataSrv.getMBusDataConnection().getBusyProperty());
    	  });
      } else {
    	  Platform.runLater(() -> {
          Optional.of(getStatusService()).ifPresent((s) -> s.setTransientStatus("No device detected"));
          Optional.of(getStatusService()).ifPresent((s) -> s.setWarning("No device detected"));
    	  });

      }
    } else if (newValue == Worker.State.CANCELLED) {
      // Clearing the identification resets the default details after a cancelled or failed run.
      defaultDetails.setIdentification(null);
      Platform.runLater(() -> Optional.of(getStatusService()).ifPresent((s) -> s.setTransientStatus("Device detection cancelled")));
    } else if (newValue == Worker.State.FAILED) {
      defaultDetails.setIdentification(null);
      Platform.runLater(() -> {
      Optional.of(getStatusService()).ifPresent((s) -> s.setTransientStatus("Device detection failed"));
      Optional.of(getStatusService()).ifPresent((s) -> s.setWarning("Device detection failed!\nCannot communicate with device"));
      });
    }
  }
});
// The listener above is the only place the detection result is consumed.
new Thread(t).start();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Fetches the status service from the OSGi registry on the first call and caches it; later calls
   * reuse that instance.
   */
  private IStatusService getStatusService() {
    if (myStatusService == null) {
      BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
      ServiceReference<?> sr = bc.getServiceReference(IStatusService.class.getName());
      myStatusService = (IStatusService) bc.getService(sr);
    }
    return myStatusService;
  }


  public void setDataService(final MBusDataService dataSrv) {
    this.dataSrv = dataSrv;
  }

  
  public MainScreenGrid(final TranslatorFactoryService translatorFactory, final ConfigurationAdmin configAdmin,
      final DefaultSuperprogDetailsService defaultDetailsService, final IMainFrameService mainFrameService, final ProgressService progressService, final StageService stageService,final MBusDataService dataSrv) {
    // The default details act as the active details until a details service is set.
    defaultDetails = defaultDetailsService.getDefaultSuperprogDetails(translatorFactory);
    detailsSrv = defaultDetails;
    this.configAdmin = configAdmin;
    this.translatorFactory = translatorFactory;
    this.frameSrv=mainFrameService;
    this.progressService=progressService;
    this.stageService=stageService;
    this.dataSrv=dataSrv;
	try {

		Configuration config = configAdmin.getConfiguration(
				"com.prividex.fuji.osgi.ui.info.ConnectionConfiguration", "?");
		// No properties means nothing has been stored yet, so defaultType stays null and
		// cfgNumberOfFrames stays 0.
		if (config.getProperties() != null) {
			defaultType= (String) config.getProperties().get("deviceType");
			cfgNumberOfFrames= config.getProperties().get("numberOfFrames")==null?0:(Integer)config.getProperties().get("numberOfFrames");
			
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
    // The stored values are read before the FXML is loaded, and initialize reads them.
    FxUtils.loadFxml(this, translatorFactory.getTranslator(MainScreenGrid.class).getCurrentBundle());
  }

  @FXML
  public void initialize() {
    registerShortcuts(stageService);
    // List cells show the pane's name with its device group image scaled to 50 px high; a failed
    // image lookup only logs and leaves the cell without a graphic.
    deviceTypeSelector.setCellFactory(new Callback<ListView<ConnectionSelectionPane>, ListCell<ConnectionSelectionPane>>() {

    	@Override
	    public ListCell<ConnectionSelectionPane> call(ListView<ConnectionSelectionPane> param) {
	        final ListCell<ConnectionSelectionPane> cell = new ListCell<ConnectionSelectionPane>() {
	        	{
	        		setStyle("-fx-padding: 5px");
	        	}
	            @Override
	            protected void updateItem(ConnectionSelectionPane item, boolean empty) {
	                super.updateItem(item, empty);
	                // A fixed size of 66 px gives every popup row the same height whatever its
	                // image.
	                getListView().setFixedCellSize(ROW_HEIGHT);
	                if (item != null && !empty) {
	                    setText(item.getName());
	                    Image icon = null;
	                    try {
	                    	icon=item.getDeviceGroup().getImage();
	                    }catch (Exception e) {
	                    	logs.debug("could not find image",e);
						}
	                    ImageView iconImageView = null;
	                    if(icon!=null) {
		                    iconImageView = new ImageView(icon);
		                    iconImageView.setFitHeight(IMAGE_HEIGHT);
		                    iconImageView.setPreserveRatio(true);
	                    }
	                    setGraphic(iconImageView);
	                } else {
	                    setGraphic(null);
	                    setText(null);
	                }
	            }
	        };
	        return cell;
	    }
    });
    
    // The button cell repeats the list cell rendering so the closed combo box shows the same name
    // and icon.
    deviceTypeSelector
    .setButtonCell(new ListCell<ConnectionSelectionPane>() {
    	@Override
        protected void updateItem(ConnectionSelectionPane item, boolean empty) {
          super.updateItem(item, empty);
          if (item != null && !empty) {
              setText(item.getName());
              Image icon = null;
              try {
              	icon=item.getDeviceGroup().getImage();
              }catch (Exception e) {
              	logs.debug("could not find image",e);
			}
              if(icon!=null) {
                  ImageView iconImageView = new ImageView(icon);
  	              iconImageView.setFitHeight(IMAGE_HEIGHT);
  	              iconImageView.setPreserveRatio(true);
  	              setGraphic(iconImageView);
              }else {
                setGraphic(null);
              }
          } else {
              setGraphic(null);
              setText(null);
          }
        }
  });
	  // On each selection the data service gets the entry's URI, and the history controls are
	  // shown only when its device group is in withHistory.
	  deviceTypeSelector
    .getSelectionModel()
    .selectedItemProperty()
    .addListener(
        (observable, oldValue, newValue) -> {
        	if(deviceTypeSelector.getValue()!=null && dataSrv!=null) {
        		String uri = deviceTypeSelector.getValue().getConnectionUri();
        		setHistoryVisible(withHistory.contains(deviceTypeSelector.getValue().getDeviceGroup()));
        		dataSrv.setConnectionUri(uri);
        	}
        });
    // Items defined in FXML are copied into source and replaced by a name-sorted view of it, so
    // the combo lists entries in alphabetical order of name.
    source = FXCollections.observableArrayList();
    source.addAll(deviceTypeSelector.getItems());
     SortedList<ConnectionSelectionPane> sortedItems = new SortedList<>(source, 
    (o1, o2) -> o1.getName().compareTo(o2.getName()));
    deviceTypeSelector.setItems(sortedItems);
    // Pushes the URI of a value already selected at this point, since the listener only fires on
    // later changes.
    if(dataSrv!=null && deviceTypeSelector.getValue()!=null) {
		String uri = deviceTypeSelector.getValue().getConnectionUri();
		dataSrv.setConnectionUri(uri);
    }
    deviceConnectionParameters.setComboBox(deviceTypeSelector);

    if (defaultType != null && deviceGroupMap.get(defaultType)!=null) {
    	Platform.runLater(new Runnable() {
			
    		@Override
			public void run() {
        		deviceTypeSelector
        	      .getSelectionModel()
        	      .select(deviceGroupMap.get(defaultType));
        		dataSrv.setConnectionUri(deviceGroupMap.get(defaultType).getConnectionUri());
    	}
    	});
    }
    // The history checkbox starts checked when the stored frame count was above 0.
    readHistory.setSelected(cfgNumberOfFrames>0);
    updateDetails();
  }

	/**
	 * Hiding also unmanages the nodes so the grid closes the gap they leave.
	 */
	private void setHistoryVisible(boolean visible) {
		lbReadHistory.setVisible(visible);
		lbReadHistory.setManaged(visible);
		readHistory.setVisible(visible);
		readHistory.setManaged(visible);
		
	}

/**
 * Removes a device configurator from the selection pane of its device group.
 * @param screen
 */
  public void remove(final ConnectionConfigurator screen) {
    // Configurators of unknown groups are ignored; the pane stays in the map even when it loses
    // its last configurator.
    DeviceGroup deviceGroup = screen.getDeviceGroup();
    ConnectionSelectionPane connectionSelection = deviceGroupMap.get(deviceGroup);
    if(connectionSelection!=null)
    {
    	connectionSelection.remove(screen);
    }
  }
  /**
   * Registers a device configurator under its device group.
   * @param screen
   */
  public void add(final ConnectionConfigurator screen) {
    final DeviceGroup deviceGroup = screen.getDeviceGroup();
    // A single configurator asking for history is enough to mark its whole group.
    if(screen.isHistorySelectionVisible())
    {
    	withHistory.add(deviceGroup);
    }
    // Groups without a name key longer than two characters get no pane of their own.
    if (deviceGroup != null && deviceGroup.getNameKey() != null && deviceGroup.getNameKey().length() > 2) {
        if (!deviceGroupMap.containsKey(deviceGroup)) {
          // The pane title is the group's name key translated with the translator of the group's
          // class.
          Translator t=translatorFactory.getTranslator(deviceGroup.getClass());
          String tname = t.getString(deviceGroup.getNameKey());
          ConnectionSelectionPane pane = new ConnectionSelectionPane(configAdmin, translatorFactory, deviceGroup, dataSrv, tname);
          deviceGroupMap.put(deviceGroup, pane);
          pane.getSelector().widthProperty().addListener(new ChangeListener<Number>() {

			
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				logs.debug("Width for selector {} is {}",tname,newValue);
			}
          });
          // Queued on the FX thread, which runs runLater tasks in submission order, so the pane is
          // placed in the container before the screen-adding runnable below runs; it is shown
          // selected when its key equals the stored default type.
          Platform.runLater(() -> {
        	  deviceConnectionParameters.setContent(pane,deviceGroup.getNameKey().equals(defaultType));
        	 
        	  pane.getContent().prefWidth(deviceConnectionParameters.getWidth());
        	  
        	  // The selector width is copied once, then bound to the detect button width so both
        	  // stay equally wide.
        	  pane.getSelector().prefWidthProperty().set(detectDevice.widthProperty().get());
        	  pane.getSelector().minWidthProperty().set(detectDevice.widthProperty().get());
        	  pane.getSelector().prefWidthProperty().bind(detectDevice.widthProperty());
        	  pane.getSelector().maxWidthProperty().bind(detectDevice.widthProperty());
        	  pane.getSelector().minWidthProperty().bind(detectDevice.widthProperty());
          });
        }
    }
    ConnectionSelectionPane connectionSelection = deviceGroupMap.get(deviceGroup);
    // Adding the screen is queued after the pane creation above, so it runs against a pane already
    // in the container.
    Platform.runLater(new Runnable() {

      @Override
      public void run() {
    	connectionSelection.add(screen);
        logs.debug("Add screen {} for device type {}", screen, deviceGroup.getNameKey());
        logs.debug("Connection uri ="+screen.getConnectionUri());
        logs.debug("default type = "+defaultType);
      }
    });
    
    logs.debug("compare default type: {} and current: {} ", defaultType==null?"null":defaultType, deviceGroup.getNameKey());
    // When this group is the stored default, it is selected in the combo and its URI is set on the
    // data service, again on the FX thread.
    if (deviceGroup.getNameKey().equals(defaultType)) {
      // deviceTypeSelector is null until the FXML has been injected.
      if (deviceTypeSelector != null) {
        logs.debug("Add runnable to select {}", deviceGroup);
        Platform.runLater(new Runnable() {

          @Override
          public void run() {
            logs.debug("Selecting default type {}", deviceGroup.getNameKey());
            deviceTypeSelector.getSelectionModel().select(connectionSelection);
            dataSrv.setConnectionUri(screen.getConnectionUri());
          }

        });

      }
    }
  }



  /**
   * Replaces the detail pane with the current service's details; a service without an image view
   * falls back to the default details image.
   */
  private void updateDetails() {
    deviceDetails.getChildren().clear();
    if (detailsSrv != null) {
      ImageView view = detailsSrv.getDeviceImage();
      Image image = view !=null? view.getImage(): defaultDetails.getDeviceImage().getImage();
      currentImage.setImage(image);
      centerImage(currentImage);
      deviceDetails.getChildren().add(detailsSrv.getDetails());
      	// Focus moves to the parent later on the FX thread, and only when this grid is attached.
      	Platform.runLater(()->{
      		if(getParent()!=null)
      		getParent().requestFocus();
      	});
      
    } else {
      currentImage.setImage(null);
    }
  }

  /**
   * Offsets the image inside its fit box using the smaller of the two scale ratios; e.g. fit
   * 100x50 with a 200x50 image gives ratios 0.5 and 1.0, scale 0.5, drawn size 100x25 and offset
   * (0, 12.5).
   */
  public void centerImage(ImageView imageView) {
    Image img = imageView.getImage();
    if(img!=null)
    {
    	double w = 0;
    	double h = 0;

    	double ratioX = imageView.getFitWidth() / img.getWidth();
    	double ratioY = imageView.getFitHeight() / img.getHeight();

    	double reducCoeff = 0;
    	if(ratioX >= ratioY) {
    		reducCoeff = ratioY;
    	} else {
    		reducCoeff = ratioX;
    	}

    	w = img.getWidth() * reducCoeff;
    	h = img.getHeight() * reducCoeff;

    	imageView.setX((imageView.getFitWidth() - w) / 2);
    	imageView.setY((imageView.getFitHeight() - h) / 2);
    }
  }
  /**
   * Callers may be on any thread; the scene update is queued on the FX thread.
   */
  public void setDeviceDetailsService(final DeviceDetailsService srv) {
    detailsSrv = srv;
    Platform.runLater(() -> updateDetails());
  }

  /**
   * Unsetting any details service restores the default details with a cleared identification; the
   * argument is not compared with the current service.
   */
  public void unsetDeviceDetailsService(final DeviceDetailsService srv) {
    logs.info("unset details called");
      detailsSrv = defaultDetails;
      defaultDetails.setIdentification(null);
      Platform.runLater(() -> updateDetails());
  }


/**
 * Registers F3 and Alt+D to run detection with a null event and appends " [F3]" to the detect
 * button label; all of it runs later on the FX thread.
 */
private void registerShortcuts(StageService stageService) {
	this.stageService=stageService;
	  Platform.runLater(()->{
	    	KeyCombination f3Combination = new SonKeyCombination(translatorFactory.getTranslator(MainScreenGrid.class).getString(DETECT_DEVICE), KeyCode.F3);
	    	stageService.registerShortcut(f3Combination, ()->onDetectDeviceClicked(null));
	  		String detectText = translatorFactory.getTranslator(MainScreenGrid.class).getString(DETECT_DEVICE);
	  		detectDevice.setText(detectText.concat(" [").concat(KeyCode.F3.getName().concat("]")));
	  		KeyCombination altDCombination = new SonKeyCombination(translatorFactory.getTranslator(MainScreenGrid.class).getString(DETECT_DEVICE), KeyCode.D,KeyCombination.ALT_DOWN);
	    	stageService.registerShortcut(altDCombination, ()->onDetectDeviceClicked(null));
	
	  });
}
}
