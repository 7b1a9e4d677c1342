/*
 * Base class for device readout services that read typed data from a buffered M-Bus connection and
 * turn it into display rows. activate stores the connection and unit service, creates the change
 * support and registers this service on the connection. Whenever the connection reports "Records",
 * the service fires "DataReady" to its own listeners. readDevice maps a UI string to a readout
 * type and waits for the connection to become idle. It then does a direct read into
 * immediateResults, which getData and getReadoutDataFromRecord convert into ReadoutData entries,
 * each with a colour and a formatted value. Subclasses supply the readout types and the frame
 * counts.
 */
package com.prividex.fuji.osgi.readout.api;

import com.prividex.fuji.osgi.history.entities.SourceColorData;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fuji.osgi.readout.entityGateway.ReadoutDisplayDataGateway;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedLongProperty;
import com.prividex.fxcomponents.QuantifiedProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.BaseMbusRecord;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.Dimensionless;
import com.prividex.units.conversion.PhysicalQuantity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each readout type T is a translatable M-Bus enum with an integer value, and readDevice sends
 * that integer value as the read command byte.
 */
public abstract class AbstractDeviceReadoutService<T extends IntegerValueEnum & MbusEnum & ITranslateableEnum> extends SourceColorData implements ReadoutService,ReadoutDisplayDataGateway{

	/**Logger*/
	protected static final Logger logs = LoggerFactory.getLogger(AbstractDeviceReadoutService.class);


	/**Property change handler*/
	private PropertyChangeSupport pcs;

	/**
	 * Supplies the busy flag, the direct reads and, when immediateResults is null, the records
	 * looked up by key.
	 */
	private BufferedMBusDataConnection dataConn;

	/**
	 * Converts physical quantity values and units into the units used for display.
	 */
	private FxUnitService unitService; 

	/**
	 * Not assigned in this class, but getUiString uses it for every T, so it must be set before
	 * getChoiceBoxValues or readDevice is called.
	 */
	protected Translator readoutTypeTranslator;

	/**Immediate readout results*/
	protected Map<String,IMbusRecord> immediateResults;


	/**
	 * Returns a {@link List<T>} object of all readout types available. The overriding methods 
	 * must provide an object that implements {@link MbusEnum} and {@link IntegerValueEnum}. 
	 * @return
	 */
	abstract public List<T> getReadoutTypes();


	/**
	 * Returns the number of frames that a readout would collect/read from a device.
	 * If a readout command will just return one variable this will be "1".
	 * @return
	 */
	abstract public int getNumberOfFrames(IntegerValueEnum type);

	public AbstractDeviceReadoutService() {
		super();
	}

