package com.prividex.fuji.osgi.readout.entities;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutRowData;
import com.prividex.fxcomponents.QuantifiedProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.mbuscodec.decoding.PhysicalQuantityMbusRecord;
import com.prividex.units.conversion.FixedDecimalUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Comparator;
import java.util.UUID;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;
import javafx.util.converter.NumberStringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data structure to display records on the readout data table.
 * Uses the {@link QuantifiedProperty} implementation to use it
 * with the SIunit Framework.
 */
public class ReadoutData<T> implements QuantifiedProperty<T>,Comparable<ReadoutData<T>> {

	public ReadoutRowData parrentRow;

	public String nameKey;
	public String timeStamp;

	private String valueString;

	private String physicalUnitString = "";

	public String uuid = UUID.randomUUID().toString();

	public Color color;

	private PropertyChangeSupport pcs;

	private static final Logger LOG = LoggerFactory.getLogger(ReadoutData.class);

	/** A reference to the {@link FxUnitService}. */
	protected FxUnitService unitService;
	/** Unit binding obtained from the unit service for the physical unit property. */
	protected ObjectBinding<PhysicalQuantity<PhysicalQuantity<?>>> unitBinding;
	private int numDigits = 0;
	private String currentConverterStr;
	private StringConverter<Number> userConverter;
	private final BooleanProperty isValid = new SimpleBooleanProperty();

	private QuantifiedProperty<T> valueProperty; 
	private boolean blockSourceUpdate = false;

	private StringConverter<T> converter;

	public ReadoutData() {
		valueProperty = null;
		pcs = new PropertyChangeSupport(this);
	}

	/**
	 * The property must be set before the listeners are attached, because valueProperty() and
	 * getPhysicalUnitProperty() delegate to it. Every delegating method throws until this has been
	 * called.
	 */
	public void addQuantifiedProperty(QuantifiedProperty<T> p,FxUnitService unitService) {
		valueProperty = p;
		isValid.set(true);
		valueProperty().addListener(getSourceListener());
		getPhysicalUnitProperty().addListener(getSourceListener());
		// The display strings are filled once from the initial value, before the unit service is
		// set, so the first text is not yet converted.
		updateData(p.getValue().toString(),p.getUnit());
		setUnitService(unitService);
	}


	protected void updateSource(T value) {
		setValue(value);
	}

