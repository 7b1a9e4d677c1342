/*
 * Turns the meter's selected data logs into chart and table data for the history view. refresh
 * reads the two history frames through the data connection, and getData collects the History,
 * Average, Peak and Events items from the datalog service. mapDatalogToHistory then walks each
 * log's series, key templates and storage numbers to fetch value and date records. It converts and
 * formats the values, gives each series a colour and wraps the results in HistoryDisplayData.
 * propertyChange caches the log set when records arrive and re-publishes it as "DataReady" once
 * the datalog service reports "DatalogReady".
 */
package com.prividex.fuji.osgi.history.impl;

import com.prividex.fuji.osgi.datalog.api.DatalogService;
import com.prividex.fuji.osgi.datalog.entities.Average;
import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.fuji.osgi.datalog.entities.Events;
import com.prividex.fuji.osgi.datalog.entities.History;
import com.prividex.fuji.osgi.datalog.entities.Peak;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.history.api.Supercal731HistoryService;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.entities.HistoryData;
import com.prividex.fuji.osgi.history.entities.SourceColorData;
import com.prividex.fuji.osgi.history.entityGateway.HistoryDisplayDataGateway;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.supercal5.Supercal5ApplicationReset;
import com.prividex.tasks.supercal5.Supercal5DataLog;
import com.prividex.tasks.supercal5.Supercal5DataLogAverage;
import com.prividex.tasks.supercal5.Supercal5DataLogEventData;
import com.prividex.tasks.supercal5.Supercal5DataLogEventNames;
import com.prividex.tasks.supercal5.Supercal5DataLogPeak;
import com.prividex.tasks.supercal5.Supercal5DataLogTotalizers;
import com.prividex.units.conversion.Dimensionless;
import com.prividex.units.conversion.FixedDecimalUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.scene.paint.Color;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declarative component; T is the meter's data-log enum, which also works as a bit mask, and V is
 * the value type carried by each HistoryData series.
 */