	/**
	 * To be called on activation by an inheriting OSGI component.
	 */
	public void activate(ComponentContext ctx,BufferedMBusDataConnection dataConn,TranslatorFactoryService translatorFactory
			,FxUnitService unitService){
		this.dataConn = dataConn;
		this.unitService = unitService;
		// pcs exists only from here on, so listener registration and propertyChange need activate
		// to have run first.
		pcs = new PropertyChangeSupport(this);
		// Removing first keeps a repeated activate from registering this service twice, which
		// would double every DataReady event.
		this.dataConn.removePropertyChangeListener(this);
		this.dataConn.addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("Records")) {
			// With null old and new values, PropertyChangeSupport never treats the event as
			// unchanged, so it fires on every "Records" change.
			pcs.firePropertyChange("DataReady",null,null);
		}
	} 

	/**Adds a property change listener*/
	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(pcl);
	}

	/**removes a property change listener*/
	@Override
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(pcl);
	}

	@Override
	public List<ReadoutDisplayData> readDevice(String readType) {
		// The type is found by comparing each type's translated UI string with readType.
		IntegerValueEnum type = getReadTypeFromUIString(readType);
		try {
			/**Wait up to 30 seconds for the connection to become idle*/
			int cnt = 30;
			while(getBusyProperty().get()) {	
				if(cnt-- > 0) {
					Thread.sleep(1000);
				}else {
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(getBusyProperty().get()) {
			// If the connection is still busy, an empty list is returned instead of starting a
			// read.
			return new ArrayList<ReadoutDisplayData>();
		}else {
			// byteValue keeps only the low eight bits, so an integer value of 300 becomes command
			// 44. The right side of the result replaces immediateResults, and
			// getReadoutDataFromRecord reads from it.
			immediateResults = (Map) dataConn.readDirect(type.getIntegerValue().byteValue(), getNumberOfFrames(type)).getRight();
			return getData(1);
		}

	}

	@Override
	public List<String> getChoiceBoxValues() {
		List<String> ret = new ArrayList<String>();
		// Choices follow the order of getReadoutTypes. If two types translate to the same string,
		// getReadTypeFromUIString returns the first one.
		for(T val:getReadoutTypes()){
			ret.add(getUiString(val));
		}
		return ret;
	}

	/**
	 * @see com.prividex.fuji.osgi.readout.api.ReadoutService#getBusyProperty()
	 */
	public BooleanProperty getBusyProperty() {
		// This returns the connection's own property, so bindings follow the connection's state
		// directly.
		return dataConn.getBusyProperty();
	}


	protected T getReadTypeFromUIString(String uiString) {
		for(T record:getReadoutTypes()){
			if(getUiString(record).equals(uiString)) {
				return record;
			}
		}
		return null;
	}

	protected List<ReadoutDisplayData> getData(int numberOfReads) {

		// Zero is treated as one read, and a negative count yields an empty list.
		numberOfReads = numberOfReads == 0 ? 1 : numberOfReads; 
		List<ReadoutDisplayData> readoutDataList = new ArrayList<ReadoutDisplayData>();
		/**Get the time stamps for the start of the data*/
		Date date = new Date();
		// All rows from one call share a single local-time stamp in day-month-year, 'T',
		// hour-minute-second form.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss");
		String dateString = formatter.format(date);

		for(int i = 0;i < numberOfReads;i++) {

			// Passing null keys selects every record in immediateResults. Each pass builds a new
			// list from the same records, and that list can be null.
			ReadoutDisplayData displayData = new ReadoutDisplayData(getReadoutDataFromRecord(null,dateString),dateString);
			readoutDataList.add(displayData);
		}
		return readoutDataList;
	}


	private List<ReadoutData> getReadoutDataFromRecord(List<String> keys,String timeStamp){

		IMbusRecord rec;
		if(keys == null){
			// A null keys list means every key currently held in immediateResults.
			keys = new ArrayList<String>(immediateResults.keySet());
		}
		List<ReadoutData> dataList = new ArrayList<ReadoutData>();
		int colorIndex = 0;
		for(String key:keys){
			if(immediateResults != null){
				rec = immediateResults.get(key);
			}else{
				rec = dataConn.getRecord(key);
			}
			ReadoutData<QuantifiedProperty> data =  new ReadoutData<QuantifiedProperty>();
			if(rec == null){
				// A single missing record discards the entries built so far and skips the
				// "ReadoutDataBinding" event.
				return null;
			}
			data.nameKey = rec.getKey().toString();
			data.timeStamp = timeStamp;
			// Colours are assigned round robin: with three colours, keys one to five get colours
			// 0, 1, 2, 0 and 1.
			data.color = getColors().get(colorIndex++);
			if(colorIndex >= getColors().size()){
				colorIndex = 0;
			}
			try{
				// Dimensionless records take the raw path. Other physical quantities are converted
				// through the unit service into the display unit.
				if(rec instanceof PhysicalQuantity && !(rec instanceof Dimensionless )){
					PhysicalQuantity<PhysicalQuantity<?>> pq = (PhysicalQuantity<PhysicalQuantity<?>>)rec;
					QuantifiedDoubleProperty value = new QuantifiedDoubleProperty(unitService.getValue(rec.getValueAsDouble(), pq));
					value.setPhysicalUnit(pq);
					value.setUnit(unitService.getUnit(pq).getUnit());
					// This must come before addQuantifiedProperty, because that call sets the unit
					// service and the formatter, which applies fixed-decimal formats only when
					// numDigits is above zero.
					data.setNumDigits(9);
					data.addQuantifiedProperty((QuantifiedProperty) value, unitService);
				}else {
					if(rec instanceof BaseMbusRecord) {
						BaseMbusRecord bRec = ((BaseMbusRecord)rec);
						Class<?> valueType = bRec.getCodecValueType();
						/**QuantifiedDoubleProperty for double/float types*/
						if(Long.class.isAssignableFrom(valueType)) {
							// Only Long and Float codec types get numeric properties. Any other
							// type is shown through its string form.
							data.setValue(new QuantifiedLongProperty(rec.getValueAsLong()));
						}else if(Float.class.isAssignableFrom(valueType)) {
							data.setValue(new QuantifiedDoubleProperty(rec.getValueAsDouble()));
						}else {
							data.setValueString(rec.getValueAsString());
						}
						// A null unit is stored as an empty string.
						data.setPhysicalUnitString(rec.getUnit() != null ? rec.getUnit():"");
					}else {
						data.setValueString(rec.getValueAsString());
						data.setPhysicalUnitString(rec.getUnit() != null ? rec.getUnit():"");
					}
				}
				logs.debug(key + rec);
			}catch(Exception e){
				// A decoding failure is only logged, and the partly filled entry is still added to
				// the list.
				logs.debug("Exception while decoding record",e);
			}
			dataList.add(data);
		}
		// This is fired once per completed call, after all entries have been built.
		pcs.firePropertyChange("ReadoutDataBinding", unitService, null);
		return dataList;
	}

	protected String getUiString(Object record) {
		String ret = record.toString();
		// For a constant X of class p.Kind, the translation key is "p.Kind.X". Objects that are
		// not translatable enums use toString directly.
		if(ITranslateableEnum.class.isAssignableFrom(record.getClass())) {
			ret = readoutTypeTranslator.getString(record.getClass().getCanonicalName() + "." +  record.toString());
		}
		return ret;
	}

}