	/**
	 * Creates a listener that refreshes the value and unit strings from the source.
	 * 
	 * @return A ChangeListener for the underlying observable value.
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	protected ChangeListener<Object> getSourceListener() {
		return new ChangeListener<Object>() {
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				/**
				 * Recomputes the displayed value from the physical unit and converts it
				 * with the unit service if one is set.
				 */
				PhysicalQuantity<PhysicalQuantity<?>> unit = getPhysicalUnit();
				// Assumes the physical unit object is a PhysicalQuantityMbusRecord; it is read
				// both as the value and as the unit.
				Number value = new Double(((PhysicalQuantityMbusRecord)unit).getValueAsDouble());
				setFormatter(unit);
				if(unitService != null) {
					value = unitService.getValue(value,unit);
					unit = unitService.getUnit(unit);
				}else {
					LOG.warn("No unit service provided!");
				}
				updateData(converter != null ? ((StringConverter)converter).toString(value) : value.doubleValue()+"",unit.getUnit());
			}
		};
	}

	/**
	 * Updates the value and unit string from the source.
	 * @param value
	 * @param unit
	 */
	protected void updateData(String value,String unit) {
		// The unit is stored before the value so that a listener reacting to the event sees
		// matching strings.
		setPhysicalUnitString(unit);
		setValueString(value);
		pcs.firePropertyChange("ReadoutDataBinding", null,null);
	}


	public void setConverter(StringConverter newConverter) {
		converter = newConverter;
	}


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
	 * This returns this instances valueProperty.unitProperty.
	 * @return The unit property of the current QuantifiedProperty
	 */
	public StringProperty getUnitProperty() {
		return valueProperty.getUnitProperty();
	}

	/**
	 * Returns this instances valueProperty.unit.
	 * @return The unit property of the current QuantifiedProperty
	 */
	public String getUnit() {
		return getUnitProperty().get();
	}

	/**
	 * This sets this instances valueProperty.unit
	 * @param unit 
	 */
	public void setUnit(String unit){
		getUnitProperty().set(unit);
	}


	/**Delegate some methods to the value property*/
	public void bind(ObservableValue<? extends T> observable) {
		valueProperty.bind(observable);
	}

	public void unbind() {
		valueProperty.unbind();		
	}

	public boolean isBound() {
		return valueProperty.isBound();
	}

	public void bindBidirectional(Property<T> other) {
		valueProperty.bindBidirectional(other);
	}

	public void unbindBidirectional(Property<T> other) {
		valueProperty.unbindBidirectional(other);
	}

	public Object getBean() {
		return valueProperty.getBean();
	}


	public String getName() {
		return valueProperty.getName();
	}

	public void addListener(ChangeListener<? super T> listener) {
		valueProperty.addListener(listener);
	}

	public void removeListener(ChangeListener<? super T> listener) {
		valueProperty.removeListener(listener);
	}

	public T getValue() {
		return valueProperty.getValue();
	}

	public void addListener(InvalidationListener listener) {
		valueProperty.addListener(listener);		
	}

	public void removeListener(InvalidationListener listener) {
		valueProperty.removeListener(listener);	
	}

	public void setValue(T value) {
		valueProperty.setValue(value);
	}

	public Property<T> valueProperty(){
		return valueProperty;
	}

	public PhysicalQuantity<PhysicalQuantity<?>> getPhysicalUnit() {
		return valueProperty.getPhysicalUnit();	
	}

	public void setPhysicalUnit(PhysicalQuantity<PhysicalQuantity<?>> unit) {
		valueProperty.setPhysicalUnit(unit);	
	}

	public ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> getPhysicalUnitProperty() {
		return valueProperty.getPhysicalUnitProperty();	
	}

	public String getPhysicalUnitString() {
		return physicalUnitString;
	}

	public void setPhysicalUnitString(String physicalUnitString) {
		this.physicalUnitString = physicalUnitString;
	}

	public String getValueString() {
		return valueString;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}


	/**
	 * Sets the {@link FxUnitService}. Also sets a wrapper StringConverter 
	 * which gives priority to the numDigits value. Priority is given in the following order:
	 * 	1. userConverter.
	 * 	2. numDigits.
	 * @param unitService
	 */
	public void setUnitService(FxUnitService unitService) {
		this.unitService = unitService;
		if(unitService != null){
			unitBinding = unitService.getUnitBinding(getPhysicalUnitProperty());
			unitBinding.addListener(getSourceListener());
			setFormatter(getPhysicalUnit());
		}
	}

	private void setFormatter(PhysicalQuantity<PhysicalQuantity<?>> unit){
		// A format is applied only for fixed decimal units with a digit target above zero; decimal
		// counts above five leave the converter as it is.
		if(unitService != null && unitService.getUnit(unit) instanceof FixedDecimalUnit && numDigits  > 0){
			int m = ((FixedDecimalUnit)unitService.getUnit(unit)).getNumDecimals();
			if(m == 0){
				setConverter(getConverterStr("0"));
			}else
				if(m == 1){
					setConverter(getConverterStr("0.0"));
				}else
					if(m == 2){
						setConverter(getConverterStr("0.00"));
					}else
						if(m == 3){
							setConverter(getConverterStr("0.000"));
						}else
							if(m == 4){
								setConverter(getConverterStr("0.0000"));
							}else if(m == 5){
								setConverter(getConverterStr("0.00000"));
							}
		}
	}

	/**
	 * Sets the target number of digits. Values outside 0 to 12 are not stored.
	 * If there is no user converter, the converter is refreshed with the current format.
	 * @param numDigits Also called target digits as they can be padded out with zeros up to itself but do not set a maximum.
	 */
	public void setNumDigits(int numDigits){
		// Values outside 0 to 12 keep the old count, but the branches below still use the
		// argument, so 13 refreshes the converter using the old count.
		if(numDigits >= 0 && numDigits <= 12){
			this.numDigits = numDigits;
		}
		if(userConverter == null){
			if(numDigits > 0 && currentConverterStr != null){
				setConverter(getConverterStr(currentConverterStr));
			}else 
				if(numDigits == 0){
					setConverter(new NumberStringConverter());
				}
		}
	}

	/**
	 * Returns a new StringConverter<Number> implementation with the appropriate format
	 * supplied as a String. This is passed directly as the formatting String to the NumberStringConverter
	 * constructor, padded with leading zeros up to numDigits digits.
	 * @param string
	 * @return The user converter if set, otherwise a NumberStringConverter with the resulting format.
	 */
	private StringConverter<Number> getConverterStr(String string){
		// The decimal point does not count as a digit. With "0.00" and numDigits 6 the length is
		// 3, so three zeros are prefixed, giving "0000.00".
		int len = string.length();
		if(string.contains(".")){
			len--;
		}
		LOG.debug("numDigits: " + numDigits + " len: " + len + " string: " + string);
		currentConverterStr = string;
		if(userConverter != null){
			return userConverter;
		}
		if(len >= numDigits){
			LOG.debug("Set final converter to " + string);
			return new NumberStringConverter(string);
		}else{
			// The twelve-zero pad is enough only because numDigits never exceeds 12.
			LOG.debug("Set final converter to " + "000000000000".substring(0, numDigits-len).concat(string));
			return new NumberStringConverter("000000000000".substring(0, numDigits-len).concat(string));
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(pcl);
	}

	/**
	 * Split key string by "-" and return the first element that is 
	 * the source name.
	 * @return
	 */
	private String getSourceName() {
		// Key parts are split on "-"; a missing part counts as 0, and a part that is not a number
		// throws NumberFormatException during sorting.
		return nameKey.split("-")[0];
	}

	/**
	 * Split key string by "-" and return the second element that is 
	 * the sub unit.
	 * @return
	 */
	private Integer getSourceSubunit() {
		if(nameKey.split("-").length < 2){
			return 0;
		}
		return Integer.parseInt(nameKey.split("-")[1]);
	}

	/**
	 * Split key string by "-" and return the third element that is 
	 * the tariff.
	 * @return
	 */
	private Integer getSourceTariff() {
		if(nameKey.split("-").length < 3){
			return 0;
		}
		return Integer.parseInt(nameKey.split("-")[2]);
	}

	/**
	 * Split key string by "-" and return the fourth element that is 
	 * the storage.
	 * @return
	 */
	private Integer getSourceStorage() {
		if(nameKey.split("-").length < 4){
			return 0;
		}
		return Integer.parseInt(nameKey.split("-")[3]);
	}

	/**
	 * Split key string by "-" and return the fifth element that is 
	 * the function.
	 * @return
	 */
	private Integer getSourceFunction() {
		if(nameKey.split("-").length < 5){
			return 0;
		}
		return Integer.parseInt(nameKey.split("-")[4]);
	}

	/** 
	 * Orders by the source name, then sub unit, tariff, storage and function
	 * taken from the record key.
	 */
	@Override
	public int compareTo(ReadoutData<T> rhs) {
		// Sub unit, tariff, storage and function compare as numbers, so "2" sorts before "10".
		return Comparator.<ReadoutData<T>, String>comparing(ReadoutData::getSourceName)
				.thenComparing(ReadoutData::getSourceSubunit)
				.thenComparing(ReadoutData::getSourceTariff)
				.thenComparing(ReadoutData::getSourceStorage)
				.thenComparing(ReadoutData::getSourceFunction)
				.compare(this, rhs);
	}
}
