package com.prividex.fxcomponents;

import com.prividex.units.conversion.PhysicalQuantity;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>QuantifiedFieldBase</code> is a <code>GridPane</code> based component that is able to read 
 * and present a value (of generic type <code>T</code>) together with a unit.
 * The unit can be manipulated both as a simple string in a 
 * property (@see  {@link QuantifiedField#getUnit()}) or as a physical unit
 * (@see  {@link QuantifiedField#getPhysicalUnit()}).
 * The actual value is stored in a bindable JavaFx property. Also, {@link StringConverter}
 * instances can be provided if the field is supposed to show the value in a different representation as what
 * the toString() of the underlying value returns.
 * 
 *
 * @param <T> Type of the underlying value
 */
public abstract class QuantifiedFieldBase <T>  extends GridPane implements  QuantifiedField<T> {
	private static final String QUANTIFIED_FIELD_CSS_NAME = "prividex-quantified-field";
	protected final static Logger LOG = LoggerFactory.getLogger(QuantifiedFieldBase.class);

	@FXML
	protected TextField tfOutput;

	@FXML
	protected Label lbUnit;

	private final BooleanProperty isValid = new SimpleBooleanProperty();

	private final QuantifiedProperty<T> valueProperty;

	// Set while the UI is being updated from the value, so that the focus listener
	// does not write the text back to the value meanwhile
	private boolean blockSourceUpdate = false;

	protected StringConverter<T> converter;

	private boolean debugActive = false;

	private String debugName;
	
	private BooleanProperty hideUnitProperty = new SimpleBooleanProperty(false);
			
	/**
	 * Registers the same refresh for value, physical unit and unit string changes, so any change rewrites
	 * both the text and the unit label; the listeners fire before FXML injection, so a change
	 * before initialize() would reach null fields.
	 */
	protected QuantifiedFieldBase(QuantifiedProperty<T> newValue) {
		this.valueProperty = newValue;
		isValid.set(true);
		valueProperty().addListener(getSourceListener());
		getPhysicalUnitProperty().addListener(getSourceListener());
		getUnitProperty().addListener(getSourceListener());
	}

	@FXML
	public void initialize() {
		// Shows the value present at construction, since the source listener only reacts to later
		// changes.
		updateUI(getValue(), getPhysicalUnit());
		tfOutput.getStyleClass().add(QUANTIFIED_FIELD_CSS_NAME);
		lbUnit.visibleProperty().bind(hideUnitProperty.not());
		lbUnit.managedProperty().bind(hideUnitProperty.not());
		// Expects at least two column constraints from the loaded view; fewer throws
		// IndexOutOfBoundsException.
		ColumnConstraints cons = getColumnConstraints().get(1);
		cons.prefWidthProperty();
	}
	
	/**
	 * @param name - a string that is used in debug statements for this field
	 */
	public void setDebugName(String name) {
		this.debugName = name;
	}

	/**
	 * @return - a string that is used in debug statements for this field
	 */
	public String getDebugName() {
		return debugName != null ? debugName : this.toString();
	}

	/**
	 * Set a debug flag for this field that will enable some extra logging.
	 * @param debug The debug flag value
	 * 
	 */
	public void setDebugActive(boolean debug) {
		this.debugActive = debug;
	}

	/**
	 * @return The debug flag value
	 */
	public boolean isDebugActive() {
		return debugActive;
	}

	/**
	 * Returns a focus listener that writes the text back to the value only when focus is lost
	 * (newValue false) and no UI refresh is running.
	 */
	protected ChangeListener<Boolean> getUIListener() {
		return new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (!newValue && !blockSourceUpdate) {
					if (converter != null) {
						// With a converter the text is parsed to T; without one the subclass
						// decides how to read the raw string.
						updateSource(converter.fromString(getText()));
					}else {
						updateSource(getText());
					}
				}
			}
		};
	}

	abstract void updateSource(String text);

	protected void updateSource(T value) {
		if (isDebugActive()) {
			LOG.debug("{} updateSource called with {}",  getDebugName(), value);
		}
		setValue(value);
	}


	protected ChangeListener<Object> getSourceListener() {
		return new ChangeListener<Object>() {

			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				updateUI(getValue(), getPhysicalUnit());
			}
		};
	}
	
	protected void updateUI(T value, PhysicalQuantity<PhysicalQuantity<?>> physicalUnit) {
		// Raised so the text change below is not written back to the value by the focus listener;
		// it is reset on normal return only, so an exception from the converter leaves it set.
		blockSourceUpdate = true;
		// A physical unit takes precedence over the plain unit string for the label.
		if (physicalUnit != null) {
			lbUnit.setText(physicalUnit.getUnit());	
		}else {
			lbUnit.setText(getUnit());
		}		
		if (converter != null) {
			setText(converter.toString(value));
		}else if (value != null){
			setText(value.toString());
		}
		blockSourceUpdate = false;
	}
	
	/* Text formatting related */
	public void setConverter(StringConverter<T> newConverter) {
		this.converter = newConverter;
		if (tfOutput.getTextFormatter() != null) {
			TextFormatter<T> textFormatter = new TextFormatter<T>(converter, null,
					tfOutput.getTextFormatter().getFilter());
			tfOutput.setTextFormatter(textFormatter);
		}
	}

	/**
	 * Set a new formatter to be used for the text of this property. Its value converter, if any,
	 * becomes the converter of this field.
	 */
	public void setTextFormatter(TextFormatter newFormatter) {
		if (isDebugActive()){
			LOG.debug("Formatter set for " + getDebugName(), new Throwable("For call stack"));
		}
		tfOutput.setTextFormatter(newFormatter);
		if (newFormatter != null) {
			this.converter = newFormatter.getValueConverter();
		}
	}

	/* JavaFx value/UI related */
	/**
	 * @return The property that is fired when the input field is focused or unfocused.
	 */
	public ReadOnlyBooleanProperty fieldFocusedProperty() {
		return tfOutput.focusedProperty();
	}

	/* Validator related */
	public ReadOnlyBooleanProperty isValidProperty() {
		return isValid;
	}
	
	public boolean isValid() {
		return isValid.getValue();
	}
	
	public boolean getValid() {
		return isValid();
	}
	
	/**
	 * Colours the field white when valid and pink when invalid, then updates the observable flag.
	 */
	public void setValid(boolean isValidInput) {
		if (isValidInput) {
			tfOutput.setStyle("-fx-control-inner-background: #FFFFFF");
		}
		else {
			tfOutput.setStyle("-fx-control-inner-background: #FFB6C1");
		}
		isValid.set(isValidInput);
	}


	/** Fwd methods to text field */
	public StringProperty textProperty() {
		return tfOutput.textProperty();
	}

	public String getText() {
		return tfOutput.getText();
	}

	public void setText(final String text) {
		tfOutput.setText(text);
	}

	/** Fwd methods to text field */
	public BooleanProperty editableProperty() {
		return tfOutput.editableProperty();
	}

	@Override
	public boolean getEditable() {
		return isEditable();
	}
	
	public boolean isEditable() {
		return editableProperty().get();
	}

	public void setEditable(boolean value) {
		editableProperty().set(value);
	}

	@Override
	public StringProperty getUnitProperty() {
		return valueProperty.getUnitProperty();
	}


	@Override
	public String getUnit() {
		return getUnitProperty().get();
	}

	@Override
	public void setUnit(String unit) {
		getUnitProperty().set(unit);
	}

	/*  Property/Observable specific */
	
	@Override
	public void bind(ObservableValue<? extends T> observable) {
		valueProperty.bind(observable);
	}

	@Override
	public void unbind() {
		valueProperty.unbind();
	}
	
	@Override
	public boolean isBound() {
		return valueProperty.isBound();
	}
	
	@Override
	public void bindBidirectional(Property<T> other) {
		valueProperty.bindBidirectional(other);
	}

	@Override
	public void unbindBidirectional(Property<T> other) {
		valueProperty.unbindBidirectional(other);
	}
	
	@Override
	public Object getBean() {
		return valueProperty.getBean();
	}

	@Override
	public String getName() {
		return valueProperty.getName();
	}

	@Override
	public void addListener(ChangeListener<? super T> listener) {
		valueProperty.addListener(listener);
	}

	@Override
	public void removeListener(ChangeListener<? super T> listener) {
		valueProperty.removeListener(listener);
	}

	@Override
	public T getValue() {
		return valueProperty.getValue();
	}

	@Override
	public void addListener(InvalidationListener listener) {
		valueProperty.addListener(listener);
	}

	@Override
	public void removeListener(InvalidationListener listener) {
		valueProperty.removeListener(listener);
	}

	@Override
	public void setValue(T value) {
		valueProperty.setValue(value);
	}
	
	@Override
	public Property<T> valueProperty() {
		return valueProperty;
	}
	
	@Override
	public PhysicalQuantity<PhysicalQuantity<?>> getPhysicalUnit(){
		return valueProperty.getPhysicalUnit();
	}

	@Override
	public void setPhysicalUnit(PhysicalQuantity<PhysicalQuantity<?>> physicalPropertyUnit) {
		if (isDebugActive()){
			LOG.debug("{} setPhysicalUnit called with {}", getDebugName() , physicalPropertyUnit);
		}
		this.valueProperty.setPhysicalUnit(physicalPropertyUnit);		
	}
	
	@Override
	public ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> getPhysicalUnitProperty() {
		return valueProperty.getPhysicalUnitProperty();
	}	
	
	public void setTooltip(Tooltip tt) {
		tfOutput.setTooltip(tt);
	}
	
	public TextField getInputField() {
		return tfOutput;
	}

	public BooleanProperty hideUnitProperty() {
		return hideUnitProperty;
	}
	
	@Override
	public boolean getHideUnit() {
		return isHideUnit();
	}
	
	public boolean isHideUnit() {
		return hideUnitProperty().get();
	}

	public void setHideUnit(boolean value) {
		hideUnitProperty().set(value);
	}
}
