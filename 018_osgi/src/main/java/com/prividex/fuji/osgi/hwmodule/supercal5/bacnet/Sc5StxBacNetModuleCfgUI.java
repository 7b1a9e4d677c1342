/*
 * Builds the JavaFX panel for editing a BACnet module's settings and exposes each setting as a
 * property that a configurator can read and write. The constructor picks up the translator and the
 * configurator, then loads the FXML view; initialize wires each control to its backing property so
 * that a change on either side shows on the other. The communication settings are enum choice
 * boxes paired with integer properties. The COV objects are a set of check boxes folded into one
 * bit mask. The MAC address spinner cycles through 0 to 127 plus 255, with special text for 0 and
 * 255. The configurator is handed this panel only after that wiring, and the COV scroll area's
 * height is refitted on resize and the first time the window shows.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.bacnet;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.TextFormatterUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.supercal5.Supercal5ModuleBacNetBaudRate;
import com.prividex.tasks.supercal5.Supercal5ModuleBacNetCovuObjects;
import com.prividex.tasks.supercal5.Supercal5ModuleModBusParity;
import com.prividex.tasks.supercal5.Supercal5ModuleModBusStopBits;
import com.prividex.tasks.supercal5.Supercal5ModuleModBusType;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.TilePane;
import javafx.stage.Window;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/fuji/osgi/hwmodule/supercal5/bacnet/views/Sc5StxBacNetModuleCfgUI.fxml")
public class Sc5StxBacNetModuleCfgUI extends AnchorPane {

	   // covu heartbeat value [60-86400]
    private static final int COVU_HEART_BEAT_MIN = 60;
    private static final int COVU_HEART_BEAT_MAX = 86400;

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5StxBacNetModuleCfgUI.class);

	/** Text shown in the MacAddress spinner for the automatically assigned mac address (value 255) */
    protected static final String AUTO_MAC  = "AutoMAC";

    /**
     * Fallback label for MAC value 0 when no translator is given; otherwise the translation of
     * FAB_KEY is used.
     */
    protected static final String FAB_DEFAULT = "2 last fab no.";
    @TranslationKey("2 last fab no.")
    protected static final String FAB_KEY = "key.twolastfabno";

    /**
     * Fallback tooltip text for MAC value 0, used when the translator is null.
     */
    protected static final String FAB_TOOLTIP_DEFAULT = "Two last digits of the fabrication number";
    @TranslationKey("Two last digits of the fabrication number")
    protected static final String FAB_TOOLTIP_KEY = "key.twolastdigitsofthefabricationnumber";


	/**
	 * Stays null when the constructor receives any other Configurator type; initialize then skips
	 * registration.
	 */
	private Sc5BacNetModuleConfigurator configurator;
	/** The translator factory */
	TranslatorFactoryService translatorFactory;

	@FXML
	ChoiceBox<Supercal5ModuleModBusType> modBusType;
	/**
	 * Integer code of the selected ModBus type, kept in step with modBusType by pairRange; the
	 * getters expose this property, not the choice box, and baud, parity and stopBits work the
	 * same way.
	 */
	IntegerProperty type = new SimpleIntegerProperty();

	@FXML
	Spinner<Number> macAddress;

	@FXML
	ChoiceBox<Supercal5ModuleBacNetBaudRate> modBusBaud;
	IntegerProperty baud = new SimpleIntegerProperty();

	@FXML
	ChoiceBox<Supercal5ModuleModBusParity> modBusParity;
	IntegerProperty parity = new SimpleIntegerProperty();

	@FXML
	ChoiceBox<Supercal5ModuleModBusStopBits> modBusStopBits;
	IntegerProperty stopBits = new SimpleIntegerProperty();

	@FXML
	QuantifiedInteger protocolRevision;

	@FXML
	QuantifiedInteger resetCounter;

	@FXML
	QuantifiedInteger vendorId;

	@FXML
	QuantifiedText vendorName;

	@FXML
    QuantifiedInteger deviceId;

	@FXML
	QuantifiedInteger covuHeartBeat;

	/**
	 * Bit mask of the ticked COV objects: bit n is set while the check box for the constant whose
	 * integer value is n is selected.
	 */
	LongProperty covuObjects = new SimpleLongProperty();


	@FXML
    QuantifiedInteger maxMaster;

	@FXML
	TilePane covuPane;

	@FXML
	ScrollPane covuScrollPane;

	@FXML
	BorderPane borderPane;

	/** Dialog multi language support */
	private Translator translator;

	/**
	 * Keeps the translator factory, takes a translator for this class, and accepts the
	 * configurator only if it is a Sc5BacNetModuleConfigurator.
	 */
	public Sc5StxBacNetModuleCfgUI(Configurator<Sc5HwModule> cfg, TranslatorFactoryService translatorFactory) {
	    this.translatorFactory = translatorFactory;
	    translator = translatorFactory.getTranslator(Sc5StxBacNetModuleCfgUI.class);

		// Any other Configurator is only logged; the panel still loads and works, but nothing is
		// registered with that configurator.
		if(cfg instanceof Sc5BacNetModuleConfigurator){
			LOG.debug("Sc5MbusModuleConfigurator configurator");
			configurator = (Sc5BacNetModuleConfigurator)cfg;
		} else {
			LOG.debug("Unknown configurator");
		}
		// The fields that initialize reads, translatorFactory and configurator, are both assigned
		// before the view is loaded with the current bundle.
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize "+ this);

		pairRange(modBusType, type);
		pairBaud(modBusBaud, baud);
		pairParity(modBusParity, parity);
		pairStopBits(modBusStopBits, stopBits);

		// The COV check box labels come from the translator of the COV objects enum, not from this
		// panel's bundle.
		Translator t = translatorFactory.getTranslator(Supercal5ModuleBacNetCovuObjects.class);

		for(Supercal5ModuleBacNetCovuObjects val : Supercal5ModuleBacNetCovuObjects.values()){
			CheckBox cb = new CheckBox(t.getString(val));

			// Each box carries its bit as user data; for example, a constant with integer value 3
			// gets 1<<3 = 8.
			cb.setUserData(new Long(1<<val.getIntegerValue()));
			// Ticking ORs the box's bit into covuObjects and unticking clears it with AND NOT. For
			// example, ticking the boxes for bits 1 and 4 gives 5, and then unticking the first
			// leaves 4. The box reaches the listener through setCheckBox, which stores it and
			// returns the listener itself.
			cb.selectedProperty().addListener(new ChangeListener<Boolean>() {
				private CheckBox cb;
				@Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

					if(newValue){
						covuObjects.setValue( covuObjects.getValue().longValue() | ((Long)cb.getUserData()).longValue());
					} else {
						covuObjects.setValue(covuObjects.getValue().longValue() & ~((Long)cb.getUserData()).longValue());
					}
				}

				public ChangeListener<? super Boolean> setCheckBox(CheckBox cb){
					this.cb = cb;
					return this;
				}
			}.setCheckBox(cb));

		    covuPane.getChildren().add(cb);
		}

		// Reverse direction: a mask set from outside selects exactly the boxes whose bit is in it.
		// Setting a box to the state it already has fires no change, so this does not loop back
		// into covuObjects.
		covuObjects.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                for(Node n : covuPane.getChildren()){
                    if(n instanceof CheckBox){
                        CheckBox cb = (CheckBox)n;
                        cb.selectedProperty().set((newValue.longValue() & (Long)cb.getUserData()) > 0);
                    }
                }
            }
        });
		// Heartbeat entry is limited to 60 through 86400.
		covuHeartBeat.setMin(COVU_HEART_BEAT_MIN);
		covuHeartBeat.setMax(COVU_HEART_BEAT_MAX);

		// The editor parses and shows its text with MacAddressConverter, so a typed label such as
		// the auto text maps back to 255.
		TextFormatter<Number> formatter = TextFormatterUtils.getIntegerFormatter(3, new MacAddressConverter<>(translator) );
		macAddress.getEditor().setTextFormatter(formatter);
		// Custom stepping keeps the value within 0 to 127 or at 255, with 255 placed after 127 and
		// before 0 in the cycle.
		macAddress.valueFactoryProperty().set( new SpinnerValueFactory<Number>() {
		    /**
		     * (non-Javadoc)
		     * @see javafx.scene.control.SpinnerValueFactory#decrement(int)
		     */
            @Override
            public void decrement(int steps) {
                // Stepping down from 255 always lands on 127, whatever the step count.
                if(getValue().intValue() == 255) {
                    setValue(127);
                } else {
                  // A result below 0 wraps to 255, so 0 minus 1 gives 255, and a result in 128 to
                  // 254 snaps to 255. A result above 255 can only come from a negative step count
                  // or a current value above 255, and it goes to 0.
                  int newVal = getValue().intValue() - steps;
                  if(newVal > 255)
                      setValue(0);
                  else if(newVal < 0)
                      setValue(255);
                  else if(newVal > 127 && newVal < 255)
                      setValue(255);
                  else
                      setValue(newVal);
                }
            }

            /**
             * (non-Javadoc)
             * @see javafx.scene.control.SpinnerValueFactory#increment(int)
             */
            @Override
            public void increment(int steps) {
                // Stepping up from 127 goes to 255 for any step count.
                if(getValue().intValue() == 127) {
                    setValue(255);
                } else {
                  // A result past 255 wraps to 0, so 255 plus 1 gives 256 and then 0. A result in
                  // 128 to 254 snaps to 255, so 126 plus 3 gives 129 and then 255.
                  int newValue = getValue().intValue() + steps;
                  if(newValue > 255 || newValue < 0)
                      setValue(0);
                  else if(newValue > 127 && newValue < 255)
                      setValue(255);
                  else
                      setValue(newValue);
                }
            }
		});

		// Fits the COV scroll area into the height left below the center region: the new height,
		// minus the larger of 100 and the center's height, minus 30. For example, 600 with a 350
		// high center gives 220, while an 80 high center uses the floor of 100 and gives 470.
		heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
               double newViewPortHeight = newValue.intValue() - (Math.max(100,((Region)borderPane.getCenter()).getHeight()))-30;
               LOG.debug("Height {} {} {} ", newValue.intValue(), ((Region)borderPane.getCenter()).getHeight(), newViewPortHeight);
               covuScrollPane.setPrefViewportHeight( newViewPortHeight );
               // Lays out the parent again so that the new viewport height takes effect right
               // away.
               getParent().layout();
            }
        });

		// The spinner shows the text from the value factory's converter, so the factory gets the
		// same MAC converter as the editor's formatter.
		macAddress.valueFactoryProperty().get().setConverter(new MacAddressConverter<>(translator));
		// Binding first copies the formatter's current value into the factory, and that is the
		// value the stepping methods and the tooltip check below read.
		macAddress.valueFactoryProperty().get().valueProperty().bindBidirectional((Property<Number>) macAddress.getEditor().getTextFormatter().valueProperty() );

		// Tooltip explaining the 0 setting, with the built-in text when there is no translator.
		Tooltip lastDigitsToolTip = new Tooltip( translator == null ?
		        FAB_TOOLTIP_DEFAULT :
		        translator.getString(FAB_TOOLTIP_KEY));
        // The tooltip is attached only while the value is 0.
        macAddress.setTooltip( (macAddress.valueFactoryProperty().get().valueProperty().get().intValue()==0) ? lastDigitsToolTip : null);
        macAddress.valueFactoryProperty().get().valueProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Moving to 0 attaches the tooltip and leaving 0 removes it; moves between other
                // values leave it unset.
                if(newValue.intValue() == 0){
                    macAddress.setTooltip(lastDigitsToolTip );
                } else if(oldValue.intValue() == 0 && newValue.intValue() != 0){
                    macAddress.setTooltip(null);
                }
            }
        });

		// Registered only after every pairing and listener is in place, so values written through
		// the getters from then on reach the controls.
		if(configurator != null){
			configurator.setConfigUi(this);
		}

		requestLayout();

		// Tracks whether the window holding this panel is showing, rebinding when the panel moves
		// to another scene or the scene moves to another window; it is false while either is
		// absent.
		BooleanProperty showing = new SimpleBooleanProperty();
        ChangeListener<Window> windowListener = (observable,oldWindow,newWindow) -> {
               showing.unbind();
               if (newWindow != null) {
                   showing.bind(newWindow.showingProperty());
               } else {
                   showing.set(false);
               }
        };
		// On a scene change the window listener moves from the old scene to the new one, so only
		// the current scene's window is followed.
		ChangeListener<Scene> sceneListener = (observable,oldScene,newScene) -> {
               showing.unbind();
               if (oldScene != null) {
                   oldScene.windowProperty().removeListener(windowListener);
               }
               if (newScene == null) {
                   showing.set(false);
               } else {
                   newScene.windowProperty().addListener(windowListener);
                   if (newScene.getWindow() == null) {
                       showing.set(false);
                   } else {
                       showing.bind(newScene.getWindow().showingProperty());
                   }
               }
        };
        sceneProperty().addListener(sceneListener);
		// Applies the same logic to the scene the panel already has, since the scene listener
		// fires only on later changes.
		if (getScene() == null) {
		   showing.set(false);
		} else {
		   getScene().windowProperty().addListener(windowListener);
		   if (getScene().getWindow() == null) {
		       showing.set(false);
		   } else {
		       showing.bind(getScene().getWindow().showingProperty());
		   }
		}
		// The first time the window shows, the scroll viewport is sized to the parent's height
		// minus 190, so 700 gives 510, and focus goes to the device id field. alreadyCalled makes
		// this run once; later hide and show cycles do nothing here.
		showing.addListener(new ChangeListener<Boolean>(){
		    boolean alreadyCalled=false;
		    @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if(newValue && !alreadyCalled){
                    LOG.debug("showing changed, redo layout");
                    double val = ((Region)getParent()).getHeight();
                    double newViewPortHeight = val - 190;
                    LOG.debug("Height {} {} {} ", val, ((Region)borderPane.getCenter()).getHeight(), newViewPortHeight);
                    covuScrollPane.setPrefViewportHeight( newViewPortHeight );
                    layout();
                    deviceId.requestFocus();
                    alreadyCalled=true;
                }
            }
		});

	}


	/**
	 * Links the type choice box with its integer property both ways. The box lists every enum
	 * constant with translated labels and starts at the constant for the property's current value.
	 * Each listener sets the other side, and the echo back sets an equal value, which fires no
	 * further change, so the pair does not loop.
	 */
	protected void pairRange(ChoiceBox<Supercal5ModuleModBusType> range, IntegerProperty rangeProperty) {
		range.setItems(FXCollections.observableArrayList(Supercal5ModuleModBusType.values()));
		range.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5ModuleModBusType.class));
		range.setValue(Supercal5ModuleModBusType.fromIntegerValue(rangeProperty.intValue()));

		range.valueProperty().addListener(new ChangeListener<Supercal5ModuleModBusType>() {
            @Override
            public void changed(ObservableValue<? extends Supercal5ModuleModBusType> observable,
                    Supercal5ModuleModBusType oldValue, Supercal5ModuleModBusType newValue) {
                rangeProperty.setValue(newValue.getIntegerValue());
            }
        });
        rangeProperty.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                range.setValue(Supercal5ModuleModBusType.fromIntegerValue(newValue.intValue()));
            }
        });

	}
	/**
	 * Same two-way link as pairRange, for the baud rate enum and its integer property.
	 */
	protected void pairBaud(ChoiceBox<Supercal5ModuleBacNetBaudRate> baud, IntegerProperty baudProperty) {
		baud.setItems(FXCollections.observableArrayList(Supercal5ModuleBacNetBaudRate.values()));
		baud.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5ModuleBacNetBaudRate.class));
		baud.setValue(Supercal5ModuleBacNetBaudRate.fromIntegerValue(baudProperty.intValue()));
		baud.valueProperty().addListener(new ChangeListener<Supercal5ModuleBacNetBaudRate>() {
            @Override
            public void changed(ObservableValue<? extends Supercal5ModuleBacNetBaudRate> observable,
                    Supercal5ModuleBacNetBaudRate oldValue, Supercal5ModuleBacNetBaudRate newValue) {
                baudProperty.setValue(newValue.getIntegerValue());
            }
        });
        baudProperty.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                baud.setValue(Supercal5ModuleBacNetBaudRate.fromIntegerValue(newValue.intValue()));
            }
        });

	}
	/**
	 * Same two-way link as pairRange, for the parity enum.
	 */
	protected void pairParity(ChoiceBox<Supercal5ModuleModBusParity> parity, IntegerProperty parityProperty) {
		parity.setItems(FXCollections.observableArrayList(Supercal5ModuleModBusParity.values()));
		parity.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5ModuleModBusParity.class));
		parity.setValue(Supercal5ModuleModBusParity.fromIntegerValue(parityProperty.intValue()));
		parity.valueProperty().addListener(new ChangeListener<Supercal5ModuleModBusParity>() {
            @Override
            public void changed(ObservableValue<? extends Supercal5ModuleModBusParity> observable,
                    Supercal5ModuleModBusParity oldValue, Supercal5ModuleModBusParity newValue) {
                parityProperty.setValue(newValue.getIntegerValue());
            }
        });
        parityProperty.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                parity.setValue(Supercal5ModuleModBusParity.fromIntegerValue(newValue.intValue()));
            }
        });

	}
	/**
	 * Same two-way link as pairRange, for the stop bits enum.
	 */
	protected void pairStopBits(ChoiceBox<Supercal5ModuleModBusStopBits> stopBits, IntegerProperty stopBitsyProperty) {
		stopBits.setItems(FXCollections.observableArrayList(Supercal5ModuleModBusStopBits.values()));
		stopBits.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5ModuleModBusStopBits.class));
		stopBits.setValue(Supercal5ModuleModBusStopBits.fromIntegerValue(stopBitsyProperty.intValue()));
		stopBits.valueProperty().addListener(new ChangeListener<Supercal5ModuleModBusStopBits>() {
            @Override
            public void changed(ObservableValue<? extends Supercal5ModuleModBusStopBits> observable,
                    Supercal5ModuleModBusStopBits oldValue, Supercal5ModuleModBusStopBits newValue) {
                stopBitsyProperty.setValue(newValue.getIntegerValue());
            }
        });
        stopBitsyProperty.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                stopBits.setValue(Supercal5ModuleModBusStopBits.fromIntegerValue(newValue.intValue()));
            }
        });

	}

    /** @return the type */
    public Property<Number> getType() {
        return type;
    }

    /** @return the parity */
    public Property<Number> getParity() {
        return parity;
    }

    /** @return the stopBits */
    public Property<Number> getStopBits() {
        return stopBits;
    }

    /** @return the baud */
    public Property<Number> getBaud() {
        return baud;
    }

    /** @return the macAddress */
    public Property<Number> getMacAddress() {
        // Returns the factory's value property, which is bound both ways to the editor formatter's
        // value, so writes to it also change the editor text.
        return macAddress.getValueFactory().valueProperty();
    }

    /** @return the protocolRevision */
    public Property<Number> getProtocolVersion() {
        return protocolRevision;
    }
    /** @return the resetCounter */
    public Property<Number> getResetCounter() {
        return resetCounter;
    }
    /** @return the vendorId */
    public Property<Number> getVendorId() {
        return vendorId;
    }
    /** @return the vendorName */
    public Property<String> getVendorName() {
        return vendorName;
    }
    /** @return the deviceId */
    public Property<Number> getdeviceId() {
        return deviceId;
    }
    /** @return the covuHeartBeat */
    public QuantifiedInteger getCovuHeartBeat() {
        // Unlike the other getters, this one hands out the control itself rather than a Property.
        return covuHeartBeat;
    }
    /** @return the covuList */
    public Property<Number> getCovuList() {
        // Returns the COV bit mask; writing it reselects the check boxes through the listener set
        // up in initialize.
        return covuObjects;
    }

    /** @return the maxMaster */
    public Property<Number> getMaxMaster() {
        return maxMaster;
    }

    /**
     * Maps MAC values to text and back. Values 1 to 127 show as numbers, 0 shows as the
     * fabrication-number label, and anything else, null included, shows as the auto text. Parsing
     * turns the auto text into 255, the label into 0, a number from 0 to 127 into itself, and any
     * other text into 255.
     */
    class MacAddressConverter<T extends Number> extends StringConverter<Number>{

        /**
         * Range of the plain numeric addresses; 255 lies outside it, which is why it prints as the
         * auto text.
         */
        final int min = 0;
        final int max = 127;

        //default values if translator is not set
        private String AUTO = AUTO_MAC ;
        /**
         * Replaced with the translation of FAB_KEY when a translator is given; the auto text is
         * never translated.
         */
        private String FAB = FAB_DEFAULT;

        public MacAddressConverter(Translator translator) {
            if (translator!=null) {
                FAB = translator.getString(FAB_KEY);
            }
        }

        @Override
        public String toString(Number object) {
            // For example, 255 prints as the auto text, 42 as 42, and 0 as the fabrication label.
            if(object == null ||object.intValue()<min || object.intValue()>max) {
                return AUTO ;
            } else if (object.intValue()>0) {
                return object.toString();
            } else {
                return FAB;
            }
        }

        @Override
        public Number fromString(String string) {
            // The two labels are compared before parsing because neither of them is a number.
            if(AUTO.equals(string)) {
                  return new Integer(255);
            } else if (FAB.equals(string)) {
                return new Integer(0);
            }
            try {
                int val = Integer.parseInt(string);
                // Out-of-range numbers fall back to 255, so 200 gives 255; text that is not a
                // number, such as abc, also gives 255 in the catch below.
                if (val>max || val<min) {
                    return new Integer(255);
                }
                return new Integer(val);
            } catch(NumberFormatException e) {
              return new Integer(255);
            }
        }
    }
}
