/*
 * JavaFX panel, loaded from FXML, that shows the PC clock next to an estimated device clock, a
 * time-zone input and a set-date-and-time checkbox. A controller pairs with it through
 * setController, which reads the admin config and time-zone type from the controller and hands
 * this panel back to it. The controller then pushes the device time offset, formatter and warnings
 * in through the DeviceDateTimeUI setters. Only the constructor that takes a controller binds the
 * time-zone input visibility and starts a background timer whose ticks redraw both clocks on the
 * FX thread.
 */
package com.prividex.fxcomponents.datetime;

import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonZoneOffsetSpinner;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value=DeviceDateTimeUIImpl.FxmlRelativeFileName)
public class DeviceDateTimeUIImpl<V extends DeviceDateTimeController> extends VBox implements DeviceDateTimeUI<V> {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceDateTimeUIImpl.class);

    static final String FxmlRelativeFileName = "com/prividex/fxcomponents/datetime/views/DeviceDateTimeUIImpl.fxml";
    /**
     * A leading slash turns the relative path into an absolute class-path resource name for
     * loading.
     */
    static final String FxmlFileName = "/".concat(FxmlRelativeFileName);
    
    /**
     * Each KEY_ constant is a translator lookup key whose annotation value is its English text;
     * with no translator the raw key itself is shown.
     */
    @TranslationKey(value="Time zone")
    private static final String KEY_TIMEZONE = "key.timezone";
    @TranslationKey(value="PC date and time")
    private static final String KEY_PC_DATETIME = "key.pc_datetime";
    @TranslationKey(value="Time difference")
    private static final String KEY_TIME_DIFFERENCE = "key.time_diference";
    @TranslationKey(value="Device date and time")
    private static final String KEY_DEVICE_DATETIME = "key.device_datetime";
    @TranslationKey(value="Set date and time")
    private static final String KEY_SET_DATETIME = "key.set_datetime";
	
	
	 @FXML
	 private QuantifiedText qtPcDateTime;
	 @FXML
	 private QuantifiedText qtDevDateTime;
	
	 @FXML
	 private Label lbPCDateAndTime;
	 @FXML
	 private Label lbDeviceDateAndTime;
	 @FXML
	 private Label lbTimeZone;
	 @FXML
	 private Label lbSetDateTime;
	 
	 @FXML
	 private VBox inputsVbox;

	 @FXML
	 private VBox labelsVbox;

	 @FXML
	 Pane spacerPane;
	
	 @FXML	
	 private CheckBox cbSetDateAndTime;
	
	 @FXML
	 private SonZoneOffsetSpinner qtTimeZone;
	 @FXML
	 private HBox hbTimeZone;	 
	 @FXML 
	 private ChoiceBox<String> cbTimezone;
	
	 @FXML
	 private Label lbRtcSynchMessage;
	
	 /**
	  * True only while a non-empty sync warning is set; it is combined with the checkbox to decide
	  * the warning label's visibility.
	  */
	 private Property<Boolean> synchMessageAvailable = new SimpleBooleanProperty(false);

	 private Translator translator;
		/**
		 * Starts as NONE, which hides both time-zone inputs until setController applies the
		 * controller's type.
		 */
		private ObjectProperty<SonTimeZoneType> timeZoneType = new SimpleObjectProperty<SonTimeZoneType>(SonTimeZoneType.NONE);
		/**
		 * Offset subtracted from the PC clock to display device time; while null the timer shows
		 * --- instead.
		 */
		private Duration deviceTimeDelta;
		/**
		 * Minute precision, so with a 5 s refresh the displayed text changes at most once a
		 * minute.
		 */
		private DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");;
		private V myController;
		/**
		 * Created by the controller-taking constructor and cancelled when a tick finds the panel
		 * without a parent.
		 */
		private Timer timer;
		
		private SimpleBooleanProperty hideUnitsProperty = new SimpleBooleanProperty(false);
		
		public DeviceDateTimeUIImpl() {

			// The translator service may be absent; translator then stays null and every text
			// falls back to its raw key.
			TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
			if(translatorFactory!=null) {
				translator = translatorFactory.getTranslator(DeviceDateTimeUIImpl.class);
			}
			
			if(translator!=null) {
		        FxUtils.loadFxml(this, FxmlFileName, DeviceDateTimeUIImpl.class, this, translator.getCurrentBundle());						
			}
			else {
		        FxUtils.loadFxml(this, FxmlFileName, DeviceDateTimeUIImpl.class);			
			}

		}
		
		@FXML
		public void initialize() {

			// Needs the @FXML fields injected; each text is translated or, with no translator, the
			// key itself.
			setDeviceDateAndTimeLabel(translator!=null ? translator.getString(KEY_DEVICE_DATETIME) : KEY_DEVICE_DATETIME);
			setPCDateAndTimeLabel(translator!=null ? translator.getString(KEY_PC_DATETIME) : KEY_PC_DATETIME);
			setTimeZoneLabel(translator!=null ? translator.getString(KEY_TIMEZONE) : KEY_TIMEZONE);
			setSetDateAndTimeLabel(translator!=null ? translator.getString(KEY_SET_DATETIME) : KEY_SET_DATETIME);

			//Binding that determines the visibility of the lbRtcSynchMessage label
			//Show lbRtcSynchMessage when synchMessageAvailable property is TRUE and when checkbox
			//"Set date and time" is selected
			lbRtcSynchMessage.visibleProperty().bind(BooleanBinding.booleanExpression(synchMessageAvailable).and(cbSetDateAndTime.selectedProperty()));

			//Creation of warning icon to display inside the label lbRtcSynchMessage
			Image image = new Image(getClass().getResourceAsStream("/icons/warning_32x32.png"));
			ImageView imageView = new ImageView();
			imageView.setImage(image);
			lbRtcSynchMessage.setGraphic(imageView);


			// When units are hidden the spacer is also unmanaged, so it takes no layout space and
			// the columns close up.
			qtPcDateTime.hideUnitProperty().bind(hideUnitProperty());
			qtDevDateTime.hideUnitProperty().bind(hideUnitProperty());
			spacerPane.visibleProperty().bind(hideUnitsProperty.not());
			spacerPane.managedProperty().bind(hideUnitsProperty.not());
			
		}		
		
		public Property<Boolean> hideUnitProperty(){
			return hideUnitsProperty;

		}
		
		public DeviceDateTimeUIImpl(V controller) {			
			// Loads the FXML first so every @FXML field exists before the controller and bindings
			// touch them.
			this();
			
			setController(controller);

			boolean configSelectDateTime = false;
			//Using configuration provided by controller to initialize the value of check box "Set date and time"
			if(controller != null && controller.getAdminConfig() != null) {
				// Boolean.TRUE.equals treats a missing key or any non-Boolean value as false.
				configSelectDateTime = Boolean.TRUE.equals(controller.getAdminConfig().get("selectDateAndTime"));
			}		
			
			cbSetDateAndTime.setSelected(configSelectDateTime);

			//Show/hide ChoiceBox cbTimezone if timeZoneType is set to EXTENDED
			BooleanBinding extended = Bindings.createBooleanBinding(() -> SonTimeZoneType.EXTENDED.equals(timeZoneType.get()), timeZoneType);
			// NONE hides both inputs, SIMPLE shows only the offset spinner and EXTENDED only the
			// choice box; managed follows visible so hidden inputs take no space.
			cbTimezone.visibleProperty().bind(extended);
			cbTimezone.managedProperty().bind(extended);

			
			
			
			//Show/hide SonZoneOffsetSpinner qtTimeZone if timeZoneType is set to SIMPLE 
			BooleanBinding simple = 
				Bindings.createBooleanBinding(() -> SonTimeZoneType.SIMPLE.equals(timeZoneType.get()), timeZoneType);
				qtTimeZone.visibleProperty().bind(simple);
				qtTimeZone.managedProperty().bind(simple);
			
			//Show HBox if SonZoneOffsetSpinner qtTimeZone or ChoiceBox cbTimeZone are being displayed
			hbTimeZone.visibleProperty().bind(simple.or(extended));
			hbTimeZone.managedProperty().bind(simple.or(extended));
			
			//Show label lbTimeZone when and only when a time zone input is being displayed
			lbTimeZone.visibleProperty().bind(simple.or(extended));
			lbTimeZone.managedProperty().bind(simple.or(extended));


			// setController runs again here, after the visibility bindings exist, re-reading
			// config and type and handing this panel to the controller once more.
			if(myController !=null)
			{
				setController(myController);

			}
			if (timer!=null)timer.cancel();
			// A daemon timer, so it does not keep the JVM running; the first tick comes after 100
			// ms, then one every 5000 ms.
			timer = new Timer(true);

			//Periodically refresh the widths of the time zone inputs and the displayed PC and device date/time
			timer.schedule(new TimerTask() {               
				   @Override
				   public void run() {
				      // Ticks run on the timer's own thread, so every node update is posted to the
				      // JavaFX application thread.
				      Platform.runLater(new Runnable() {
				         @Override
				         public void run() {   
				        	 // A panel taken out of its parent has been replaced, so its timer ends.
				        	 if (getParent() == null) { timer.cancel(); return; }
				        	 // Each tick matches both time-zone inputs' preferred width to that of
				        	 // the PC date/time field.
				        	 qtTimeZone.setPrefWidth(qtPcDateTime.getPrefWidth());
				        	 cbTimezone.setPrefWidth(qtPcDateTime.getPrefWidth());
				        	 qtPcDateTime.setText(dateTimeFormatter.format(LocalDateTime.now()));
				        	 if(deviceTimeDelta != null) {
				        		 // Device time is PC time minus the delta: with a delta of 90 s
				        		 // and PC time 10:05:30, the field shows 10:04 in the default
				        		 // pattern.
				        		 qtDevDateTime.setText(dateTimeFormatter.format(LocalDateTime.now().minus(deviceTimeDelta)));
				        	 }else {
				        		 qtDevDateTime.setText("---");
				        	 }				         
				        }
				      });
				   }
				}, 100, 5000);	
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void setController(V controller) {
			myController = controller;
			// A null config or missing key leaves the checkbox unselected; a present value is cast
			// to Boolean.
			boolean configSelectDateTime = (controller.getAdminConfig()!=null && controller.getAdminConfig().get("selectDateAndTime") !=null) 
					? (Boolean) controller.getAdminConfig().get("selectDateAndTime") : false;
			cbSetDateAndTime.setSelected(configSelectDateTime);
			
			// Changing the type re-evaluates the constructor's bindings and switches which
			// time-zone input is shown.
			setTimeZoneType(controller.getTimezoneType());
			// Hands this panel to the controller last, after the checkbox and type are in place.
			controller.setDeviceDateTimeUi(this);
			
		}

		@Override
		public void setSynchWarning(String msg) {
			// A null or empty message clears and hides the label; other text shows it, but only
			// while the checkbox is selected.
			if (msg != null && msg.length() > 0) {
				lbRtcSynchMessage.setText(msg);
				synchMessageAvailable.setValue(true);
			} else {
				lbRtcSynchMessage.setText("");
				synchMessageAvailable.setValue(false);
			}
		}
		
		/**
		 * Sets value of timeZoneType property
		 * @param type new value for timeZoneType property
		 */
		public void setTimeZoneType(SonTimeZoneType type) {
			timeZoneType.setValue(type);
		}
		/**
		 * Gets current value of property timeZoneType
		 * @return value of timeZoneType property
		 */
		public SonTimeZoneType getTimeZoneType() {
			return timeZoneType.getValue();
		}
		/**
		 * Gets timeZoneType property, to enable binding/listening with external properties
		 * @return timeZoneType property
		 */
		public ObjectProperty<SonTimeZoneType> getTimeZoneProperty(){
			return timeZoneType;
		}
		
		/* (non-Javadoc)
		 * @see com.prividex.fxcomponents.datetime.DeviceDateTimeUI#setDeviceDateTimeTooltip(java.lang.String)
		 */
		@Override
		public void setDeviceDateTimeTooltip(String deviceOffset) {
			// Shown as the translated Time difference text (or its raw key), a colon, then the
			// offset as given.
			final Tooltip tooltip = new Tooltip((translator!=null ? translator.getString(KEY_TIME_DIFFERENCE) : KEY_TIME_DIFFERENCE) + ": " + deviceOffset);
			
			qtDevDateTime.setTooltip(tooltip);

		}

		/* (non-Javadoc)
		 * @see com.prividex.fxcomponents.datetime.DeviceDateTimeUI#setTimeZoneLabel(java.lang.String)
		 */
		@Override
		public void setTimeZoneLabel(String key) {
			lbTimeZone.setText(key);
		}

		/* (non-Javadoc)
		 * @see com.prividex.fxcomponents.datetime.DeviceDateTimeUI#setPCDateAndTimeLabel(java.lang.String)
		 */
		@Override
		public void setPCDateAndTimeLabel(String key) {
			lbPCDateAndTime.setText(key);
		}

		/* (non-Javadoc)
		 * @see com.prividex.fxcomponents.datetime.DeviceDateTimeUI#setDeviceDateAndTimeLabel(java.lang.String)
		 */
		@Override
		public void setDeviceDateAndTimeLabel(String key) {
			lbDeviceDateAndTime.setText(key);
		}

		/* (non-Javadoc)
		 * @see com.prividex.fxcomponents.datetime.DeviceDateTimeUI#setSetDateAndTimeLabel(java.lang.String)
		 */
		@Override
		public void setSetDateAndTimeLabel(String key) {
			// The checkbox's own text is cleared so the separate label carries the caption.
			cbSetDateAndTime.setText("");
			lbSetDateTime.setText(key);
		}

		/* (non-Javadoc)
		 * @see com.prividex.fxcomponents.datetime.DeviceDateTimeUI#getTimeZoneValueProperty()
		 */
		@Override
		public Property<ZoneId> getTimeZoneValueProperty() {
			
			// The spinner's value factory holds the selected zone, so callers read or bind its
			// value property directly.
			return qtTimeZone.getValueFactory().valueProperty();
		}
		
		@Override
		public void setDeviceTimeDifference(Duration delta) {
			// The next timer tick reads this value, so the device field updates within about 5 s.
			deviceTimeDelta = delta;
	
		}
		
		/* (non-Javadoc)
		 * @see com.prividex.fxcomponents.datetime.DeviceDateTimeUI#setDateTimeFormatter(java.time.format.DateTimeFormatter)
		 */
		@Override
		public void setDateTimeFormatter(DateTimeFormatter dateTimeFormatter) {
			this.dateTimeFormatter = dateTimeFormatter;
			
		}
		
		@Override
		public void setTimeZoneItems(ZoneId[] tzValues) {
		}

		@Override
		public void setTimeZoneConverter(StringConverter<ZoneId> tzConverter) {
		}
		/* (non-Javadoc)
		 * @see com.prividex.fxcomponents.datetime.DeviceDateTimeUI#getSetDateTimeProperty()
		 */
		@Override
		public Property<Boolean> getSetDateTimeProperty(){
			// The checkbox selection itself, so setting this property ticks or unticks the box.
			return cbSetDateAndTime.selectedProperty();
		}
		public Double getLabelsMinWidth() {
			// Minimum width of the labels column, computed for a height of 10.
			return labelsVbox.minWidth(10);
		}
		
		public DoubleProperty getLabelsPrefWidthProperty()  {
			return  labelsVbox.prefWidthProperty();
		}

		public ReadOnlyDoubleProperty getInputsMinWidthProperty() {
			// The column's current laid-out width, which changes after each layout pass.
			return inputsVbox.widthProperty();
		}
}