@Component
public class History731Service<V, T extends Enum<T> & DataLogEnum<T> & BitMaskEnum>
                extends SourceColorData
				implements
				HistoryService<T>,
				HistoryDisplayDataGateway<T>,
				Supercal731HistoryService {

	// logger
	protected final static Logger logs = LoggerFactory
			.getLogger(History731Service.class);
	
	//PropertyChangeSupport
	private PropertyChangeSupport pcs;

	// selected datalogs
	private Set<Datalog<T>> datalogList = new HashSet<>();

	// references
	@Reference
	private Supercal731DataConnection dataConn;

	/**
	 * Resolves display labels for series enums and event names.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	/**
	 * Converts raw record values into the currently selected unit and supplies that unit.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;

	/**
	 * Source of the selected log items, and sender of the "DatalogReady" event.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private DatalogService<T> datalogService;

	/**
	 * Receives the progress fractions set in refresh.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;

	/**
	 * Registers for events from both the data connection and the datalog service, so
	 * propertyChange starts receiving them from here on.
	 */
	@Activate
	public void activate(ComponentContext context) {
		pcs=new PropertyChangeSupport(this);
		dataConn.addPropertyChangeListener(this);
		datalogService.addPropertyChangeListener(this);
	}
	
	/**
	 * On "Records", fills the cache only while it is empty, so later record events keep the first
	 * set. On "DatalogReady", maps the cached set and fires it with a null old value, which always
	 * notifies listeners.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		//observe datalogService and dataConn properties to fire a DataReady property change event for the GUI
		if (evt.getPropertyName().equals("Records")) {
			if(datalogList.isEmpty()) {
				datalogList=getData();//get data for new records
			}
		} else if (evt.getPropertyName().equals("DatalogReady")) {
			pcs.firePropertyChange("DataReady", null, mapDatalogToHistory(datalogList));
		}
	}
	
	/**
	 * Maps the cached set again on each call; the result is empty until the first "Records" event
	 * has filled the cache.
	 */
	@Override
	public List<HistoryDisplayData<T>> fetchData() {
		// return current datalog items
		return mapDatalogToHistory(datalogList);
	}

	public BooleanProperty getBusyProperty() {
		return dataConn.getBusyProperty();
	}

	/**
	 * Runs synchronously: progress goes to 0.33 before the history frame, 0.66 before the profile
	 * frame, and back to 0 afterwards. The final mapping uses a fresh getData, so it sees the
	 * records just read.
	 */
	public List<HistoryDisplayData<T>> refresh() {
		statusService.setMainProgress(0.33);
		dataConn.readFrame(Supercal5ApplicationReset.HISTORY.getValue());//after this records are written with new data and dataConn property is changed
		statusService.setMainProgress(0.66);
		dataConn.readFrame(Supercal5ApplicationReset.HISTORY_PROFILE.getValue());//after this records are written with new data and dataConn property is changed
		statusService.setMainProgress(0.0);
		//return new data
		return mapDatalogToHistory(getData());
	}

	/**
	 * Items of any other type are ignored. Each kept log's current configurator gets this service
	 * as a listener. It is removed first so that repeated calls don't add a second registration
	 * wherever the configurator's list keeps duplicates.
	 */
	private Set<Datalog<T>> getData() {
		Set<Datalog<T>> datalog = new HashSet<>();
		// read selected logs from datalogService
		for (DetailsItem dl : datalogService.getItems()) {
			if (dl instanceof History) {
				History<T> history = (History<T>) dl;
				history.getCurrentConfigurator().removePropertyChangeListener(this);
				history.getCurrentConfigurator().addPropertyChangeListener(this);
				datalog.add(history);
			} else if (dl instanceof Average) {
				Average<T> average = (Average<T>) dl;
				average.getCurrentConfigurator().removePropertyChangeListener(this);
				average.getCurrentConfigurator().addPropertyChangeListener(this);
				datalog.add(average);
			} else if (dl instanceof Peak) {
				Peak<T> peak = (Peak<T>) dl;
				peak.getCurrentConfigurator().removePropertyChangeListener(this);
				peak.getCurrentConfigurator().addPropertyChangeListener(this);
				datalog.add(peak);
			} else if (dl instanceof Events) {
				Events<T> event = (Events<T>) dl;
				event.getCurrentConfigurator().removePropertyChangeListener(this);
				event.getCurrentConfigurator().addPropertyChangeListener(this);
				datalog.add(event);
			}
		}
		return datalog;
	}
	
	/**
	 * Produces one HistoryDisplayData per log that has a non-empty name and at least one series
	 * with values. Each series becomes a HistoryData, and its colour is chosen by its translated
	 * label.
	 */
	private List<HistoryDisplayData<T>> mapDatalogToHistory(Set<Datalog<T>> datalogList) {
		List<HistoryDisplayData<T>> historyDisplayDataList = new ArrayList<>();// list for return
		// Keyed by label, so the same series in two logs gets the same colour within one call.
		Map<String, Color> sourceColorMap = new HashMap<>();//one HistoryData uses one color
		int colorIndex = 0;
		// loop through datalogs
		for (Datalog<T> datalog : datalogList) {
			List<HistoryData<?>> histDataList= new ArrayList<>();
			// get MbusKeyTemplates for 1 datalog object from the series
			Set<DataLogSeriesEnum<?>> series = new HashSet<>();
			// The event log has a single fixed series; the other types take their series from the
			// bits selected in the log, each cast to a series enum.
			if (Supercal5DataLog.EVENT_LOG.equals(datalog.getType())) {
				series.add(Supercal5DataLogEventData.ITEM);
			} else {
				//list of series - BitMaskEnum object is casted to a DataLogSeries object
				List<BitMaskEnum> selectedValues = datalog.toBitmaskSelectedValues();
				for (BitMaskEnum bitMaskEnum : selectedValues) {
					series.add((DataLogSeriesEnum<?>) bitMaskEnum);
				}
			}
			// loop through series; 1 history data object has its 1 series
			for (DataLogSeriesEnum<?> seriesEnum : series) {
				//create HistoryData needed to create HistoryDisplayData object
				HistoryData<V> data = new HistoryData<>();
				data.nameKey = getUiString(seriesEnum);
				Collection<IMbusKey> keyTemplates = getKeyTemplatesFrom(datalog, seriesEnum);
				List<String> values = new ArrayList<>();
				List<String> dates = new ArrayList<>();
				//get values
				// loop through keyTemplateSet for specific series
				for (IMbusKey keyTemplate : keyTemplates) {
					// Storage numbers run from storageNumber over storageCount entries, e.g.
					// number 1 and count 12 give storages 1 to 12.
					int storageLimit = (int) (datalog.getStorageCount() + datalog.getStorageNumber() - 1);
					if (datalog.getType() == Supercal5DataLog.PEAK) { // for peak datalog
						// Peak logs use storageCount slots per selected series, e.g. number 1,
						// count 12 and 2 series give storages 1 to 24.
						storageLimit = (int) (datalog.getStorageNumber() + datalog.getStorageCount() * series.size() - 1);
					}
					// loop through storageNumbers
					for (int i = datalog.getStorageNumber().intValue(); i <= storageLimit; i++) {
						// Copies the template's name, subunit, tariff and function, and puts in
						// the current storage number.
						IMbusKey key = new MbusKey(keyTemplate.getName(), keyTemplate.getSubunit(),
								keyTemplate.getTariff(), i, keyTemplate.getFunction());
						IMbusRecord record = dataConn.getRecord(key);// get recordValue for specific key
						if (null != record) {
							//get date
							String dateString = "";
							// Dates are looked up by a string key built from the same subunit,
							// tariff, storage and function. A date-only record comes first, then a
							// date-and-time record.
							IMbusRecord dateRec = dataConn.getRecord("Date-" + key.getSubunit() + "-" + key.getTariff()
									+ "-" + key.getStorage() + "-" + key.getFunction());
							if (null == dateRec) {
								dateRec = dataConn.getRecord("DateAndTime-" + key.getSubunit() + "-" + key.getTariff()
										+ "-" + key.getStorage() + "-" + key.getFunction());
								// With neither record present, the date stays "", which
								// isValidDate rejects, so that storage is skipped.
								dateString = dateRec != null ? dateRec.getValueAsDateTime().toString() : "";
							} else {
								dateString = dateRec.getValueAsDate().toString();
								// Appends a midnight time so date-only values match the
								// "yyyy-MM-dd'T'HH:mm" pattern that isValidDate parses.
								dateString += "T00:00";
							}
							if (isValidDate(dateString)) { //rule out wrong date
								dates.add(dateString);								
								// set values
								if (record instanceof PhysicalQuantity && !(record instanceof Dimensionless)) { // if the record is PhysicalQuantity and not Dimensionless
									PhysicalQuantity<PhysicalQuantity<?>> pq=(PhysicalQuantity<PhysicalQuantity<?>>) record;
									// convert value to converted value
									QuantifiedProperty<V> quantifiedValue = (QuantifiedProperty) new QuantifiedDoubleProperty(										
											getFormatedDoubleValue(record, pq));
									// set default unit
									quantifiedValue.setPhysicalUnit(pq); 
									// set converted unit
									quantifiedValue.setUnit(unitService.getUnit(pq).getUnit());
									//set NumDigits
									data.setNumDigits(9);
									// set PhysicalUnit for adding new units in GUI
									data.setPhysicalUnit(unitService.getUnit(pq).getUnit());
									// add record value
									data.addQuantifiedProperty(quantifiedValue, unitService);
									//set string values (again with different logic than above for numeric values)
									values.add("" +getFormattedValue(record, pq)+" "+ data.getPhysicalUnit());
								} else { //if the record is not PhysicalQuantity
									// Non-physical records show their raw unit, or none. Event-log
									// values are turned from integer codes into translated event
									// names.
									data.setPhysicalUnit(record.getUnit() != null ? record.getUnit() : "");
									if (record.getValueAsString() != null) {// record value
										if(isSpecialValue(data.nameKey)){
											values.add(
											getValueAsString(
											data.nameKey, 
											record.getValueAsInteger()));
										}else {
											values.add(record.getValueAsString()+" "+data.getPhysicalUnit());
										}
											
									}
								}
							}
						}
					}
				}
				//after values and dates are set for a record
				if(!values.isEmpty()) {
					//convert list to array for rowDataList
					data.values = values.stream().toArray(String[]::new);
					data.timeEntries = dates.stream().toArray(String[]::new);
					// assign color to record
					if (!sourceColorMap.containsKey(data.nameKey)) {
						// Colours are handed out in order and wrap to the first one, e.g. with 3
						// colours the fourth new label gets colour 0.
						sourceColorMap.put(data.nameKey, getColors().get(colorIndex++));
					}
					data.color = sourceColorMap.get(data.nameKey);
					if (colorIndex >= getColors().size()) {
						colorIndex = 0;
					}
					if(data.color!=null && data.values!=null) {
						histDataList.add(data);						
					}
				}
			}
			//create HistoryDisplayData object
			if(datalog.getName() != null && !datalog.getName().isEmpty() && !histDataList.isEmpty()) {
				//converting list to array in parameter
				HistoryDisplayData<T> historyDisplayData = new HistoryDisplayData<>(histDataList.stream().toArray(HistoryData[]::new), datalog.getName(), this);			
				historyDisplayData.setHistoryService(this);
				//only add if there is row data
				if(!historyDisplayData.getRowDataList().isEmpty()) {
					historyDisplayDataList.add(historyDisplayData);
				}
			}		
		}
		return historyDisplayDataList;
	}
	
	/**
	 * Rounds the converted value to the unit's fixed decimals, otherwise to 2. For example, 3
	 * decimals give mul 0.001, so 12.34567 becomes round(12345.67) * 0.001 = 12.346.
	 */
	private double getFormatedDoubleValue(IMbusRecord record, PhysicalQuantity<PhysicalQuantity<?>> pq) {
		//round double value to the unit's decimals (2 by default)
		double value = unitService.getValue(record.getValueAsDouble(), pq);//value converted to selected unit in unitService
		if (unitService.getUnit(pq) instanceof FixedDecimalUnit) {// number of decimals set
			int ndecimals = ((FixedDecimalUnit) unitService.getUnit(pq))
					.getNumDecimals();
			double mul = Math.pow(0.1, ndecimals);
			return Math.round(value / mul) * mul;
		} else {
			return Math.round(value / 0.01) * 0.01;// default is always 2 decimals
		}	
	}
	
	/**
	 * The pattern is applied as a localized pattern, so the separator is the locale's own and two
	 * fraction digits are always printed, e.g. "12,50" where the separator is a comma.
	 */
	private String getFormattedValue(IMbusRecord record, PhysicalQuantity<PhysicalQuantity<?>> pq) {
		//format the value with the locale's decimal separator
		DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
		char sep=format.getDecimalFormatSymbols().getDecimalSeparator();
		String pattern="#0"+sep+"00";
		format.applyLocalizedPattern(pattern);
		double value = unitService.getValue(record.getValueAsDouble(), pq);//value converted to selected unit in unitService
		if (unitService.getUnit(pq) instanceof FixedDecimalUnit) {// number of decimals set
			int ndecimals = ((FixedDecimalUnit) unitService.getUnit(pq))
					.getNumDecimals();
			double mul = Math.pow(0.1, ndecimals);
			return format.format(value / mul * mul);//returns string
		} else {//default is always 2 decimals
			return format.format(value / 0.01 * 0.01);
		}	
	}
	
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		this.pcs.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		this.pcs.removePropertyChangeListener(pcl);
	}
	
	/**
	 * Picks the key templates for a series from the enum type that matches the log type. The casts
	 * go through Object because the series has a wildcard type; log types not listed yield null.
	 */
	private Collection<IMbusKey> getKeyTemplatesFrom(Datalog<T> datalog, DataLogSeriesEnum<?> series) {
		Collection<IMbusKey> testList = null;
		switch ((Supercal5DataLog) datalog.getType()) {
		case AVERAGE:
			testList = ((Supercal5DataLogAverage) (Object) series).getRecordKeyTemplates();
			break;
		case PEAK:
			testList = ((Supercal5DataLogPeak) (Object) series).getRecordKeyTemplates();
			break;
		case EVENT_LOG:
			testList = Supercal5DataLogEventData.ITEM.getRecordKeyTemplates();
			break;
		case HISTORY_1:
			testList = ((Supercal5DataLogTotalizers) (Object) series).getRecordKeyTemplates();
			break;
		case HISTORY_2:
			testList = ((Supercal5DataLogTotalizers) (Object) series).getRecordKeyTemplates();
			break;
		case HISTORY_3:
			testList = ((Supercal5DataLogTotalizers) (Object) series).getRecordKeyTemplates();
			break;
		case HISTORY_4:
			testList = ((Supercal5DataLogTotalizers) (Object) series).getRecordKeyTemplates();
			break;
		default:
			testList = null;
		}
		return testList;
	}

	/**
	 * Translation keys are the enum's canonical class name plus "." plus its constant name.
	 * Objects that are not translatable enums show their toString, and null shows "<null value>".
	 */
	private String getUiString(Object record) {
		// search in localized texts (DatalogSeries)
		if (record == null)
			return "<null value>";
		String ret = record.toString();
		if (ITranslateableEnum.class.isAssignableFrom(record.getClass())) {
			Translator t = translatorFactory.getTranslator(record.getClass());
			ret = t.getString(record.getClass().getCanonicalName() + "." + record.toString());// returns the value of the
																							// key
		}
		return ret;
	}

	/**
	 * For the event-log series, the integer code is mapped to an event-name enum and translated;
	 * any other series returns the number's plain text.
	 */
	public String getValueAsString(String nameKey, Number value) {
		if (isSpecialValue(nameKey)) {
			Translator t = translatorFactory.getTranslator(Supercal5DataLogEventNames.class);
			Supercal5DataLogEventNames name = Supercal5DataLogEventNames.fromIntegerValue(value.intValue());
			return t.getString(name);
		}
		return value.toString();
	}

	/**
	 * A series counts as special when its label equals the translated label of the event-log item
	 * series.
	 */
	public boolean isSpecialValue(String value) { // event log value
		return getUiString(Supercal5DataLogEventData.ITEM).equals(value);
	}

	/**
	 * Reverses the display text. Event names are matched against translated labels and return
	 * their code as a double. Other text is taken up to the first space with the locale separator
	 * replaced, e.g. "12,50 m3" becomes 12.5. An event-log name with no match falls through to
	 * number parsing.
	 */
	public Number getValueAsNumber(String source, String value) {
		// check if value is a special value
		if (isSpecialValue(source)) {
			for (Supercal5DataLogEventNames eventName : Supercal5DataLogEventNames.values()) {
				if (getUiString(eventName).equals(value)) {
					return eventName.getIntegerValue().doubleValue();
				}
			}
		}
		// else - parse the number in front of the unit
		char sep = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
		return Double.parseDouble(value.split(" ")[0].replace(sep, '.'));
	}

	/**
	 * Dates must parse with the minute-precision pattern and fall strictly between the two
	 * calendar bounds, which keep the current time of day; any text that fails to parse returns
	 * false.
	 */
	private boolean isValidDate(String dateText) {
		//check if date is in range (2010-2198)
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		try {
			Date d = format.parse(dateText);
			Calendar start = Calendar.getInstance();
			start.set(2010, 1, 1);
			Calendar end = Calendar.getInstance();
			end.set(2198, 12, 31);
			return (d.after(start.getTime()) && d.before(end.getTime()));
		} catch (ParseException e) {
			return false;
		}
	}

}
